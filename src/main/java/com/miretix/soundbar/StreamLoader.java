/*
 * Contract for loading streams asynchronously, with results reaching StreamsCallback as a stream
 * list or an integer error code.
 */
package com.miretix.soundbar;

import android.content.Context;
import android.content.SharedPreferences;

import com.miretix.soundbar.model.stream.Stream;

import java.util.List;

public interface StreamLoader {
    interface StreamsCallback {
        void onStreams(List<Stream> streams);
        void onError(int errorCode);
    }
    void loadStreams(Context context, SharedPreferences preferences, StreamsCallback callback);
    void cancel();
}
