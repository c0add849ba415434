package com.miretix.soundbar;

import android.content.Context;

public interface RemoteActionHandler {
    /**
     * The outcome goes to ActionCallback; onError gets a title string, not an exception.
     */
    void submit(Context context, String clientAppId, String shareUrl, ActionCallback callback);
    void clear();

    interface ActionCallback {
        void onSuccess();
        void onError(String title);
    }
}
