/*
 * Serializable holder of a single artwork URL, which toString prints inside brackets.
 */
package com.miretix.soundbar.model.albumArt;

import java.io.Serializable;

/**
 * One search result; only its 100px artwork URL is read.
 */
public class Result implements Serializable {

    public String artworkUrl100;

    @Override
    public String toString() {
        return "artworkUrl100=[" + artworkUrl100 + "]";
    }
}
