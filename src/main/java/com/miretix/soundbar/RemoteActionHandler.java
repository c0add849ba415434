package com.miretix.soundbar;

import android.content.Context;

public interface RemoteActionHandler {
    /**
     * The outcome goes to ActionCallback; onResult gets the artwork URL or null, onFailure a failed request.
     */
    void submit(Context context, String artist, String song, ActionCallback callback);
    void clear();

    interface ActionCallback {
        void onFailure();
        void onResult(String url);
    }
}
