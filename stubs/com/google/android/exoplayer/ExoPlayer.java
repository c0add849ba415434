// ExoPlayer 1.x stand-in: the player. It decodes and plays nothing: while it should play it pulls its renderers' bytes on a thread of its own, and reports its states to its listeners on the thread that made it.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private TrackRenderer[] renderers;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    // The latest loader; a new one waits until this one has closed its sources.
    private Loader loader;

    private ExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(TrackRenderer... renderers) {
        stopLoading();
        this.renderers = renderers;
        setState(STATE_PREPARING);
        maybeStartLoading();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            report();
            if (playWhenReady) {
                maybeStartLoading();
            } else {
                stopLoading();
            }
        }
    }

    public void stop() {
        stopLoading();
        setState(STATE_IDLE);
    }

    public void release() {
        stopLoading();
        listeners.clear();
    }

    private void maybeStartLoading() {
        if (playWhenReady && state != STATE_IDLE && (loader == null || loader.done)) {
            loader = new Loader(renderers, loader);
            loader.start();
        }
    }

    private void stopLoading() {
        if (loader != null) {
            loader.done = true;
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            report();
        }
    }

    private void report() {
        boolean playWhenReady = this.playWhenReady;
        int state = this.state;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    /**
     * Applies a loader's progress on the listeners' thread, unless the loader was stopped since.
     */
    private void onLoaderEvent(Loader from, int newState, Exception error) {
        handler.post(() -> {
            if (from != loader || from.done) {
                return;
            }
            from.done = newState == STATE_ENDED || error != null;
            // Idle before the error is told, so a listener may prepare again from it.
            setState(newState);
            if (error != null) {
                for (Listener listener : listeners) {
                    listener.onPlayerError(new ExoPlaybackException(error));
                }
            }
        });
    }

    private final class Loader extends Thread {

        private final TrackRenderer[] renderers;
        private final Thread previous;
        volatile boolean done;

        Loader(TrackRenderer[] renderers, Thread previous) {
            super("ExoPlayer:Loader");
            setDaemon(true);
            this.renderers = renderers;
            this.previous = previous;
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.join();
                }
                for (TrackRenderer renderer : renderers) {
                    renderer.prepare();
                }
                onLoaderEvent(this, STATE_BUFFERING, null);
                boolean ready = false;
                while (!done) {
                    boolean loading = false;
                    for (TrackRenderer renderer : renderers) {
                        loading |= renderer.doSomeWork();
                    }
                    if (!loading) {
                        onLoaderEvent(this, STATE_ENDED, null);
                        break;
                    }
                    if (!ready) {
                        ready = true;
                        onLoaderEvent(this, STATE_READY, null);
                    }
                }
            } catch (Exception e) {
                onLoaderEvent(this, STATE_IDLE, e);
            } finally {
                for (TrackRenderer renderer : renderers) {
                    renderer.release();
                }
            }
        }
    }
}
