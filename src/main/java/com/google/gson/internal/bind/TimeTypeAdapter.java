/*
 * Converts java.sql.Time values to and from JSON strings that hold a 12-hour time of day. FACTORY
 * gives a new TimeTypeAdapter only for the exact Time class, and read and write share its one
 * formatter.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Type adapter for {@link java.sql.Time}.
 */
public final class TimeTypeAdapter extends TypeAdapter<Time> {

  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // Exact class match only. Other types, subclasses included, get null.
      return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
    }
  };

  /**
   * "hh" with "a" is a 12-hour clock, so output depends on the AM/PM marker of the default locale.
   * The format is shared, so both directions lock on this.
   */
  private final DateFormat format = new SimpleDateFormat("hh:mm:ss a"); // 01:15:00 PM

  @Override
  public Time read(JsonReader in) throws IOException {
    synchronized (this) {
      // A JSON null is consumed and gives a null Time.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      try {
        Date date = format.parse(in.nextString());
        // The parsed date carries only a time of day, so it falls on the epoch day in the default
        // time zone.
        return new Time(date.getTime());
      } catch (ParseException e) {
        // The checked ParseException is wrapped, so a string such as "13:15:09", which lacks the
        // AM/PM marker, surfaces as JsonSyntaxException.
        throw new JsonSyntaxException(e);
      }
    }
  }

  @Override
  public synchronized void write(JsonWriter out, Time value) throws IOException {
    // Only the time of day is written and the date part is dropped: 13:15:00 becomes "01:15:00 PM"
    // where the locale's markers are AM and PM. A null value is written as JSON null.
    out.value(value == null ? null : format.format(value));
  }
}
