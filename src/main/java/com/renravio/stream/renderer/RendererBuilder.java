/*
 * Pairs the outer marker interface, which the wrapper implements, with Builder, which names the
 * wrapper's builder contract, and with Callback, which carries the built renderer back.
 */
package com.renravio.stream.renderer;

import com.google.android.exoplayer.TrackRenderer;

/**
 * The side a renderer is built for. A Builder builds the renderer and hands it back through the
 * Callback.
 */
public interface RendererBuilder {

    interface Builder extends ExoPlayerWrapper.RendererBuilder {
    }

    interface Callback {

        void onBuilt(TrackRenderer renderer);
    }
}
