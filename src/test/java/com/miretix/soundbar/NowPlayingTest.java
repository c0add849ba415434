/*
 * Runs the whole app through AppRun and checks how the now-playing screen follows the stream's
 * song changes: the artist and title views, the album-art lookup used as background and
 * lock-screen art, and like and dislike ratings. Each test calls play(), which launches
 * MainActivity and clicks play. It then polls through the ServiceHost's runUntil, which advances
 * the main looper and delivers the player service's start intents.
 */
package com.miretix.soundbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    private AppRun run;
    private MainActivity activity;
    private TextView artist;
    private TextView title;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Set before launch, because each song change below must come within the 30 s waits.
        run.server.setSongSeconds(2);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Both encodings of a space collapse to a plain space, so a query sent as term=Night+Train or
     * term=Night%20Train matches the literal term=Night Train in the assertions.
     */
    private String requests() {
        return run.served.toString().replace("%20", " ").replace('+', ' ');
    }

    /**
     * Must run before showing(), which reads the artist and title fields cached here; the click
     * starts playback, so the waits that follow see the songs change.
     */
    private void play() {
        activity = run.launch();
        artist = (TextView) activity.findViewById(R.id.artist);
        title = (TextView) activity.findViewById(R.id.song_title);
        activity.findViewById(R.id.play_pause_circle).performClick();
    }

    private boolean showing(String artistName, String songTitle) {
        // contentEquals compares with the CharSequence that getText returns, and both views must
        // match in the same poll, so a half-updated pair does not count.
        return run.host.runUntil(() -> artistName.contentEquals(artist.getText()) && songTitle.contentEquals(title.getText()), 30000);
    }

    // The stream's StreamTitle shows as artist and title, and the next song replaces it.
    @Test
    public void streamTitleShowsAndTheNextSongReplacesIt() {
        play();
        assertTrue(showing("Blue Harbor", "Night Train"));
        assertTrue(showing("Mona Reyes", "Slow Rain"));
    }

    // A found song's art, sized to the screen, becomes background and lock-screen art; a song not found brings the channel's background back.
    @Test
    public void albumArtIsTheBackgroundAndLockScreenUntilASongIsNotFound() {
        AtomicReference<MediaMetadata> lockScreen = run.host.recordLockScreen();
        play();
        // width and art give -1 for a missing bitmap or missing metadata, so polls made before
        // anything is set never match; the two widths only tell the two images apart.
        assertTrue(run.host.runUntil(() -> width(backgroundBitmap()) == 64 && art(lockScreen.get()) == 64, 30000));
        assertEquals("Blue Harbor", lockScreen.get().getString(MediaMetadata.METADATA_KEY_ARTIST));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Art is requested square at the screen's longer side: on a 480x800 screen side is 800, so
        // the request path ends in 800x800bb.png.
        int side = Math.max(metrics.widthPixels, metrics.heightPixels);
        assertTrue(requests().contains("/search?term=Night Train Blue Harbor&media=music&limit=1"));
        assertTrue(requests().contains("/art/1/" + side + "x" + side + "bb.png"));

        assertTrue(showing("Mona Reyes", "Slow Rain"));
        assertTrue(run.host.runUntil(() -> width(backgroundBitmap()) == 90 && art(lockScreen.get()) == 90, 30000));
        assertEquals("Mona Reyes", lockScreen.get().getString(MediaMetadata.METADATA_KEY_ARTIST));
    }

    private Bitmap backgroundBitmap() {
        return activity.backgroundImage.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) activity.backgroundImage.getDrawable()).getBitmap() : null;
    }

    private static int width(Bitmap bitmap) {
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    private static int art(MediaMetadata metadata) {
        return metadata == null ? -1 : width(metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART));
    }

    // Like and dislike reach the backend with stream, artist and song, show the large icon, are restored when the song returns; paused, nothing is sent.
    @Test
    public void ratingsArePostedAndRestoredWhenTheSongReturns() throws Exception {
        // Written into the run's data before launch; the checks below expect the stream to
        // alternate these two songs and report ratings under the stream name jazz.
        Files.write(run.data.toPath().resolve("playlists/jazz.txt"), "Blue Harbor - Night Train\nMona Reyes - Slow Rain\n".getBytes());
        play();
        View like = activity.findViewById(R.id.play_like);
        View dislike = activity.findViewById(R.id.play_dislike);
        View large = activity.findViewById(R.id.play_like_dislike_large);
        assertTrue(showing("Blue Harbor", "Night Train"));
        like.performClick();
        assertTrue(run.host.runUntil(() -> run.server.ratings().size() == 1 && large.getVisibility() == View.VISIBLE, 20000));
        assertEquals("like jazz/Blue Harbor/Night Train", run.server.ratings().get(0).toString());

        assertTrue(showing("Mona Reyes", "Slow Rain"));
        assertTrue(like.isEnabled() && large.getVisibility() != View.VISIBLE);
        dislike.performClick();
        assertTrue(run.host.runUntil(() -> run.server.ratings().size() == 2 && large.getVisibility() == View.VISIBLE, 20000));
        assertEquals("dislike jazz/Mona Reyes/Slow Rain", run.server.ratings().get(1).toString());

        assertTrue(showing("Blue Harbor", "Night Train"));
        assertTrue(dislike.isEnabled());
        assertTrue(showing("Mona Reyes", "Slow Rain"));
        // On the second song's return its earlier dislike is restored, so dislike is disabled
        // while like stays enabled.
        assertFalse(dislike.isEnabled());
        assertTrue(like.isEnabled());

        activity.findViewById(R.id.play_pause_circle).performClick();
        TextView info = (TextView) activity.findViewById(R.id.info_text);
        assertTrue(run.host.runUntil(() -> "Paused".contentEquals(info.getText()), 20000));
        like.performClick();
        // Runs 4 s with no exit condition; the count must still be 2 afterwards, so the click made
        // while paused posted nothing.
        run.host.run(4000);
        assertEquals(2, run.server.ratings().size());
    }

    // A new song by the same artist replaces the title, while the same song repeated in the stream is searched once.
    @Test
    public void sameArtistNewSongIsShownAndARepeatedTitleIsSearchedOnce() throws Exception {
        Files.write(run.data.toPath().resolve("playlists/jazz.txt"), "Blue Harbor - Night Train\nBlue Harbor - Morning Train\n".getBytes());
        play();
        assertTrue(showing("Blue Harbor", "Night Train"));
        // Kept in a variable so that the search count is asserted first. The count covers every
        // search for the first title so far: one occurrence splits the log into two pieces, and 2
        // - 1 = 1.
        boolean replaced = showing("Blue Harbor", "Morning Train");
        assertEquals(1, requests().split("term=Night Train").length - 1);
        assertTrue(replaced);
    }
}
