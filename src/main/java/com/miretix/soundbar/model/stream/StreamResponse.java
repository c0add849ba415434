/*
 * Holds the stream list with a version number. getStreams hands back the list field itself, so
 * changing the returned list changes this response.
 */
package com.miretix.soundbar.model.stream;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * The backend's stream list, as it is read from JSON and cached.
 */
public class StreamResponse implements Serializable {

    public long version;
    public List<Stream> stream;

    public List<Stream> getStreams() {
        return stream;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "StreamResponse={ version=[%d] stream=%s }", version, stream);
    }
}
