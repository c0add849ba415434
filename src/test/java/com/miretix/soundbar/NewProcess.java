/*
 * Nulls Picasso's private static singleton by reflection whenever Robolectric sets up application
 * state, so the next Picasso use builds a new instance.
 */
package com.miretix.soundbar;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Test helper: Robolectric starts SoundBarApplication anew for each test in one JVM, so before
 * each start this forgets the Picasso that the last one installed, as a new process would.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() == null) {
            // The first start in this sandbox: Picasso, which needs the main looper, was never made.
            return;
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // The field is static, so the target is null; a missing field fails setup below
            // instead of keeping the old instance.
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
