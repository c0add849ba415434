/*
 * Contract for driving stream playback: start, change, pause, resume and stop a stream, read its
 * state, set lock-screen artwork and report to a MainPresenter.
 */
package com.miretix.soundbar;

import android.graphics.Bitmap;

import com.miretix.soundbar.model.stream.Stream;
import com.renravio.stream.PlaybackState;

public interface StreamPlayer {

    void setListener(MainPresenter listener);

    void startStreamPlayback(Stream stream, boolean playOnLoad);

    void changeStream(Stream stream);

    void stop();

    PlaybackState getPlaybackState();

    void pause();

    void play();

    void updateLockScreen(Bitmap artwork);

}
