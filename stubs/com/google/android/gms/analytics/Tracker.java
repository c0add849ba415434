// Stand-in: Google Analytics' Tracker; see g.
package com.google.android.gms.analytics;

public class Tracker extends g {

    Tracker() {
    }
}
