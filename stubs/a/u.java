// Facade: OkHttp 3's Interceptor under the name the code calls; x hands each one on to okhttp3.
package a;

import okhttp3.Interceptor;

import java.io.IOException;

public interface u {

    ab a(a_2 chain) throws IOException;

    /** The interceptor chain: a() the request, a(request) the response from the rest of the chain. */
    final class a_2 {

        public final Interceptor.Chain chain;

        public a_2(Interceptor.Chain chain) {
            this.chain = chain;
        }

        public z a() {
            return new z(chain.request());
        }

        public ab a(z request) throws IOException {
            return new ab(chain.proceed(request.request));
        }
    }
}
