// Stand-in: Google Analytics' Tracker; nothing is sent, each hit is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    /** Sets the screen name for the hits that follow. */
    public void setScreenName(String name) {
        screenName = name;
    }

    /** Sends a hit: here it is only logged. */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        Log.i("GoogleAnalytics", "Hit not sent: " + params);
    }
}
