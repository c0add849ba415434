/*
 * Callback that UiUtil.fadeIn runs when an animated fade-in ends.
 */
package com.miretix.soundbar.util.listener;

public interface FadeInListener {
    void onComplete();
}
