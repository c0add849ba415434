/*
 * Builds the album art Retrofit service on an OkHttp client whose interceptors add a JSON Accept
 * header, with an RxJava call adapter so calls return Observables and Gson to parse bodies.
 */
package com.miretix.soundbar.network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlbumArtClient implements AlbumArtApi {

    private final AlbumArtService service;

    public AlbumArtClient() {
        this("http://itunes.apple.com/");
    }

    /**
     * Retrofit rejects a base URL that does not end with a slash.
     */
    public AlbumArtClient(String endPoint) {
        final OkHttpClient httpClient = buildClient();
        final Retrofit rest = new Retrofit.Builder()
                .baseUrl(endPoint)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        service = rest.create(AlbumArtService.class);
    }
    @Override
    public AlbumArtService getService() {
        return service;
    }

    private OkHttpClient buildClient() {
        // Passes each request on unchanged.
        Interceptor resInterceptor = chain -> chain.proceed(chain.request());
        // Adds the JSON accept header to every request
        Interceptor reqInterceptor = chain -> chain.proceed(chain.request().newBuilder().addHeader("Accept", "application/json").build());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so this pass-through one sees the
        // request before the Accept header is added.
        builder.addInterceptor(resInterceptor);
        builder.addInterceptor(reqInterceptor);
        return builder.build();
    }
}
