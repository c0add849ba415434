// Facade: OkHttp 3's HttpLoggingInterceptor under the name the code calls, handing on to logging-interceptor.
package a.b;

import a.ab;
import a.u;

import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;

public final class a_2 implements u {

    public enum a_3 {
        NONE, BASIC, HEADERS, BODY
    }

    private final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

    /** Sets the level. */
    public void a(a_3 level) {
        logging.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public ab a(u.a_2 chain) throws IOException {
        return new ab(logging.intercept(chain.chain));
    }
}
