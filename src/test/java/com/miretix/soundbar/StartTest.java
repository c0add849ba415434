/*
 * Starts the app through AppRun and checks the wiring a cold launch relies on: the manifest's
 * application class with its repository and tracker, and the launcher intent resolving to
 * MainActivity. It also checks the main screen's state before and after it is fully shown, and the
 * stream package's resource ids.
 */
package com.miretix.soundbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renravio.stream.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreenOfTheManifestsApplication() throws Exception {
        AppRun run = new AppRun();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SoundBarApplication);
        assertNotNull(((SoundBarApplication) app).getStreamRepository());
        assertNotNull(((SoundBarApplication) app).getTracker());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = run.controller();
        // Only create and start have run, so the stream list is still loading: the progress view
        // shows and the list is gone.
        MainActivity activity = controller.create().start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.streams_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.streams).getVisibility());
        controller.postCreate(null).resume().visible();
        assertNotNull(((ImageView) activity.findViewById(R.id.settings_icon)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.info_overlay).getVisibility());

        // ResourceIds in the stream package must hold the same values as the app's generated R
        // ids; four of them are checked.
        assertEquals(R.drawable.lockscreen, ResourceIds.DrawableIds.lockscreen);
        assertEquals(R.string.paused, ResourceIds.StringIds.paused);
        assertEquals(R.drawable.ic_notification_large, ResourceIds.DrawableIds.ic_notification_large);
        assertEquals(R.string.stream_url_low, ResourceIds.StringIds.stream_url_low);
        run.stop();
    }
}
