package com.renravio.stream;

/**
 * Define the listener interface to be implemented by clients
 * subscribing to listen out for playback events
 *
 */
public interface StreamServiceListener {

    /**
     * Raised when the meta on the stream changes and we resolve it to a track
     * Note: that the track might be null and the client needs to consider this
     * before performing assignments on the track
     *
     * @param track - the track information retrieved from the server
     */
    void onTrackChanged(TrackInfo track, boolean notificationShown);

    /**
     * Raised when an exception has been encountered while trying to start, stream or parse the audio
     * stream
     *
     * @param error - the exception that was caught when the problem occurred.
     */
    void onError(Throwable error);

    /**
     * Raised when a fatal error has been encountered while playing the stream. The fatal exception
     * has the circumstance that it breaks down to the point of being unable to retry for playback
     *
     * @param error - the exception that was thrown
     */
    void onFatalError(Throwable error);

    /**
     * Raised when the stream has started.
     */
    void onStreamStarted();

    /**
     * Raise when playback of the stream has ended
     */
    void onStreamEnded();

    /**
     * Raise when playback of the stream has stopped
     */
    void onStreamStopped();

    /**
     * When the player state changed
     */
    void onStateChanged(PlaybackState state);

    /**
     * Receive buffer progress events.
     * Will be invoked with values between 0 and 100,
     * inclusive, indicating the percentage of the stream
     * that has been buffered. A value of 100 indicates
     * that the stream has been fully buffered.
     *
     * @param percentage the percentage of the stream that
     *                   has been buffered.
     */
    void onBufferProgress(int percentage);

    /**
     * Raised when the hardware volume of the music stream has changed.
     *
     * @param volume the stream volume, 0 while muted
     */
    void onVolumeChanged(int volume);
}
