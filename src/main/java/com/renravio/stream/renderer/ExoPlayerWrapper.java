/*
 * Owns one ExoPlayer and connects it to a pluggable renderer builder. prepare asks the builder for
 * a renderer and passes the wrapper as both builder handle and callback, and onBuilt then prepares
 * the player with that renderer. The player reports back to the wrapper, which passes each state
 * change and error on to every registered listener.
 */
package com.renravio.stream.renderer;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer that plays the renderer its RendererBuilder builds, and passes the player's
 * state changes and errors on to its listeners.
 */
public class ExoPlayerWrapper implements com.renravio.stream.renderer.RendererBuilder,
        com.renravio.stream.renderer.RendererBuilder.Callback, ExoPlayer.Listener {

    /**
     * Builds the renderer that the wrapper prepares its player with.
     */
    public interface RendererBuilder {

        void buildRenderer(com.renravio.stream.renderer.RendererBuilder rendererBuilder,
                           com.renravio.stream.renderer.RendererBuilder.Callback callback);
    }

    public interface Listener {

        void onStateChanged(boolean playWhenReady, int state);

        void onError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    // Listeners may remove themselves while they are notified.
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // The player is created for one renderer, matching the single renderer that onBuilt passes
        // to prepare.
        player = ExoPlayer.Factory.newInstance(1);
        // Registered once here, so the wrapper sees every state change and error from construction
        // until release.
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void prepare() {
        // Nothing is played until the builder calls onBuilt; if it never does, the player is never
        // prepared.
        rendererBuilder.buildRenderer(this, this);
    }

    @Override
    public void onBuilt(TrackRenderer renderer) {
        player.prepare(renderer);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Stops the player and drops the request to play, in this order, so the stop reaches the
     * listeners as onStateChanged(false, STATE_IDLE).
     */
    public void stop() {
        player.stop();
        player.setPlayWhenReady(false);
    }

    public void release() {
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Listeners are called in the order they were added, each with the player's raw playback
        // state constant.
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every listener receives the same error object.
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }
}
