/*
 * Checks that UiUtil maps the configured screen density to a bucket name, and that a Stream parsed
 * from streams.json turns that bucket into icon URLs and portrait and landscape background URLs.
 * It also checks that UiUtil.isLandscape follows the orientation qualifier.
 */
package com.miretix.soundbar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.miretix.soundbar.model.stream.Stream;
import com.miretix.soundbar.model.stream.StreamResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

@RunWith(RobolectricTestRunner.class)
public class UiUtilTest {

    // Each screen density maps to its bucket, and the bucket picks the stream's icon and backgrounds (xxxhdpi reusing xxhdpi, unknown falling back to ldpi).
    @Test
    public void densityBucketPicksTheStreamsImageUrls() throws IOException {
        Stream stream;
        // The data directory comes from the stub.data system property; the second stream in the
        // file is used.
        try (Reader json = new FileReader(new File(System.getProperty("stub.data"), "streams.json"))) {
            stream = new Gson().fromJson(json, StreamResponse.class).stream.get(1);
        }
        // Each row holds the qualifier, the expected bucket and the size name expected in the
        // URLs. 420dpi falls into xxhdpi, while xxxhdpi keeps its own bucket but its URLs use the
        // xxhdpi images.
        String[][] cases = {{"ldpi", "ldpi", "ldpi"}, {"mdpi", "mdpi", "mdpi"}, {"hdpi", "hdpi", "hdpi"},
                {"xhdpi", "xhdpi", "xhdpi"}, {"420dpi", "xxhdpi", "xxhdpi"}, {"xxhdpi", "xxhdpi", "xxhdpi"},
                {"xxxhdpi", "xxxhdpi", "xxhdpi"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            String bucket = UiUtil.getDensityBucket(RuntimeEnvironment.getApplication());
            // The qualifier serves as the failure message, naming the row that failed.
            assertEquals(c[0], c[1], bucket);
            assertEquals("http://images.backend.example/icons/jazz/" + c[2] + ".png", stream.getIconImageUrlByDensity(bucket));
            assertEquals("http://images.backend.example/backgrounds/jazz/port/" + c[2] + ".png",
                    stream.getBackgroundImageUrlByDensity(bucket, Stream.Orientation.Portrait));
            assertEquals("http://images.backend.example/backgrounds/jazz/land/" + c[2] + ".png",
                    stream.getBackgroundImageUrlByDensity(bucket, Stream.Orientation.Landscape));
        }
        // tvdpi is absent from the table and gets the ldpi URLs; these are compared with the
        // parsed model fields rather than with literals.
        assertEquals(stream.images.icons.ldpi, stream.getIconImageUrlByDensity("tvdpi"));
        assertEquals(stream.images.background.land.ldpi, stream.getBackgroundImageUrlByDensity("tvdpi", Stream.Orientation.Landscape));
    }

    // isLandscape follows bool/is_landscape of the current orientation's resources.
    @Test
    public void isLandscapeFollowsTheOrientationResources() {
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(UiUtil.isLandscape(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("port");
        assertFalse(UiUtil.isLandscape(RuntimeEnvironment.getApplication()));
    }
}
