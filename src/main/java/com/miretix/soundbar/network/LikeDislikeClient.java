/*
 * Builds the like/dislike Retrofit service on an OkHttp client that adds a JSON Accept header and
 * also logs full request and response bodies.
 */
package com.miretix.soundbar.network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LikeDislikeClient implements LikeDislikeApi {

    private final LikeDislikeService service;

    public LikeDislikeClient() {
        this("http://api.backend.example/");
    }

    public LikeDislikeClient(String endPoint) {
        final OkHttpClient httpClient = buildClient();
        final Retrofit rest = new Retrofit.Builder()
                .baseUrl(endPoint)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        // Retrofit generates the implementation from the annotated interface once; getService
        // returns that same instance.
        service = rest.create(LikeDislikeService.class);
    }

    @Override
    public LikeDislikeService getService() {
        return service;
    }

    private OkHttpClient buildClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and bodies of every request and response.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Passes each request on unchanged.
        Interceptor resInterceptor = chain -> chain.proceed(chain.request());
        // Adds the JSON accept header to every request
        Interceptor reqInterceptor = chain -> chain.proceed(chain.request().newBuilder().addHeader("Accept", "application/json").build());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added first, so it logs the request before the later interceptor attaches the Accept
        // header, and logs the response after the rest of the chain returns.
        builder.addInterceptor(interceptor);
        builder.addInterceptor(resInterceptor);
        builder.addInterceptor(reqInterceptor);
        return builder.build();
    }
}
