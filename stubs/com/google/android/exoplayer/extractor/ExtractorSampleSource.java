// ExoPlayer 1.x stand-in: the sample source. It loads the stream's bytes from its DataSource and drops them; its extractors parse nothing.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import java.io.IOException;

public final class ExtractorSampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private final byte[] buffer;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator,
                                 int requestedBufferSize, Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        buffer = new byte[allocator.getIndividualAllocationLength()];
    }

    public void prepare() throws IOException {
        dataSource.open(new DataSpec(uri));
    }

    /**
     * Reads the next bytes. False at the end of the stream.
     */
    public boolean continueBuffering() throws IOException {
        return dataSource.read(buffer, 0, buffer.length) != -1;
    }

    public void release() {
        try {
            dataSource.close();
        } catch (IOException ignored) {
        }
    }
}
