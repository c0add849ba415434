// Facade: Gson's TypeAdapter under the name the code calls; e hands each one to com.google.code.gson.
package com.google.b;

import java.io.IOException;

public abstract class t<T> {

    public abstract void a(com.google.b.d.c_2 out, T value) throws IOException;

    public abstract T b(com.google.b.d.a_2 in) throws IOException;
}
