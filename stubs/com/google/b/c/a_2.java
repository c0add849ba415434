// Facade: Gson's TypeToken under the name the code calls, handing on to com.google.code.gson.
package com.google.b.c;

import com.google.gson.reflect.TypeToken;

public final class a_2<T> {

    private final TypeToken<T> token;

    public a_2(TypeToken<T> token) {
        this.token = token;
    }

    public Class<? super T> a() {
        return token.getRawType();
    }
}
