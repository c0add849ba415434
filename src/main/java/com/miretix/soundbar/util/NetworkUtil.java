/*
 * Reports connectivity, treating a null context as offline before asking
 * NetworkUtils.isNetworkAvailable.
 */
package com.miretix.soundbar.util;

import android.content.Context;

import com.renravio.stream.NetworkUtils;

public class NetworkUtil {

    public static boolean isOnline(Context context) {
        return context != null && NetworkUtils.isNetworkAvailable(context);
    }
}
