/*
 * Turns a song and artist into one artwork URL by asking the album-art service for a single music
 * result, with the request passed through a response cache. submit builds the search term,
 * subscribes to the cached observable and reports through the callback. The live subscription is
 * kept in a field so that clear can cancel it. Each non-empty submit overwrites that field, so
 * clear only reaches the most recent request.
 */
package com.miretix.soundbar;

import android.content.Context;

import com.miretix.soundbar.cache.ResponseCache;
import com.miretix.soundbar.model.albumArt.AlbumArtResponse;
import com.miretix.soundbar.network.AlbumArtApi;
import com.miretix.soundbar.util.Logger;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Looks up artwork for a song. The outcome arrives through ActionCallback.onResult: either an
 * artwork URL, or null when nothing usable was found. onFailure is called only when the request
 * itself fails.
 */
public class AlbumArtFetcher implements RemoteActionHandler {

    final String logTag = getClass().getSimpleName();
    private final AlbumArtApi searchRepository;
    private final ResponseCache responseAdapter;
    /**
     * Subscription of the latest request. It is null until the first submit with a non-empty term.
     */
    private Subscription subscription;

    public AlbumArtFetcher(AlbumArtApi searchRepository,
                           ResponseCache responseAdapter) {
        this.searchRepository = searchRepository;
        this.responseAdapter = responseAdapter;
    }

    @Override
    public void submit(Context context, String artist, String song, final ActionCallback callback) {

        // The term is "song artist", trimmed. For example, song "Hello" with a null artist gives
        // "Hello". If both are null or blank the term is empty, and onResult(null) is reported
        // without any request.
        String term = buildSearchTerm(artist, song).trim();
        if (term.isEmpty()) {
            callback.onResult(null);
        } else {

            String media = "music";
            // Only one result is requested, and onNext reads only its first element.
            int limit = 1;
            Observable<AlbumArtResponse> apiObservable = searchRepository.getService().searchAlbumArt(term, media, limit);


            // The service observable is handed to the response cache together with the response
            // type and the io scheduler. The subscription to what comes back is stored for clear.
            subscription = responseAdapter.get(apiObservable,
                    AlbumArtResponse.class, false, false, Schedulers.io())
                    .subscribe(new Observer<AlbumArtResponse>() {
                        @Override
                        public void onCompleted() {
                            Logger.logDebug(logTag, "getAlbumArt json onCompleted.");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.logThrowable(logTag, "getAlbumArt onError.", e);
                            // A failed request reports onFailure and never onResult, so callers
                            // can tell a failure apart from an empty answer.
                            callback.onFailure();
                        }

                        @Override
                        public void onNext(AlbumArtResponse response) {

                            Logger.logDebug(logTag, "getStreams onNext.");
                            String artworkUrl = null;
                            if (response == null) {
                                callback.onResult(null);
                                return;
                            }

                            Logger.logDebug(logTag, "Album Art json retrieved. %s", response);
                            // All three checks guard get(0). For example, resultCount 0 or an
                            // empty results list leaves artworkUrl null, which is reported as
                            // onResult(null).
                            if (response.resultCount > 0 && response.results != null && response.results.size() > 0) {
                                artworkUrl = response.results.get(0).artworkUrl100;
                            }

                            callback.onResult(artworkUrl);
                        }
                    });
        }


    }

    /**
     * Does nothing before the first request or once the subscription has already ended.
     */
    @Override
    public void clear() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Joins the parts with one space and maps null to empty. With both parts null the result is a
     * single space, which the trim in submit turns into an empty term.
     */
    private String buildSearchTerm(String artist, String song) {
        return (song == null ? "" : song) + " " + (artist == null ? "" : artist);
    }
}
