/*
 * Declares the presenter side of the now-playing screen: calls from the screen's lifecycle, from
 * taps on play, like and dislike, and from playback about song changes, state changes and
 * termination.
 */
package com.miretix.soundbar;

import android.graphics.Bitmap;

import com.miretix.soundbar.model.stream.Stream;
import com.renravio.stream.PlaybackState;

/**
 * What the now-playing screen and the playback controller ask of NowPlayingPresenter.
 */
public interface MainPresenter {

    void loadStreams();

    void onStreamChanged(Stream stream, int position);

    void bindStream(Stream stream);

    void release();

    void onPause();

    void onSongChanged(String artist, String songTitle);

    void onPlaybackStateChanged(PlaybackState state);

    void onPlayPauseClicked();

    void onLikeClicked();

    void onDislikeClicked();

    void setBackgroundBitmap(Bitmap bitmap);

    void onResume();

    void onServiceTerminated();

    void onInfoOverlayHidden();

    void onStart();
}
