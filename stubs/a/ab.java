// Facade: OkHttp 3's Response under a name in the code's style, handing on to okhttp3.
package a;

import okhttp3.Response;

public final class ab {

    final Response response;

    public ab(Response response) {
        this.response = response;
    }
}
