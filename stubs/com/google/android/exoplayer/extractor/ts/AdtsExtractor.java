// ExoPlayer 1.x stand-in: the AAC ADTS extractor; the stand-in parses no media.
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;

public final class AdtsExtractor implements Extractor {
}
