// Stand-in: Fabric (not served); it starts the given kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Crashlytics kit) {
        Log.i("Fabric", "Initialized " + kit.getClass().getSimpleName() + "; nothing is sent.");
        return new Fabric();
    }
}
