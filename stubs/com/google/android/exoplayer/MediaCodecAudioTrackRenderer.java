// ExoPlayer 1.x stand-in: the audio renderer. It loads its source's bytes; nothing is decoded or played.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    private final ExtractorSampleSource source;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }

    @Override
    void prepare() throws IOException {
        source.prepare();
    }

    @Override
    boolean doSomeWork() throws IOException {
        return source.continueBuffering();
    }

    @Override
    void release() {
        source.release();
    }
}
