// Facade: Gson's Gson under the name the code calls, handing on to com.google.code.gson.
package com.google.b;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class e {

    /** The real Gson; Retrofit's converter stand-in parses with it. */
    public final Gson gson;

    public e() {
        // As Gson does for java.sql.Date and Time, the first commit's j and k serve them.
        gson = new GsonBuilder()
                .registerTypeAdapterFactory(adapt(com.google.b.b.a.j.a))
                .registerTypeAdapterFactory(adapt(com.google.b.b.a.k.a))
                .create();
    }

    public String a(Object object) {
        return gson.toJson(object);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    private TypeAdapterFactory adapt(final u factory) {
        return new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson real, TypeToken<T> type) {
                final t<T> adapter = factory.a(e.this, new com.google.b.c.a_2<>(type));
                if (adapter == null) {
                    return null;
                }
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        adapter.a(new com.google.b.d.c_2(out), value);
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        return adapter.b(new com.google.b.d.a_2(in));
                    }
                };
            }
        };
    }
}
