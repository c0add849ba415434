/*
 * Declares a Retrofit search call taking a term, media type and result limit as query parameters
 * and returning an Observable of the parsed AlbumArtResponse.
 */
package com.miretix.soundbar.network;

import com.miretix.soundbar.model.albumArt.AlbumArtResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface AlbumArtApi {

    public interface AlbumArtService {
        @GET("search")
        Observable<AlbumArtResponse> searchAlbumArt(@Query("term") String searchQuery,
                                                    @Query("media") String media,
                                                    @Query("limit") int limit);
    }

    AlbumArtService getService();
}
