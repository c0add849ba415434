package com.renravio.stream;

/**
 * Define the listener interface to be implemented by Player client's,
 * subscribing to monitor Player's events
 */
public interface PlayerCallbacks {

    /**
     * Raised when an meta arrived from the stream and the meta has been parsed.
     * Note: the track might be null and the client needs to consider this before
     * performing assignments on the track
     *
     * @param track - the track information gotten from the stream
     */
    void onMetadataChanged(TrackInfo track);

    /**
     * Raised when an exception has been encountered while attempting to start, stream or parse the
     * audio
     * stream.
     *
     * @param throwable - the exception that was encountered.
     */
    void onError(Throwable throwable);

    /**
     * Raised when the audio has started buffering.
     */
    void onBuffering();

    /**
     * Raised when playback has started
     */
    void onPlaybackStarted();

    /**
     * Raised when playback has stopped
     */
    void onPlaybackStopped();
}
