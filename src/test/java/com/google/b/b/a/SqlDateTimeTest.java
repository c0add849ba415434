package com.google.b.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.b.e;
import com.google.b.r;

import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.text.ParseException;

import org.junit.Test;

/** Job 17: java.sql.Date and Time to JSON text and back through the Gson stand-in, so through j and k. */
public class SqlDateTimeTest {

    private final e gson = new e();

    @Test
    public void dateGoesThroughJ() {
        Date date = Date.valueOf("2015-01-05");
        String json = gson.a(date);
        assertEquals("\"" + new SimpleDateFormat("MMM d, yyyy").format(date) + "\"", json);
        assertEquals(date, gson.a(json, Date.class));
        assertNull(gson.a("null", Date.class));
        // Gson's own adapter would throw its JsonSyntaxException; j wraps the parse error in r.
        r error = assertThrows(r.class, () -> gson.a("\"2015-01-05\"", Date.class));
        assertEquals(ParseException.class, error.getCause().getClass());
    }

    @Test
    public void timeGoesThroughK() {
        Time time = Time.valueOf("13:15:09");
        String json = gson.a(time);
        assertEquals("\"" + new SimpleDateFormat("hh:mm:ss a").format(time) + "\"", json);
        assertEquals(time, gson.a(json, Time.class));
        assertThrows(r.class, () -> gson.a("\"13:15:09\"", Time.class));
    }
}
