package com.google.b.b.a;

import com.google.b.r;
import com.google.b.t;
import com.google.b.u;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Type adapter for {@link java.sql.Date}.
 */
public final class j extends t {

  public static final u a = new u() {
    @Override public <T> t<T> a(com.google.b.e gson, com.google.b.c.a_2<T> typeToken) {
      // Only an exact java.sql.Date match gets this adapter. Every other type, including
      // subclasses, gets null.
      return typeToken.a() == Date.class ? (t<T>) new j() : null;
    }
  };

  /**
   * A SimpleDateFormat instance is not safe to share between threads, so reads and writes both
   * lock on this adapter. The pattern formats a date like "Jan 5, 2015", with month names in the
   * default locale.
   */
  private final DateFormat b = new SimpleDateFormat("MMM d, yyyy");

  @Override
  public void a(com.google.b.d.c_2 writer, Object value) throws IOException {
    a(writer, (Date) value);
  }

  @Override
  public Object b(com.google.b.d.a_2 reader) throws IOException {
    return a(reader);
  }

  public Date a(com.google.b.d.a_2 in) throws IOException {
    synchronized (this) {
      if (in.f() == com.google.b.d.b_2.NULL) {
        in.j();
        return null;
      }
      try {
        long utilDate = b.parse(in.h()).getTime();
        return new Date(utilDate);
      } catch (ParseException e) {
        // A ParseException is rethrown wrapped in r, so this method throws no checked parse error.
        throw new r(e);
      }
    }
  }

  public synchronized void a(com.google.b.d.c_2 out, Date value) throws IOException {
    out.b(value == null ? null : b.format(value));
  }
}
