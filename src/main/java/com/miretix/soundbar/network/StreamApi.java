/*
 * Declares a Retrofit GET call for the stream list that returns an Observable of the parsed
 * StreamResponse.
 */
package com.miretix.soundbar.network;

import com.miretix.soundbar.model.stream.StreamResponse;

import retrofit2.http.GET;
import rx.Observable;

public interface StreamApi {

    public interface StreamService {
        @GET("api/v1/streams/")
        Observable<StreamResponse> fetchStreams();
    }

    StreamService getService();
}
