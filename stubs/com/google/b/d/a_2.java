// Facade: Gson's JsonReader under the name the code calls, handing on to com.google.code.gson.
package com.google.b.d;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public final class a_2 {

    private final JsonReader reader;

    public a_2(JsonReader reader) {
        this.reader = reader;
    }

    public b_2 f() throws IOException {
        return b_2.valueOf(reader.peek().name());
    }

    public void j() throws IOException {
        reader.nextNull();
    }

    public String h() throws IOException {
        return reader.nextString();
    }
}
