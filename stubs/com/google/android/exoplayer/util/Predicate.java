// ExoPlayer 1.x stand-in: a predicate, as DataSources use for content types.
package com.google.android.exoplayer.util;

public interface Predicate<T> {

    boolean evaluate(T input);
}
