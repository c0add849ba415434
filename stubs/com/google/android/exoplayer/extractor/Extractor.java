// ExoPlayer 1.x stand-in: a media format extractor; the stand-in parses no media.
package com.google.android.exoplayer.extractor;

public interface Extractor {
}
