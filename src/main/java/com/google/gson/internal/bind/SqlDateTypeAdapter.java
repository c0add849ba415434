/*
 * Converts java.sql.Date values to and from JSON strings in a month-day-year text form. Gson asks
 * FACTORY for an adapter for each type, and only java.sql.Date gets a new SqlDateTypeAdapter. That
 * adapter's one formatter serves both read and write.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Type adapter for {@link java.sql.Date}.
 */
public final class SqlDateTypeAdapter extends TypeAdapter<Date> {

  /**
   * Each match creates a new adapter, so adapters from separate create calls never share a
   * formatter.
   */
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked")
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // Only an exact java.sql.Date match gets this adapter. Every other type, including
      // subclasses, gets null.
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
  };

  /**
   * A SimpleDateFormat instance is not safe to share between threads, so reads and writes both
   * lock on this adapter. The pattern formats a date like "Jan 5, 2015", with month names in the
   * default locale.
   */
  private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  @Override
  public Date read(JsonReader in) throws IOException {
    synchronized (this) {
      // A JSON null token is consumed so the reader moves past it, and it yields a null Date.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      try {
        // The parse uses the default time zone and stops once the pattern is matched, so "Jan 5,
        // 2015" and "Jan 5, 2015 extra" both give midnight of that day.
        long utilDate = format.parse(in.nextString()).getTime();
        return new Date(utilDate);
      } catch (ParseException e) {
        // A ParseException is rethrown wrapped in JsonSyntaxException, so this method throws no
        // checked parse error.
        throw new JsonSyntaxException(e);
      }
    }
  }

  @Override
  public synchronized void write(JsonWriter out, Date value) throws IOException {
    out.value(value == null ? null : format.format(value));
  }
}
