/*
 * Round-trips a sql Date and a sql Time through a default Gson. It also checks null handling, and
 * it checks that text not matching each pattern is rejected as JsonSyntaxException.
 */
package com.google.gson.internal.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.text.ParseException;

import org.junit.Test;

/** java.sql.Date and Time to JSON text and back through Gson, which registers SqlDateTypeAdapter and TimeTypeAdapter. */
public class SqlDateTimeTest {

    private final Gson gson = new Gson();

    @Test
    public void dateGoesThroughSqlDateTypeAdapter() {
        Date date = Date.valueOf("2015-01-05");
        String json = gson.toJson(date);
        // The expected text is built with the same pattern and the default locale, so the check
        // holds whatever the locale's month names are.
        assertEquals("\"" + new SimpleDateFormat("MMM d, yyyy").format(date) + "\"", json);
        assertEquals(date, gson.fromJson(json, Date.class));
        assertNull(gson.fromJson("null", Date.class));
        JsonSyntaxException error = assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"2015-01-05\"", Date.class));
        assertEquals(ParseException.class, error.getCause().getClass());
    }

    @Test
    public void timeGoesThroughTimeTypeAdapter() {
        Time time = Time.valueOf("13:15:09");
        String json = gson.toJson(time);
        assertEquals("\"" + new SimpleDateFormat("hh:mm:ss a").format(time) + "\"", json);
        // Time.valueOf puts the time on the epoch day, the same day the adapter's parse gives, so
        // the round trip compares equal.
        assertEquals(time, gson.fromJson(json, Time.class));
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"13:15:09\"", Time.class));
    }
}
