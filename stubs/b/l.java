// Stand-in: Retrofit 2 under the name the code calls: a service proxy whose calls go through the a.x client.
package b;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class l {

    private final HttpUrl baseUrl;
    private final b.b.a.a_2 callAdapter;
    private final b.a.a.e converter;
    private final a.x http;

    private l(a_2 builder) {
        baseUrl = builder.baseUrl;
        callAdapter = builder.callAdapter;
        converter = builder.converter;
        http = builder.http;
    }

    /** The service: each method makes the HTTP call its annotations describe. */
    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> call(method, args));
    }

    private c.b_2<?> call(Method method, Object[] args) {
        b.c.f get = method.getAnnotation(b.c.f.class);
        String path = get != null ? get.a() : method.getAnnotation(b.c.o.class).a();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof b.c.s) {
                    b.c.s param = (b.c.s) annotation;
                    String value = String.valueOf(args[i]);
                    path = path.replace("{" + param.a() + "}", param.b() ? value
                            : URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20"));
                }
            }
        }
        HttpUrl.Builder url = baseUrl.resolve(path).newBuilder();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof b.c.t && args[i] != null) {
                    url.addQueryParameter(((b.c.t) annotation).a(), String.valueOf(args[i]));
                }
            }
        }
        Request request = new Request.Builder()
                .url(url.build())
                .method(get != null ? "GET" : "POST", get != null ? null : RequestBody.create(null, new byte[0]))
                .build();
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return callAdapter.a(() -> {
            try (Response response = http.client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                return converter.a(response.body().string(), type);
            }
        });
    }

    public static final class a_2 {

        private HttpUrl baseUrl;
        private b.b.a.a_2 callAdapter;
        private b.a.a.e converter;
        private a.x http;

        /** The base URL. */
        public a_2 a(String baseUrl) {
            this.baseUrl = HttpUrl.get(baseUrl);
            return this;
        }

        public a_2 a(b.b.a.a_2 callAdapter) {
            this.callAdapter = callAdapter;
            return this;
        }

        public a_2 a(b.a.a.e converter) {
            this.converter = converter;
            return this;
        }

        public a_2 a(a.x client) {
            http = client;
            return this;
        }

        public l a() {
            return new l(this);
        }
    }
}
