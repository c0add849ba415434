// Facade: OkHttp 3's Request and its builder under a name in the code's style, handing on to okhttp3.
package a;

import okhttp3.Request;

public final class z {

    final Request request;

    z(Request request) {
        this.request = request;
    }

    public a_2 e() {
        return new a_2(request.newBuilder());
    }

    public static final class a_2 {

        private final Request.Builder builder;

        a_2(Request.Builder builder) {
            this.builder = builder;
        }

        /** Adds a header. */
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public z a() {
            return new z(builder.build());
        }
    }
}
