/*
 * Loads the stream list cache-first. An asynchronous disk read under "KEY_STREAMS" goes to the
 * callback at once when it finds a response, and then a network request through ResponseCache
 * fetches a fresh one. The fresh response is sorted, written back to disk and delivered again.
 * With no disk copy the loader goes straight to the network when online, or reports error 1000
 * when offline. The save time goes into preferences only after a successful write, and cancel
 * stops the latest network subscription.
 */
package com.miretix.soundbar;

import android.content.Context;
import android.content.SharedPreferences;

import com.miretix.soundbar.cache.ResponseCache;
import com.miretix.soundbar.model.stream.StreamResponse;
import com.miretix.soundbar.network.StreamApi;
import com.miretix.soundbar.storage.StreamCache;
import com.miretix.soundbar.util.Logger;
import com.miretix.soundbar.util.NetworkUtil;
import com.miretix.soundbar.util.PreferenceUtil;

import java.util.Collections;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * A stream loader that reads the cached response and refreshes it from the network
 */
public class CachedStreamLoader implements StreamLoader {

    /**
     * The tag comes from the runtime class, so a subclass logs under its own name.
     */
    final String tag = getClass().getSimpleName();
    final ResponseCache responseCache;
    private final StreamApi api;
    /**
     * Only the most recent network subscription is kept, and cancel acts on this one.
     */
    private Subscription subscription;

    public CachedStreamLoader(StreamApi api, ResponseCache responseCache) {
        this.api = api;
        this.responseCache = responseCache;
    }

    @Override
    public void loadStreams(final Context context, final SharedPreferences preferences, final StreamsCallback callback) {
        Logger.logDebug(tag, "Attempting to load the stream response from the internal storage.");
        // The disk read and its callback are asynchronous, so loadStreams returns before any
        // stream is delivered.
        StreamCache.loadAsync(context, "KEY_STREAMS", StreamResponse.class, new StreamCache.LoadCallback() {
            @Override
            public <T extends StreamResponse> void onLoaded(T cachedStreamResponse) {
                if (cachedStreamResponse == null) {
                    Logger.logDebug(tag, "No StreamResponse object was read from the disk. Must request from api");
                    // Without a cached copy and without a connection there is nothing to show, so
                    // an error is reported instead of sending a request.
                    if (NetworkUtil.isOnline(context)) {
                        loadFromNetwork(context, preferences, callback);
                    } else {
                        Logger.logDebug(tag, "No cached stream response and app is not connected to the internet");
                        callback.onError(1000);
                    }
                } else {
                    Logger.logDebug(tag, "StreamResponse found in cache. Calling update ui methods. %s", cachedStreamResponse);
                    Logger.logDebug(tag, "Last update did not exist, or last update was longer than [%d] ms ago. Retrieving new stream response.", 300000L);
                    // Cached streams are shown first, so the callback can receive onStreams a
                    // second time when the network result arrives.
                    callback.onStreams(cachedStreamResponse.getStreams());
                    // The clear happens before the refresh request below is built and subscribed.
                    responseCache.clear();
                    // Passing the cached response tells fetchStreams that a network failure need
                    // not be reported, because the user already has streams.
                    fetchStreams(context, preferences, callback, cachedStreamResponse);
                }
            }

            @Override
            public void onError(Exception exception) {
                Logger.logException(tag, "Error when loading the StreamResponse from the internal storage", exception);
                // A failed disk read falls back to the network without the online check used
                // above, and a failure there is reported as 9999.
                loadFromNetwork(context, preferences, callback);
            }
        });
    }

    void loadFromNetwork(Context context, SharedPreferences preferences, StreamsCallback callback) {
        // A null cached response means any network error reaches the callback as onError(9999).
        fetchStreams(context, preferences, callback, null);
    }

    void fetchStreams(final Context context, final SharedPreferences preferences, final StreamsCallback callback, final StreamResponse cached) {

        // The observable is handed to responseCache.get with the io scheduler, and the returned
        // observable is what gets subscribed.
        Observable<StreamResponse> request = api.getService().fetchStreams();
        subscription = responseCache.get(request, StreamResponse.class, true, true,
                Schedulers.io())
                .subscribe(new Observer<StreamResponse>() {
                    @Override
                    public void onCompleted() {
                        Logger.logDebug(tag, "getStreams onCompleted.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logException(tag, "getStreams onError.", e);
                        // When cached streams were already delivered, a failed refresh is only
                        // logged and the user keeps the cached list.
                        if (cached == null) {
                            callback.onError(9999);
                        }
                    }

                    @Override
                    public void onNext(StreamResponse newStreams) {
                        Logger.logDebug(tag, "getStreams onNext.");
                        // A null response is forwarded as a null list, and it is neither cached
                        // nor compared.
                        if (newStreams == null) {
                            callback.onStreams(null);
                        } else {
                            // Both branches cache and deliver the new response, and the cached
                            // version numbers are only logged.
                            if (cached != null) {
                                Logger.logVerbose(tag + "API:", "We have a cached stream response. Compare the versions");
                                final long newStreamResponseVersion = newStreams.version;
                                final long cachedStreamResponseVersion = cached.version;
                                Logger.logVerbose(tag + "API:", "newStreamResponseVersion=[%d] cachedStreamResponseVersion=[%d]. New stream response is newer. Using it.", newStreamResponseVersion, cachedStreamResponseVersion);

                                // Saving starts before delivery, and cacheStreams first sorts the
                                // response's stream list in place.
                                cacheStreams(context, preferences, newStreams);
                                callback.onStreams(newStreams.getStreams());
                            } else {
                                Logger.logDebug(tag + "API:", "There are no cached stream responses. Using the newer one.");
                                cacheStreams(context, preferences, newStreams);
                                callback.onStreams(newStreams.getStreams());
                            }
                        }
                    }
                });
    }

    void cacheStreams(final Context context, final SharedPreferences preferences, final StreamResponse newStreamResponse) {
        Logger.logDebug(tag, "Ordering the streams");
        // This sorts in place by the elements' natural order, so the stream type must be
        // Comparable and the saved copy is ordered.
        Collections.sort(newStreamResponse.stream);
        Logger.logDebug(tag, "Saving stream response to the internal storage. %s", newStreamResponse);
        StreamCache.saveAsync(context, "KEY_STREAMS", newStreamResponse, new StreamCache.SaveCallback() {
            @Override
            public void onSaved() {
                // update the time the response was saved
                long currentTime = System.currentTimeMillis();
                Logger.logDebug(tag, "Stream response written to cache. Updating the date and time it was saved. currentTime=[%d]", currentTime);
                // The update date is written only after the disk save succeeds.
                PreferenceUtil.saveStreamDataUpdateDate(preferences, currentTime);
            }

            @Override
            public void onError(Exception exception) {
                // we cannot save this item, might as well let it lie
            }
        });
    }

    @Override
    public void cancel() {
        // The null and finished checks let cancel be called before any fetch has started or after
        // it ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
