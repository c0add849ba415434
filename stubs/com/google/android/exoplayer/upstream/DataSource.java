// ExoPlayer 1.x stand-in: the upstream source of a stream's bytes.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    /**
     * @return the length of the data, or -1 when it is unknown
     */
    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;

    /**
     * @return the number of bytes read, or -1 at the end of the data
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;
}
