// ExoPlayer 1.x stand-in: a renderer, driven by the player on its loading thread.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer {

    /**
     * Opens the renderer's source.
     */
    abstract void prepare() throws IOException;

    /**
     * Loads the next bytes of the source. False once the source has ended.
     */
    abstract boolean doSomeWork() throws IOException;

    abstract void release();
}
