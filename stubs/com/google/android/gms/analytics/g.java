// Stand-in: Google Analytics' tracker base under the name the code calls; nothing is sent, each hit is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class g {

    private String screenName;

    g() {
    }

    /** Sets the screen name for the hits that follow. */
    public void a(String name) {
        screenName = name;
    }

    /** Sends a hit: here it is only logged. */
    public void a(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        Log.i("GoogleAnalytics", "Hit not sent: " + params);
    }
}
