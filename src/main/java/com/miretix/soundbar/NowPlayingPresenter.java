/*
 * Drives the now-playing screen. It loads the stream list, picks and remembers the current stream,
 * starts and toggles playback, and reacts to song and state changes by updating the view and
 * fetching album art. The stream player reports back to this object, which the constructor
 * registers as its listener. Shared fields tie these paths together: the current stream index and
 * id, the last artist and title, and flags for loading, retry and restore. The public constructor
 * builds the loader, artwork fetcher, rater and player, giving the first three their own
 * LruResponseCache, and release cancels or stops all four.
 */
package com.miretix.soundbar;

import android.graphics.Bitmap;

import com.miretix.soundbar.adapter.BaseStreamAdapter;
import com.miretix.soundbar.cache.LruResponseCache;
import com.miretix.soundbar.model.stream.Stream;
import com.miretix.soundbar.network.AlbumArtApi;
import com.miretix.soundbar.network.LikeDislikeApi;
import com.miretix.soundbar.network.StreamApi;
import com.miretix.soundbar.util.Logger;
import com.miretix.soundbar.util.NetworkUtil;
import com.miretix.soundbar.util.PreferenceUtil;
import com.miretix.soundbar.util.UiUtil;
import com.renravio.stream.PlaybackState;

import java.util.List;
import java.util.Locale;

public class NowPlayingPresenter implements MainPresenter {

    private final String logTag = getClass().getSimpleName();
    private final StreamLoader streamsInteractor;
    private final RemoteActionHandler albumArtInteractor;
    private final SongRater likeInteractor;
    private final StreamPlayer playbackController;
    private final MainView view;
    /**
     * When false, failed or empty loads show no error screens and onStart does not load streams.
     */
    boolean isActive;
    private String lastSongTitle;
    private String lastArtist;
    private String streamName;
    /**
     * -1 means no stream has been chosen yet. The id is kept across reloads and matched again to
     * find the new index.
     */
    private int currentStreamIndex = -1;
    private int currentStreamId = -1;
    /**
     * bindStream passes the negation of this flag to applyStreamTheme.
     */
    private boolean isFetchingAlbumArt;
    private boolean isLoadingStreams = false;
    private PlaybackState playbackState;
    /**
     * Times of the last accepted toggle and stream change. Any input within 750 ms of these is
     * dropped.
     */
    private long lastToggleTime = 0;
    private long lastStreamChangeTime = 0;
    private BaseStreamAdapter streamAdapter;
    private long pauseTimestamp;
    /**
     * Set when a list arrives after a failed load. bindStream passes it once to
     * startStreamPlayback and then clears it.
     */
    private boolean streamRestored = false;
    private boolean wasInterrupted = false;
    /**
     * Set after a failed or empty load. While it holds and no load is running, onResume shows the
     * error again.
     */
    private boolean needsRetry = false;
    private boolean isBound = false;

    NowPlayingPresenter(MainView view,
                        StreamLoader streamsInteractor,
                        RemoteActionHandler albumArtInteractor,
                        SongRater likeInteractor,
                        StreamPlayer playbackController,
                        BaseStreamAdapter streamAdapter,
                        boolean isActive) {

        this.streamsInteractor = streamsInteractor;
        this.albumArtInteractor = albumArtInteractor;
        this.playbackController = playbackController;
        this.likeInteractor = likeInteractor;
        // The player reports playback and song changes back through this presenter, so the
        // listener is set during construction.
        this.playbackController.setListener(this);
        this.view = view;
        this.isLoadingStreams = false;
        this.isActive = isActive;
        this.pauseTimestamp = 0;
        this.streamAdapter = streamAdapter;
    }

    public NowPlayingPresenter(
            MainView view,
            StreamApi streamsRepository,
            AlbumArtApi albumArtRepository,
            LikeDislikeApi likeDislikeRepository,
            BaseStreamAdapter streamAdapter,
            boolean isActive) {

        this(
                view,
                new CachedStreamLoader(streamsRepository, new LruResponseCache()),
                new AlbumArtFetcher(albumArtRepository, new LruResponseCache()),
                new SongRatingClient(likeDislikeRepository, new LruResponseCache()),
                new StreamPlayerController(view.getContext()),
                streamAdapter,
                isActive);
    }

