/*
 * Playback states passed to StreamServiceListener.onStateChanged.
 */
package com.renravio.stream;

public enum  PlaybackState {
    Playing,
    Paused,
    Buffering
}
