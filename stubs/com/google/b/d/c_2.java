// Facade: Gson's JsonWriter under the name the code calls, handing on to com.google.code.gson.
package com.google.b.d;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class c_2 {

    private final JsonWriter writer;

    public c_2(JsonWriter writer) {
        this.writer = writer;
    }

    public c_2 b(String value) throws IOException {
        writer.value(value);
        return this;
    }
}
