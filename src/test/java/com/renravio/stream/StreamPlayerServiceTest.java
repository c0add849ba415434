/*
 * Exercises the stream library's player service and player against StubServer: URL choice per
 * network, commands, retries, notification, broadcasts, volume and focus, lock-screen metadata,
 * metadata splitting and the network event queue. Service tests send intents with app.startService
 * and let ServiceHost deliver them, while StreamPlayer tests call the player directly. Every
 * listener callback lands in events as a "method argument" string through recorder, and await
 * polls for such a string or for a playback state.
 */
package com.renravio.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.google.android.exoplayer.ExoPlaybackException;
import com.renravio.stream.listeners.StateListener;
import com.renravio.stream.state.ConnectionState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerServiceTest {

    /**
     * Base of every stream URL; tests append paths such as jazz/high.
     */
    private static final String STREAMS = "http://stream.backend.example/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubServer server;
    private ServiceHost host;

    @Before
    public void setUp() throws IOException {
        // The server takes the port named by the http.proxyPort property and serves files from the
        // stub.data directory; the redirect server in the lock-screen test later takes the same
        // port.
        server = new StubServer(Integer.getInteger("http.proxyPort"), new File(System.getProperty("stub.data")));
        // Wi-Fi is made the active network before the host creates the service.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        // The host's constructor makes the service; the next statement adds a recorder to its
        // binder so that service callbacks land in events.
        host = new ServiceHost();
        ((StreamServiceBinder) host.service().onBind(new Intent(app, StreamPlayerService.class)))
                .addListener(recorder(StreamServiceListener.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Only suits listener interfaces whose methods return void or an object, since every call
        // returns null. A call with no arguments records "name " with a trailing space, and a
        // TrackInfo records artist - title. For example, onTrackChanged with title T and artist A
        // gives onTrackChanged A - T.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object arg = args == null ? "" : args[0] instanceof TrackInfo
                    ? ((TrackInfo) args[0]).artist + " - " + ((TrackInfo) args[0]).title : args[0];
            events.add(method.getName() + " " + arg);
            return null;
        });
    }

    private NetworkInfo network(int type, NetworkInfo.State state) {
        // The detailed state takes the simple state's name, which works for the CONNECTED,
        // DISCONNECTED and CONNECTING states used here. The info is made available and active, and
        // is returned for use as a broadcast extra.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return info;
    }

    private Intent intent(String action) {
        return new Intent(app, StreamPlayerService.class).setAction("com.renravio.action." + action);
    }

    private void play(String high, String low) {
        app.startService(intent("PLAY").putExtra("EXTRA_STREAM_URL_HIGH", STREAMS + high).putExtra("EXTRA_STREAM_URL_LOW", STREAMS + low));
    }

    private void await(String event) {
        // Waits up to 20 s for an exact recorded string, which doubles as the failure message.
        assertTrue(event, host.runUntil(() -> events.contains(event), 20000));
    }

    private void await(PlaybackState state) {
        assertTrue(state.name(), host.runUntil(() -> host.service().getPlaybackState() == state, 20000));
    }

    private void broadcast(Intent intent) {
        // The 100 ms run lets the main looper dispatch the broadcast and delivers any start
        // intents that result from it.
        app.sendBroadcast(intent);
        host.run(100);
    }

    private void key(int code) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
    }

    private void assertBefore(String first, String then) {
        int index = events.indexOf(first);
        // Both events must be recorded, and the first occurrence of first must precede that of
        // then; a missing then gives -1 and fails.
        assertTrue(events.toString(), index >= 0 && index < events.indexOf(then));
    }

    // Low URL on mobile, high on Wi-Fi, titles from the stream, play/pause commands, source change, Wi-Fi-only refusal.
    @Test
    public void playsTheUrlForTheNetworkAndFollowsTheCommands() {
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        // The high and low URLs point at different channels, so the first track shows that the low
        // URL was chosen on mobile.
        play("jazz/high", "hiphop/low");
        await("onTrackChanged MC Lowfield - City Lights");
        assertBefore("onStateChanged Buffering", "onStateChanged Playing");
        app.startService(intent("PLAYPAUSE"));
        await(PlaybackState.Paused);

        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        app.startService(intent("PLAYPAUSE"));
        await("onTrackChanged Blue Harbor - Night Train");
        app.startService(intent("ACTION_CHANGE_STREAM_SOURCE_AND_PLAY").putExtra("EXTRA_STREAM_URL_HIGH", STREAMS + "indie/high"));
        await("onTrackChanged Paper Lanterns - Golden Hour");
        app.startService(intent("PAUSE"));
        await(PlaybackState.Paused);

        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        // Cleared so that a Buffering event from the earlier plays can neither satisfy nor spoil
        // the check below.
        events.clear();
        app.startService(intent("PLAY").putExtra("EXTRA_WIFI_ONLY_MODE", true));
        host.run(300);
        assertEquals(PlaybackState.Paused, host.service().getPlaybackState());
        assertFalse(events.contains("onStateChanged Buffering"));
    }

    // A failure caused by IllegalStateException is retried four times, the fifth, other causes and a refused retry
    // are reported; a play that fails to start is reported and lets the next play start.
    @Test
    public void illegalStateFailuresAreRetriedFourTimes() {
        StreamPlayer player = new StreamPlayer(app);
        player.setListener(recorder(PlayerCallbacks.class));
        player.play(STREAMS + "jazz/high");
        // The only onBuffering comes from play itself, so the IOException failure brings no retry
        // before its onError.
        player.onError(new ExoPlaybackException(new IOException()));
        assertEquals("[onBuffering , onError com.google.android.exoplayer.ExoPlaybackException: java.io.IOException]", events.toString());
        events.clear();
        for (int i = 0; i < 5; i++) {
            player.onError(new ExoPlaybackException(new IllegalStateException()));
        }
        assertEquals("[onBuffering , onBuffering , onBuffering , onBuffering , "
                + "onError com.google.android.exoplayer.ExoPlaybackException: java.lang.IllegalStateException]", events.toString());
        player.release();

        events.clear();
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        player.onError(new ExoPlaybackException(new IllegalStateException()));
        assertEquals("[onError com.google.android.exoplayer.ExoPlaybackException: java.lang.IllegalStateException]", events.toString());

        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertFalse(player.play(null));
        assertTrue(events.get(events.size() - 1).startsWith("onError java.lang.NullPointerException"));
        assertTrue(player.play(STREAMS + "jazz/high"));
        player.release();
    }

    // A stopped player asked for another stream plays that one.
    @Test
    public void aStoppedPlayerPlaysTheStreamItIsAskedFor() {
        StreamPlayer player = new StreamPlayer(app);
        player.setListener(recorder(PlayerCallbacks.class));
        player.play(STREAMS + "jazz/high");
        await("onMetadataChanged Blue Harbor - Night Train");
        player.stop();
        host.run(300);
        player.play(STREAMS + "indie/high");
        await("onMetadataChanged Paper Lanterns - Golden Hour");
        player.release();
    }

    // The foreground notification shows the track with pause and close actions; close ends the service.
    @Test
    public void notificationShowsTheTrackAndItsCloseActionEndsTheService() throws Exception {
        play("jazz/high", "jazz/low");
        await("onTrackChanged Blue Harbor - Night Train");
        Notification notification = shadowOf(host.service()).getLastForegroundNotification();
        // The notification text puts the title first and the artist second, the reverse of the
        // recorder's form.
        assertEquals("Night Train - Blue Harbor", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        String[] commands = {"PAUSE", "CLOSE"};
        for (int i = 0; i < 2; i++) {
            // Action 0 must be PAUSE and action 1 CLOSE, each a service pending intent aimed at
            // StreamPlayerService.
            ShadowPendingIntent action = shadowOf(notification.actions[i].actionIntent);
            assertTrue(action.isServiceIntent());
            assertEquals(StreamPlayerService.class.getName(), action.getSavedIntent().getComponent().getClassName());
            assertEquals("com.renravio.action." + commands[i], action.getSavedIntent().getAction());
        }
        // Sending CLOSE records a start intent; runUntil delivers it, and once the service stops
        // itself the host destroys it, so isRunning turns false.
        notification.actions[1].actionIntent.send();
        assertTrue(host.runUntil(() -> !host.isRunning(), 2000));
        assertTrue(events.contains("onStreamEnded "));
    }

    // Media keys, noisy audio, Bluetooth, connectivity and volume broadcasts reach the service.
    @Test
    public void mediaButtonsAndBroadcastsDriveTheService() {
        // CONFIGURE supplies the URL without a play command; the PLAY key press that follows is
        // what reaches Playing.
        app.startService(intent("CONFIGURE").putExtra("EXTRA_STREAM_URL_HIGH", STREAMS + "jazz/high"));
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        await(PlaybackState.Playing);
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // A noisy-audio broadcast sets the music volume to a quarter of the maximum with integer
        // division: a maximum of 15 gives 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        broadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 3)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 7));
        await("onVolumeChanged " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The same broadcast without its extras must lead to an onFatalError that carries a
        // StreamException.
        broadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onFatalError com.renravio.stream.StreamException")));

        // The lost network is made active before the broadcast, so anything that queries
        // connectivity sees the same state that the extra carries.
        NetworkInfo lost = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        await(PlaybackState.Paused);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED)));
        await(PlaybackState.Playing);

        // A Bluetooth ACL disconnect pauses; PLAY_PAUSE then resumes, and STOP leaves the service
        // Paused.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        await(PlaybackState.Paused);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        await(PlaybackState.Playing);
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        await(PlaybackState.Paused);
    }

    // Volume command, focus duck/gain/transient loss/loss, and the unload after 10 s muted.
    @Test
    public void volumeFocusAndMuteFollowTheirRules() {
        play("jazz/high", "jazz/low");
        await(PlaybackState.Playing);
        // CHANGE_VOLUME takes effect within onStartCommand, so one deliver is enough before the
        // check.
        app.startService(intent("CHANGE_VOLUME").putExtra("EXTRA_VOLUME", 9));
        host.deliver();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener from the last focus request is driven directly, without any system focus
        // change.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Ducking from 9 leaves 3, and regaining focus restores the 9 held before.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A transient loss mutes and reports onStreamStopped without yet reporting
        // onStreamStarted; regaining focus unmutes and then reports it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(events.contains("onStreamStopped ") && !events.contains("onStreamStarted "));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(events.contains("onStreamStarted "));
        // A permanent loss pauses and abandons focus with the same listener the request used.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        await(PlaybackState.Paused);
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // PLAY is sent without URL extras and must still reach Playing.
        app.startService(intent("PLAY"));
        await(PlaybackState.Playing);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Measured in wall-clock time: the pause after MUTE must come no sooner than 10 s. The 60
        // s runUntil budget spans at least about 12 s of real sleep, 1201 steps of 10 ms.
        long start = System.currentTimeMillis();
        app.startService(intent("MUTE"));
        assertTrue(host.runUntil(() -> host.service().getPlaybackState() == PlaybackState.Paused, 60000));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(System.currentTimeMillis() - start >= 10000);
    }

    // Lock-screen metadata from the app's bitmap, from the service's own artwork lookup, else the default image.
    @Test
    public void lockScreenShowsTheTracksArtOrTheDefaultImage() throws Exception {
        // Recording starts before any metadata is set, so every later setMetadata is captured.
        AtomicReference<MediaMetadata> metadata = host.recordLockScreen();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        host.service().updateLockScreen("Artist", "Title", bitmap);
        assertEquals("Artist", metadata.get().getString(MediaMetadata.METADATA_KEY_ARTIST));
        assertEquals("Title", metadata.get().getString(MediaMetadata.METADATA_KEY_TITLE));
        assertTrue(bitmap.sameAs(metadata.get().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)));

        // Set before PLAY so that the song change awaited below arrives within 20 s.
        server.setSongSeconds(2);
        // With EXTRA_SET_LOCK_SCREEN the service looks up artwork itself; the result must match
        // art/1.png from the stub.data directory.
        app.startService(intent("PLAY").putExtra("EXTRA_STREAM_URL_HIGH", STREAMS + "jazz/high").putExtra("EXTRA_SET_LOCK_SCREEN", true));
        Bitmap art = BitmapFactory.decodeFile(System.getProperty("stub.data") + "/art/1.png");
        assertTrue(host.runUntil(() -> "Night Train".equals(metadata.get().getString(MediaMetadata.METADATA_KEY_TITLE))
                && art.sameAs(metadata.get().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)), 20000));
        assertEquals("Blue Harbor", metadata.get().getString(MediaMetadata.METADATA_KEY_ARTIST));
        Bitmap lockscreen = BitmapFactory.decodeResource(app.getResources(), ResourceIds.DrawableIds.lockscreen);
        // Later the default lockscreen drawable must appear, and at that point the metadata
        // carries no title.
        assertTrue(host.runUntil(() -> lockscreen.sameAs(metadata.get().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)), 20000));
        assertNull(metadata.get().getString(MediaMetadata.METADATA_KEY_TITLE));

        server.stop();
        // The server is stopped to free its port for a bare server that answers every request with
        // a 301 to an https address and no body.
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        moved.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://itunes.apple.com/search");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        moved.start();
        try {
            // The lookup must come back with an empty string rather than a URL or an exception.
            assertEquals("", ArtworkLookup.fetchArtworkUrl(new TrackInfo("Night Train", "Blue Harbor")));
        } finally {
            moved.stop(0);
        }
    }

    // StreamTitle and icy-name "Artist - Title" split: A - B - C gives title B; no separator, "unknown" or other keys give nothing.
    @Test
    public void metadataSplitsIntoArtistAndTitle() {
        StreamPlayer player = new StreamPlayer(app);
        player.setListener(recorder(PlayerCallbacks.class));
        String[][] fields = {{"StreamTitle", "A - B - C"}, {"icy-name", "Radio - One"}, {"StreamTitle", "unknown"},
                {"StreamTitle", "Solo"}, {"icy-url", "X - Y"}};
        for (String[] field : fields) {
            ReflectionHelpers.callInstanceMethod(player, "handleMetadata", ReflectionHelpers.ClassParameter.from(String.class, field[0]),
                    ReflectionHelpers.ClassParameter.from(String.class, field[1]));
        }
        assertEquals("[onMetadataChanged A - B, onMetadataChanged Radio - One]", events.toString());
    }

    // Network events go to the listener one at a time, the next only after releaseHead.
    @Test
    public void networkEventsAreHandedOneAtATime() throws InterruptedException {
        BlockingQueue<NetworkInfo.State> handed = new LinkedBlockingQueue<>();
        StateListener listener = state -> handed.add(state.getState());
        NetworkChangedEventQueue queue = new NetworkChangedEventQueue(listener);
        queue.enqueue(new ConnectionState(NetworkInfo.State.DISCONNECTED));
        queue.enqueue(new ConnectionState(NetworkInfo.State.CONNECTED));
        assertEquals(NetworkInfo.State.DISCONNECTED, handed.poll(2, TimeUnit.SECONDS));
        // Nothing arrives within 300 ms, so the second event waits for the first to be released.
        assertNull(handed.poll(300, TimeUnit.MILLISECONDS));
        queue.releaseHead();
        assertEquals(NetworkInfo.State.CONNECTED, handed.poll(2, TimeUnit.SECONDS));
        // With the queue drained, releasing the last head lets a new event be handed over at once.
        queue.releaseHead();
        queue.enqueue(new ConnectionState(NetworkInfo.State.CONNECTING));
        assertEquals(NetworkInfo.State.CONNECTING, handed.poll(2, TimeUnit.SECONDS));
    }
}
