/*
 * Declares what the presenter can ask of the screen: showing and highlighting streams, theming and
 * backgrounds, loading, error and no-internet states, the now-playing text, playback states, like
 * and dislike feedback, and closing the app.
 */
package com.miretix.soundbar;

import android.content.Context;

import com.miretix.soundbar.model.stream.Stream;

import java.util.List;

/**
 * The now-playing screen as NowPlayingPresenter drives it.
 */
public interface MainView {

    Context getContext();

    void showStreams(List<Stream> streams, int positionToSelect);

    void applyStreamTheme(Stream stream, boolean loadBackground);

    void highlightStream(Stream stream, int index, int previousIndex);

    void showStreamsLoading();

    void hideStreamsLoading();

    void closeApp();

    void setNowPlaying(String artist, String songTitle);

    void showBuffering();

    void showPlaying();

    void showPaused(int index);

    void showNoInternet();

    void showError();

    void showBackground(String url, int index);

    void showNoInternetToast();

    void hideInfoOverlay();

    void onSongEnded();

    void onPlaybackStopped();

    void showSongLiked();

    void showSongDisliked();

    void pause();
}
