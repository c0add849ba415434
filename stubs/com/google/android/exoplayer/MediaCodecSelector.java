// ExoPlayer 1.x stand-in: the codec selector; no codec is chosen, as nothing is decoded.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
