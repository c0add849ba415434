// Facade: OkHttp 3's OkHttpClient and its builder under the names the code calls, handing on to okhttp3.
package a;

import okhttp3.OkHttpClient;

public final class x {

    /** The real client; the Retrofit stand-in b.l makes its calls with it. */
    public final OkHttpClient client;

    x(OkHttpClient client) {
        this.client = client;
    }

    public static final class a_2 {

        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** Adds an application interceptor. */
        public a_2 a(u interceptor) {
            builder.addInterceptor(chain -> interceptor.a(new u.a_2(chain)).response);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
