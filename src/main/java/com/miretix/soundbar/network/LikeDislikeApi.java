/*
 * Declares POST calls that like or dislike a song, addressed by stream name, artist and song path
 * segments, each returning an Observable of the parsed LikeDislikeResponse.
 */
package com.miretix.soundbar.network;

import com.miretix.soundbar.model.likedislike.LikeDislikeResponse;

import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface LikeDislikeApi {

    public interface LikeDislikeService {
        /**
         * encoded = true inserts the values into the path without URL-encoding, so callers must
         * pass already-encoded text; a raw slash in a name would add a path segment.
         */
        @POST("sound-bar/song/soundbar/{stream_name}/{artist}/{song}/like")
        Observable<LikeDislikeResponse> like(@Path(value = "stream_name", encoded = true) String streamName,
                                             @Path(value = "artist", encoded = true) String artistName,
                                             @Path(value = "song", encoded = true) String songName);

        @POST("sound-bar/song/soundbar/{stream_name}/{artist}/{song}/dislike")
        Observable<LikeDislikeResponse> dislike(@Path(value = "stream_name", encoded = true) String streamName,
                                                @Path(value = "artist", encoded = true) String artistName,
                                                @Path(value = "song", encoded = true) String songName);
    }

    LikeDislikeService getService();
}
