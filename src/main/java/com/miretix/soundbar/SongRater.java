package com.miretix.soundbar;

public interface SongRater {
    interface RatingCallback {
        void onSuccess();
        void onError();
    }
    /**
     * SongRatingClient rejects a null or empty title, artist or stationId by calling onError.
     */
    void likeSong(String title, String artist, String stationId, RatingCallback callback);
    void dislikeSong(String title, String artist, String stationId, RatingCallback callback);
    void cancel();
}
