/*
 * Callback UiUtil.fadeOut runs after hiding the view, or straight away when the view is null.
 */
package com.miretix.soundbar.util.listener;

public interface FadeOutListener {
    void onComplete();
}