    @Override
    public void loadStreams() {
        // Stays true until one of the two callbacks runs, which keeps onResume from showing the
        // retry error in the middle of a load.
        isLoadingStreams = true;
        Logger.logDebug(logTag, "Loading the streams.");
        view.showStreamsLoading();

        streamsInteractor.loadStreams(view.getContext(), PreferenceUtil.getPreferences(view.getContext()),
                new StreamLoader.StreamsCallback() {
            @Override
            public void onStreams(List<Stream> streams) {

                Logger.logDebug(logTag, "onFinished");
                if (streams != null && streams.size() > 0) {
                    boolean found = false;
                    // A good list after a failed load marks the next bind as a restore.
                    if (needsRetry) streamRestored = true;
                    needsRetry = false;

                    // Matching by id keeps the same stream selected when the order changes. For
                    // example, id 7 now at position 2 sets currentStreamIndex to 2.
                    if (currentStreamId != -1) {

                        for (int i = 0; i < streams.size(); i++) {

                            Stream stream = streams.get(i);
                            if (stream.id == currentStreamId) {

                                currentStreamIndex = i;
                                streamName = stream.getName();
                                found = true;
                                break;
                            }
                        }

                        // A remembered id that is missing from the new list falls back to the
                        // first stream.
                        if (!found) {
                            selectFirstStream(streams);
                        }

                    } else {
                        selectFirstStream(streams);
                    }
                } else {
                    if (isActive) {
                        needsRetry = true;
                        view.showError();
                    }
                }
                // Also runs for a null or empty list, using whatever index was set before.
                view.showStreams(streams, currentStreamIndex);
                view.hideStreamsLoading();
                isLoadingStreams = false;
            }

            @Override
            public void onError(int errorCode) {
                Logger.logVerbose(logTag, "onError errorCode=[%d]", errorCode);
                view.hideStreamsLoading();
                isLoadingStreams = false;
                needsRetry = true;
                // Code 1000 shows the no-internet screen, and also a toast unless wasInterrupted
                // is set. Any other code shows the generic error. Either way, this only happens
                // while active.
                if (errorCode == 1000) {
                    if (isActive) {
                        view.showNoInternet();
                        if (!wasInterrupted) {
                            view.showNoInternetToast();
                        }
                    }
                } else if (isActive) {
                    view.showError();
                }
            }
        });
    }

    @Override
    public void onStreamChanged(Stream stream, int position) {

        // Reselecting the current position, or switching while buffering, is ignored.
        if (position == currentStreamIndex) return;
        if (playbackController == null) return;
        if (playbackState == PlaybackState.Buffering) return;

        long time = System.currentTimeMillis();
        // A change at t=1000 ms is accepted. One at 1500 is dropped, and one at 1751 is accepted.
        if (time > lastStreamChangeTime + 750L) {
            lastStreamChangeTime = time;
            streamName = stream.getName();
            // highlightStream receives the old index before currentStreamIndex is overwritten.
            view.highlightStream(stream, position, currentStreamIndex);
            currentStreamIndex = position;
            currentStreamId = stream.id;
            PreferenceUtil.saveLastStreamId(
                    PreferenceUtil.getPreferences(view.getContext()), currentStreamId);
            playbackController.changeStream(stream);
        }
    }

    @Override
    public void bindStream(Stream stream) {

        view.applyStreamTheme(stream, !isFetchingAlbumArt);

        if (playbackController != null) {
            isBound = true;
            Logger.logDebug(logTag, "About to bind the stream service interactor to the view.");
            streamName = stream.getName();
            // The restore flag is consumed here, so only the first bind after a recovered load
            // passes true.
            boolean restored = streamRestored;
            streamRestored = false;
            playbackController.startStreamPlayback(stream, restored);
        }

        // Playback has already been started above. If the device is offline, no resume is pending
        // and playback was not interrupted, the view shows paused with a toast.
        if (!(isNetworkAvailable() || isResumePending() || wasInterrupted)) {
            view.showPaused(currentStreamIndex);
            view.showNoInternetToast();
        }
    }

