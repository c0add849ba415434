/*
 * Builds one ExoPlayer audio renderer for a stream at a fixed Uri, reading through the given
 * DataSource and parsing with one caller-supplied Extractor. The renderer is handed back through
 * callback.onBuilt rather than returned.
 */
package com.renravio.stream.renderer;

import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

/**
 * Builds an audio renderer for a stream at a Uri
 */
public class UriRendererBuilder implements RendererBuilder.Builder {

    private final String userAgent;
    private final Uri uri;
    /**
     * All four fields are set once, so every buildRenderer call reuses this same extractor and
     * data source instance.
     */
    private final Extractor extractor;
    private final DataSource dataSource;

    public UriRendererBuilder(String userAgent, Uri uri, Extractor extractor, DataSource dataSource) {
        this.userAgent = userAgent;
        this.uri = uri;
        this.extractor = extractor;
        this.dataSource = dataSource;
    }

    @Override
    public void buildRenderer(RendererBuilder rendererBuilder, RendererBuilder.Callback callback) {

        // 64 KiB segments, 16 MiB total buffer
        DefaultAllocator allocator = new DefaultAllocator(65536);

        // Wrapping the single extractor in an array limits the source to that one container
        // format. 16777216 bytes at 65536 per allocation is 256 segments.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                16777216, new Extractor[]{extractor});
        // MediaCodecSelector.DEFAULT lets the platform pick a decoder for the track's format, and
        // the result is an audio-only renderer.
        MediaCodecAudioTrackRenderer audioTrackRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        // The callback runs synchronously, inside this call.
        callback.onBuilt(audioTrackRenderer);
    }

}
