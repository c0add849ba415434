/*
 * Boots the app against the stub server and lets it run. It then saves a screenshot of the whole
 * window as a PNG at the start.screenshot path.
 */
package com.miretix.soundbar;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, no test (its name keeps it out of the default run): the stub server with the sample
 * data, the app opened as the launcher opens it, its main looper run for start.seconds, its log
 * printed and a screenshot written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Set before AppRun swaps System.out, so log lines go to the original stream and stay out
        // of served.
        ShadowLog.stream = System.out;
        AppRun run = new AppRun();
        MainActivity activity = run.controller().setup().get();
        // start.seconds defaults to 20, and multiplying by 1000L gives the run time in
        // milliseconds as a long.
        run.host.run(Integer.getInteger("start.seconds", 20) * 1000L);

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode lets the decor view draw real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.screenshot"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        run.stop();
    }
}
