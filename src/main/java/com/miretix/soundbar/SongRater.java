package com.miretix.soundbar;

public interface SongRater {
    interface RatingCallback {
        void onSuccess();
        void onError();
    }
    /**
     * SongRatingClient rejects a null or empty stream name, artist or song by calling onError.
     */
    void likeSong(String streamName, String artist, String song, RatingCallback callback);
    void dislikeSong(String streamName, String artist, String song, RatingCallback callback);
    void cancel();
}
