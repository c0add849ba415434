/*
 * Drives MainActivity under Robolectric against the stub server to check the channel list. The
 * tests cover ordering, selection and theming, layout per orientation, the cached list, load
 * failures and retries, taps and the service intents they send, play and pause, hiding the list,
 * the exit menu and reloads. Each test gets a fresh AppRun and stops it afterwards. The helpers
 * run the main looper while waiting for served request lines, marked rows or info text.
 */
package com.miretix.soundbar;

import static android.support.v7.widget.LinearLayoutManager.HORIZONTAL;
import static android.support.v7.widget.LinearLayoutManager.VERTICAL;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.animation.RotateAnimation;
import android.widget.ListView;

import com.miretix.soundbar.adapter.holder.StreamViewHolder;
import com.renravio.stream.PlaybackState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppRun run;

    @Before
    public void setUp() throws IOException {
        // A fresh AppRun per test gives each test its own copy of the sample data, so renaming or
        // rewriting files stays within that test.
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // Stopping restores System.out; otherwise the next AppRun would wrap the teed stream
        // again.
        run.stop();
    }

    private boolean saw(String request) {
        // served holds lines such as "/api/v1/streams/ 200", the path followed by the status, so
        // the status is part of the match. The result is true once the line appears within 5 s.
        return run.host.runUntil(() -> run.served.indexOf(request) >= 0, 5000);
    }

    private static StreamViewHolder row(MainActivity a, int i) {
        return (StreamViewHolder) a.streamList.findViewHolderForAdapterPosition(i);
    }

    private static boolean marked(MainActivity a, int i) {
        // A row counts as selected when its indicator is visible; a row without a bound holder
        // does not.
        return row(a, i) != null && row(a, i).selectedIndicator.getVisibility() == VISIBLE;
    }

    private static void assertTheme(MainActivity a, String color, String title) {
        // Checks the theme by the fill colour of the play button's circle and by the stream name
        // shown.
        assertEquals(Color.parseColor(color), ((GradientDrawable) a.playPauseCircle.getBackground()).getColor().getDefaultColor());
        assertEquals(title, a.streamName.getText().toString());
    }

    private static void assertGrid(MainActivity a, int span, int orientation) {
        GridLayoutManager grid = (GridLayoutManager) a.streamList.getLayoutManager();
        assertEquals(span, grid.getSpanCount());
        assertEquals(orientation, grid.getOrientation());
    }

    private void waitDebounce(long since) {
        // Waits until 760 ms have passed since the given time, so the next tap is not dropped as a
        // quick repeat of the earlier one.
        assertTrue(run.host.runUntil(() -> System.currentTimeMillis() > since + 760, 5000));
    }

    private boolean info(MainActivity a, int text) {
        // Compares the string resource with infoText as plain text, waiting up to 5 s.
        return run.host.runUntil(() -> a.getString(text).contentEquals(a.infoText.getText()), 5000);
    }

    // The backend's channels sorted by order in two portrait columns, the first selected, themed and its background fetched.
    @Test
    public void listShowsChannelsByOrderWithTheFirstSelected() {
        MainActivity a = run.launch();
        // The stream list request must have been answered with status 200.
        assertTrue(saw("/api/v1/streams/ 200"));
        assertGrid(a, 2, VERTICAL);
        // The first row can be marked after the list shows, so the test waits for it.
        assertTrue(run.host.runUntil(() -> marked(a, 0), 3000));
        String[] titles = {"Smooth Jazz", "Indie Wave", "Hip Hop Hits"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], row(a, i).nameView.getText().toString());
            // In the sample data, only the third channel carries the explicit badge.
            assertEquals(i == 2 ? VISIBLE : GONE, row(a, i).explicitView.getVisibility());
        }
        assertFalse(marked(a, 1));
        assertTheme(a, "#2F6FB3", "Smooth Jazz");
        // At the test's default density, the mdpi portrait background is the one fetched.
        assertTrue(saw("/backgrounds/jazz/port/mdpi.png 200"));
    }

    // Landscape lays the channels out in one horizontal row and fetches the landscape background.
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsOneRow() {
        MainActivity a = run.launch();
        // One span in a horizontal grid puts all the channels in a single row.
        assertGrid(a, 1, HORIZONTAL);
        assertTrue(saw("/backgrounds/jazz/land/mdpi.png 200"));
    }

    // A later start with the backend failing shows the list the first start saved.
    @Test
    public void laterStartShowsTheCachedListWhenTheBackendFails() {
        run.launch();
        // The saved update time shows that the first list was cached before the activity goes
        // away.
        assertTrue(run.host.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(app)
                .contains("SHARED_PREFERENCES_STREAM_DATA_UPDATE_DATE"), 3000));
        // The first activity is torn down fully, so the second launch starts fresh.
        run.controller.pause().stop().destroy();
        // Without streams.json, the stub server answers the list request with 500, as the next
        // check expects.
        assertTrue(new File(run.data, "streams.json").delete());
        MainActivity a = run.launch();
        assertTrue(saw("/api/v1/streams/ 500"));
        // Runs the looper 300 ms longer before the checks on the list and the overlay.
        run.host.run(300);
        assertEquals(3, a.streamAdapter.getItemCount());
        assertEquals("jazz", a.streamAdapter.getStream(0).getName());
        assertEquals(VISIBLE, a.streamList.getVisibility());
        assertEquals(GONE, a.infoOverlay.getVisibility());
    }

    // Offline and nothing cached gives the no-internet overlay and toast, a backend error the error overlay; a retry that succeeds shows the list.
    @Test
    public void loadFailuresShowOverlaysAndARetryRecovers() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = run.controller().setup().get();
        // The toast is the first visible sign of the offline path, so the test waits for it.
        assertTrue(run.host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000));
        assertEquals(a.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertEquals(VISIBLE, a.infoOverlay.getVisibility());
        assertEquals(a.getString(R.string.noInternetConnectionShort), a.infoOverlayMessage.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        File list = new File(run.data, "streams.json");
        File away = new File(run.data, "away.json");
        // Hiding streams.json makes the next list request fail on the server side.
        assertTrue(list.renameTo(away));
        a.infoOverlay.performClick();
        // Tapping the overlay hides it at once and starts a retry; the retry fails and brings the
        // overlay back with the general error text.
        assertEquals(GONE, a.infoOverlay.getVisibility());
        assertTrue(run.host.runUntil(() -> a.infoOverlay.getVisibility() == VISIBLE, 5000));
        assertEquals(a.getString(R.string.error), a.infoOverlayMessage.getText().toString());

        // With the file back, a second tap retries and the three channels load.
        assertTrue(away.renameTo(list));
        a.infoOverlay.performClick();
        assertTrue(run.host.runUntil(() -> a.streamAdapter.getItemCount() == 3, 5000));
        run.host.run(300);
        assertEquals(GONE, a.infoOverlay.getVisibility());
        assertEquals(VISIBLE, a.streamList.getVisibility());
    }

    // A tap selects, themes, saves and configures a channel, and while playing restarts the stream there; quick taps and taps on the current one are ignored.
    @Test
    public void tappingAChannelSelectsItAndTellsTheService() {
        MainActivity a = run.launch();
        assertTrue(info(a, R.string.paused));
        assertTrue(marked(a, 0));
        row(a, 2).itemView.performClick();
        long chosen = System.currentTimeMillis();
        Intent told = shadowOf(app).peekNextStartedService();
        // While paused, the first tap only configures the service with the new stream's URLs.
        assertEquals("com.renravio.action.CONFIGURE", told.getAction());
        assertEquals("http://stream.backend.example/hiphop/low", told.getStringExtra("EXTRA_STREAM_URL_LOW"));
        // This tap comes right after the last one, so it is ignored and the third row stays
        // selected.
        row(a, 1).itemView.performClick();
        assertTrue(marked(a, 2));
        assertFalse(marked(a, 0) || marked(a, 1));
        assertTheme(a, "#F2C12E", "Hip Hop Hits");
        // 23 is the id stored for the third channel.
        assertEquals(23, PreferenceManager.getDefaultSharedPreferences(app).getInt("SHARED_PREFERENCES_LAST_STREAM_ID", -1));

        waitDebounce(chosen);
        // Tapping the channel that is already selected starts no service.
        row(a, 2).itemView.performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        a.playPauseCircle.performClick();
        // Playing fetches the selected channel's low-quality URL from the stub server.
        assertTrue(saw("/hiphop/low 200"));
        assertTrue(run.host.runUntil(() -> run.host.service().getPlaybackState() == PlaybackState.Playing, 5000));
        row(a, 1).itemView.performClick();
        // While playing, a tap switches the source and keeps playing, which fetches the other
        // channel's stream.
        assertEquals("com.renravio.action.ACTION_CHANGE_STREAM_SOURCE_AND_PLAY", shadowOf(app).peekNextStartedService().getAction());
        assertTrue(saw("/indie/low 200"));
        assertTrue(run.host.runUntil(() -> run.host.service().getPlaybackState() == PlaybackState.Playing, 5000));
    }

    // The round button plays (buffering, then playing with like/dislike) and pauses again.
    @Test
    public void playPauseButtonTogglesTheService() {
        MainActivity a = run.launch();
        assertTrue(info(a, R.string.paused));
        a.playPauseCircle.performClick();
        long played = System.currentTimeMillis();
        // Right after the tap, the screen shows buffering with a rotating play icon, before the
        // stream answers.
        assertEquals(a.getString(R.string.buffering), a.infoText.getText().toString());
        assertEquals(VISIBLE, a.infoText.getVisibility());
        assertTrue(a.playPause.getAnimation() instanceof RotateAnimation);
        // Waits up to 8 s for artist text to appear.
        assertTrue(run.host.runUntil(() -> a.artistText.length() > 0, 8000));
        // Waits until 760 ms have passed since the tap, then checks the playing state and the
        // buttons.
        waitDebounce(played);
        assertEquals(PlaybackState.Playing, run.host.service().getPlaybackState());
        assertEquals(GONE, a.infoText.getVisibility());
        assertEquals(VISIBLE, a.likeButton.getVisibility());
        assertEquals(VISIBLE, a.dislikeButton.getVisibility());
        a.playPauseCircle.performClick();
        assertTrue(info(a, R.string.paused));
        // The service pauses rather than stopping.
        assertEquals(PlaybackState.Paused, run.host.service().getPlaybackState());
        assertEquals(GONE, a.likeButton.getVisibility());
    }

    // The divider hides the channel list and the show text brings it back; a resume brings it and its layovers back.
    @Test
    public void dividerHidesTheListAndShowTextBringsItBack() {
        MainActivity a = run.launch();
        // The divider tap hides both the list and the divider itself; the hiding may animate, so
        // the test waits for it to end.
        a.centerDivider.performClick();
        assertTrue(run.host.runUntil(() -> a.streamList.getVisibility() != VISIBLE && a.centerDivider.getVisibility() != VISIBLE, 3000));
        assertEquals(VISIBLE, a.showChannelsText.getVisibility());
        assertEquals(GONE, a.hideChannelsText.getVisibility());
        // The show text reverses this, and the hide text takes its place.
        a.showChannelsText.performClick();
        assertTrue(run.host.runUntil(() -> a.streamList.getVisibility() == VISIBLE && a.centerDivider.getVisibility() == VISIBLE, 3000));
        assertEquals(GONE, a.showChannelsText.getVisibility());
        assertEquals(VISIBLE, a.hideChannelsText.getVisibility());

        a.centerDivider.performClick();
        assertTrue(run.host.runUntil(() -> a.streamList.getVisibility() != VISIBLE && a.layoverBottom.getVisibility() != VISIBLE, 3000));
        // A pause and resume while the list is hidden must bring back the list and both layovers.
        run.controller.pause().resume();
        assertTrue(run.host.runUntil(() -> a.streamList.getVisibility() == VISIBLE && a.layoverTop.getVisibility() == VISIBLE
                && a.layoverBottom.getVisibility() == VISIBLE, 3000));
    }

    // Menu Exit tells the service to close, which stops itself, and the screen finishes.
    @Test
    public void menuExitClosesTheServiceAndTheScreen() {
        MainActivity a = run.launch();
        a.settingsIcon.performClick();
        // The settings icon opens a popup whose content is a list, and item 0 is Exit.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertEquals("com.renravio.action.CLOSE", shadowOf(app).peekNextStartedService().getAction());
        // Exiting sends CLOSE to the service and finishes the activity at once; the service host
        // stops running shortly after.
        assertTrue(a.isFinishing());
        assertTrue(run.host.runUntil(() -> !run.host.isRunning(), 3000));
    }

    // A reload keeps the chosen channel by its id when the backend reorders the list.
    @Test
    public void reloadKeepsTheChosenChannelById() throws IOException {
        MainActivity a = run.launch();
        assertTrue(run.host.runUntil(() -> marked(a, 0), 3000));
        row(a, 2).itemView.performClick();
        long chosen = System.currentTimeMillis();
        Path list = new File(run.data, "streams.json").toPath();
        // Changing the third channel's order from 3 to 0 moves it to the front on the next load.
        Files.writeString(list, Files.readString(list).replace("\"order\": 3", "\"order\": 0"));
        // Restarting the activity reloads the list from the changed file.
        run.controller.pause().stop().start().resume();
        // The selection follows the id to the new first position instead of staying at position 2.
        assertTrue(run.host.runUntil(() -> "hiphop".equals(a.streamAdapter.getStream(0).getName()) && marked(a, 0), 5000));
        assertFalse(marked(a, 2));
        waitDebounce(chosen);
        row(a, 0).itemView.performClick();
        // The chosen channel in its new place is the current one, so tapping it starts no service.
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
