// Facade: Gson's TypeAdapterFactory under the name the code calls; e registers each one on the real Gson.
package com.google.b;

public interface u {

    <T> t<T> a(e gson, com.google.b.c.a_2<T> type);
}
