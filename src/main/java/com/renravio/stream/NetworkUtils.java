/*
 * Answers connectivity questions from the system ConnectivityManager's active network, and formats
 * a Bundle's entries as readable text. Both connectivity checks share the private isConnected
 * test, so a missing service or no active network gives false.
 */
package com.renravio.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Network utility methods
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {

        boolean available = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available, so this can be true before
            // traffic can flow.
            available = isConnected(networkInfo);
        }

        return available;
    }

    private static boolean isConnected(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected(Context context) {

        boolean isWifi = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // The && short-circuits, so getType is only reached once isConnected has ruled out a
            // null networkInfo; mobile and other types give false.
            isWifi = isConnected(networkInfo) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifi;
    }

    /**
     * Utility method to print bundle items to a string.
     */
    public static String dumpBundle(Bundle bundle) {

        StringBuffer sb = new StringBuffer();

        if (bundle != null) {
            // Each entry becomes one line: key "id" with value 7 gives "Key: [id] Value: [7] "
            // plus a newline. An empty bundle gives an empty string.
            for (String key : bundle.keySet()) {
                sb.append("Key: [");
                sb.append(key);
                sb.append("] ");
                sb.append("Value: [");
                // bundle.get returns Object and append uses its string form, so a null value
                // prints as "null".
                sb.append(bundle.get(key));
                sb.append("] ");
                sb.append('\n');
            }
        }
        else {
            sb.append("Bundle is null!");
        }
        return sb.toString();
    }

    public NetworkUtils() {
    }
}
