package com.google.b.b.a;

import com.google.b.r;
import com.google.b.t;
import com.google.b.u;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Type adapter for {@link java.sql.Time}.
 */
public final class k extends t {

  public static final u a = new u() {
    @Override
    public <T> t<T> a(com.google.b.e gson, com.google.b.c.a_2<T> typeToken) {
      // Exact class match only. Other types, subclasses included, get null.
      return typeToken.a() == Time.class ? (t<T>) new k() : null;
    }
  };

  /**
   * "hh" with "a" is a 12-hour clock, so output depends on the AM/PM marker of the default locale.
   * The format is shared, so both directions lock on this.
   */
  private final DateFormat b = new SimpleDateFormat("hh:mm:ss a"); // 01:15:00 PM

  @Override
  public void a(com.google.b.d.c_2 writer, Object value) throws IOException {
    a(writer, (Time) value);
  }

  @Override
  public Object b(com.google.b.d.a_2 reader) throws IOException {
    return a(reader);
  }

  public Time a(com.google.b.d.a_2 in) throws IOException {
    synchronized (this) {
      if (in.f() == com.google.b.d.b_2.NULL) {
        in.j();
        return null;
      }
      try {
        java.util.Date date = b.parse(in.h());
        // The parsed date carries only a time of day, so it falls on the epoch day in the default
        // time zone.
        return new Time(date.getTime());
      } catch (ParseException e) {
        throw new r(e);
      }
    }
  }

  public synchronized void a(com.google.b.d.c_2 out, Time value) throws IOException {
    out.b(value == null ? null : b.format(value));
  }
}
