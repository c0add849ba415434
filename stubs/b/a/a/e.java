// Stand-in: Retrofit 2's Gson converter factory under the name the code calls; b.l parses bodies with it.
package b.a.a;

import java.lang.reflect.Type;

public final class e {

    private final com.google.b.e gson = new com.google.b.e();

    public static e a() {
        return new e();
    }

    /** Parses a JSON body into the given type. */
    public Object a(String body, Type type) {
        return gson.gson.fromJson(body, type);
    }
}
