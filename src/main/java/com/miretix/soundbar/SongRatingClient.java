/*
 * Sends like and dislike ratings for a song on a named stream and reports the outcome through
 * RatingCallback. Each call first requires all three strings to be non-null and non-empty;
 * otherwise onError fires at once and no request is made. A valid call passes the api observable
 * to the ResponseCache with the io scheduler. A non-null response gives onSuccess, while a null
 * response or a stream error gives onError. Both methods share one subscription field, which
 * cancel stops.
 */
package com.miretix.soundbar;

import android.text.TextUtils;

import com.miretix.soundbar.cache.ResponseCache;
import com.miretix.soundbar.model.likedislike.LikeDislikeResponse;
import com.miretix.soundbar.network.LikeDislikeApi;
import com.miretix.soundbar.util.Logger;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class SongRatingClient implements SongRater {

    final String tag = getClass().getSimpleName();
    private final LikeDislikeApi songApi;
    private final ResponseCache repository;
    /**
     * Each like or dislike call overwrites this field, so cancel stops only the latest request.
     */
    private Subscription subscription;

    public SongRatingClient(LikeDislikeApi songApi, ResponseCache repository) {
        this.songApi = songApi;
        this.repository = repository;
    }

    @Override
    public void likeSong(String streamName, String artist, String song, final RatingCallback callback) {
        // TextUtils.isEmpty is true for null or empty text, so any missing field fails the check.
        if ((!TextUtils.isEmpty(streamName) && (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(song)))) {
            Observable<LikeDislikeResponse> request = songApi.getService().like(streamName, artist, song);
            subscription = repository.get(request, LikeDislikeResponse.class, false, false,
                    Schedulers.io())
                    .subscribe(new Observer<LikeDislikeResponse>() {
                        @Override
                        public void onCompleted() {
                            Logger.logDebug(tag, "Post Song Like finished");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.logException(tag, "postSongLike onError.", e);
                            callback.onError();
                        }

                        @Override
                        public void onNext(LikeDislikeResponse likeDislikeResponse) {
                            Logger.logDebug(tag, "Post Song Like onNext.");
                            // A null body counts as a failure, so onSuccess fires only for a
                            // non-null response.
                            if (likeDislikeResponse == null) {
                                Logger.logVerbose(tag, "Post Song Like response is null");
                                callback.onError();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    });
        } else {
            // Invalid input fails synchronously on the calling thread, before any network work.
            callback.onError();
        }
    }

    @Override
    public void dislikeSong(String streamName, String artist, String song, final RatingCallback callback) {
        // The validation is the same as in likeSong, and only the api method called differs.
        if ((!TextUtils.isEmpty(streamName) && (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(song)))) {
            Observable<LikeDislikeResponse> request = songApi.getService().dislike(streamName, artist, song);
            subscription = repository.get(request, LikeDislikeResponse.class, false, false,
                    Schedulers.io())
                    .subscribe(new Observer<LikeDislikeResponse>() {
                        @Override
                        public void onCompleted() {
                            Logger.logDebug(tag, "Post Song Dislike finished");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.logException(tag, "postSongDislike onError.", e);
                            // Stream errors reach the same parameterless onError as invalid input,
                            // so the caller cannot tell the two apart.
                            callback.onError();
                        }

                        @Override
                        public void onNext(LikeDislikeResponse likeDislikeResponse) {
                            Logger.logDebug(tag, "Post Song Dislike onNext.");
                            if (likeDislikeResponse == null) {
                                Logger.logVerbose(tag, "Post Song Dislike response is null");
                                callback.onError();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    });
        } else {
            callback.onError();
        }
    }

    @Override
    public void cancel() {
        // Unsubscribing stops further events to the observer, so the callback is not reached after
        // cancel.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