    @Override
    public void release() {
        if (streamsInteractor != null) {
            streamsInteractor.cancel();
        }
        if (albumArtInteractor != null) {
            albumArtInteractor.clear();
        }
        if (likeInteractor != null) {
            likeInteractor.cancel();
        }
        if (playbackController != null) {
            playbackController.stop();
        }
    }

    @Override
    public void onPause() {
        view.pause();
    }

    @Override
    public void onSongChanged(String artist, String songTitle) {

        Logger.logDebug(logTag, "songChanged artist=[%s] lastArtist=[%s] songTitle=[%s] lastSongTitle=[%s]",
                artist, lastArtist, songTitle, lastSongTitle);

        // The artist or the title must differ, ignoring case, from the last ones. If both are
        // the same, or either is null, nothing happens.
        if (artist != null && songTitle != null) {
            if (!artist.equalsIgnoreCase(lastArtist) || !songTitle.equalsIgnoreCase(lastSongTitle)) {

                // fetchAlbumArt sets this flag back to true when a fetcher exists.
                isFetchingAlbumArt = false;
                lastArtist = artist;
                lastSongTitle = songTitle;

                if (view != null) {
                    view.setNowPlaying(artist, songTitle);
                }
                fetchAlbumArt(artist, songTitle);
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        playbackState = state;
        if (view != null) {
            switch (state) {
                case Playing:
                    view.showPlaying();
                    break;
                case Paused:
                    // Clearing the last song on Paused and Buffering makes the next onSongChanged
                    // count as new even for the same song, so the title and artwork are shown
                    // again.
                    lastArtist = null;
                    lastSongTitle = null;
                    view.showPaused(currentStreamIndex);
                    break;
                case Buffering:
                    lastArtist = null;
                    lastSongTitle = null;
                    view.showBuffering();
                    break;
            }
        }
    }

    @Override
    public void onPlayPauseClicked() {
        if (playbackController != null && view != null && streamAdapter != null) {
            if (streamAdapter.getItemCount() > 0) {

                long time = System.currentTimeMillis();
                // Same 750 ms debounce as onStreamChanged, using its own timestamp.
                if (time > lastToggleTime + 750L) {
                    lastToggleTime = time;
                    PlaybackState state = playbackController.getPlaybackState();
                    // Playing or Buffering calls pause(). Paused calls play(), but only when
                    // online.
                    switch (state) {
                        case Playing:
                        case Buffering:
                            lastArtist = null;
                            lastSongTitle = null;
                            playbackController.pause();
                            break;
                        case Paused:
                            if (isNetworkAvailable()) {
                                playbackController.play();
                            } else {
                                view.showPaused(currentStreamIndex);
                                view.showNoInternetToast();
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onLikeClicked() {

        // Rates the song last accepted by onSongChanged. After a pause or buffering the artist and
        // title are null.
        sendLike(streamName, lastArtist, lastSongTitle);
        PreferenceUtil.saveLastLikedDisliked(view.getContext(), lastArtist, lastSongTitle, true);
    }

    @Override
    public void onDislikeClicked() {

        sendDislike(streamName, lastArtist, lastSongTitle);
        PreferenceUtil.saveLastLikedDisliked(view.getContext(), lastArtist, lastSongTitle, false);
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {

        if (playbackController != null) {
            playbackController.updateLockScreen(bitmap);
        }
    }

    @Override
    public void onResume() {
        if (!isNetworkAvailable()) {
            if (streamAdapter == null || streamAdapter.getItemCount() == 0) {
                view.showNoInternet();
            } else {
                // When streams are already listed, going offline shows the paused state instead of
                // the no-internet screen.
                view.showPaused(currentStreamIndex);
            }
        }

        // A failed load shows its error again on resume, unless a reload is in progress.
        if (!isLoadingStreams && needsRetry) {
            view.showError();
        }
    }

    @Override
    public void onServiceTerminated() {
        view.closeApp();
    }

    @Override
    public void onInfoOverlayHidden() {
    }

    @Override
    public void onStart() {
        if (isActive) {
            loadStreams();
            view.hideInfoOverlay();
        }
    }

    private void fetchAlbumArt(String artist, String songTitle) {

        Logger.logDebug(logTag, "Attempting to get the album art for the current song. " +
                "artist=[%s] song=[%s]", artist, songTitle);

        if (albumArtInteractor != null) {

            isFetchingAlbumArt = true;
            // onResult carries the URL result. onFailure means the request failed, and both empty
            // outcomes fall back to the default background.
            albumArtInteractor.submit(view.getContext(), artist, songTitle,
                    new RemoteActionHandler.ActionCallback() {
                @Override
                public void onResult(String result) {

                    Logger.logDebug(logTag, "AlbumArtUrl retrieved. url=[%s]", result);

                    // A null or empty URL, or one that resizeAlbumArtUrl rejects, falls back to
                    // the default background.
                    if (result == null || result.isEmpty()) {
                        showDefaultBackground();
                        return;
                    }

                    result = resizeAlbumArtUrl(result);
                    if (result == null || result.isEmpty()) {
                        showDefaultBackground();
                        return;
                    }

                    if (view != null) {
                        view.showBackground(result, currentStreamIndex);
                    }
                }

                @Override
                public void onFailure() {
                    showDefaultBackground();
                }
            });
        }
    }

    private void sendLike(String streamName, String artist, String song) {
        if (likeInteractor != null) {
            likeInteractor.likeSong(streamName, artist, song, new SongRater.RatingCallback() {
                @Override
                public void onSuccess() {
                    Logger.logDebug(logTag, "Successfully sent song like to backend");
                    view.showSongLiked();
                }

                @Override
                public void onError() {
                    Logger.logVerbose(logTag, "Error in sending song like to backend");
                }
            });
        }
    }

    private void sendDislike(String streamName, String artist, String song) {
        if (likeInteractor != null) {
            likeInteractor.dislikeSong(streamName, artist, song, new SongRater.RatingCallback() {
                @Override
                public void onSuccess() {
                    Logger.logDebug(logTag, "Successfully sent song dislike to backend");
                    view.showSongDisliked();
                }

                @Override
                public void onError() {
                    Logger.logVerbose(logTag, "Error in sending song dislike to backend");
                }
            });
        }
    }

    private void showDefaultBackground() {

        Logger.logDebug(logTag, "Could not get the artwork for the background. Default the background.");
        if (view != null) {
            view.showBackground(null, currentStreamIndex);
        }
    }

    /**
     * Replaces the 100x100 size token in the URL with the screen's longest side. For example, with
     * 1920 px, ".../100x100.jpg" becomes ".../1920x1920.jpg". A URL without the token comes back
     * unchanged, while a missing view or a dimension of -1 gives null.
     */
    private String resizeAlbumArtUrl(String result) {

        int dimension;
        if (view != null) {
            dimension = UiUtil.getScreenMaxDimension(view.getContext());
            if (dimension != -1) {
                Logger.logDebug(logTag, "Longest dimension size for device=[%dpx]", dimension);
                result = result.replace("100x100", String.format(
                        Locale.ENGLISH, "%dx%d", dimension, dimension));
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    private boolean isNetworkAvailable() {
        // True only when a view exists and NetworkUtil reports it online.
        return !(view == null || !NetworkUtil.isOnline(view.getContext()));
    }

    private void selectFirstStream(List<Stream> streams) {
        // Expects a non-empty list. Both callers check the size first.
        currentStreamId = streams.get(0).id;
        streamName = streams.get(0).getName();
        currentStreamIndex = 0;
        PreferenceUtil.saveLastStreamId(
                PreferenceUtil.getPreferences(view.getContext()), currentStreamId);
    }

    private boolean isResumePending() {
        // True only when inactive and the pause timestamp is non-zero.
        return !isActive && pauseTimestamp != 0;
    }
}
