/*
 * Runs an internet radio stream as an Android service, taking commands from start intents, from
 * the bound LocalBinder and from MediaSession callbacks, and passing them to StreamPlayer through
 * play and pause. StreamPlayer reports back through the PlayerCallbacks methods, which update
 * playbackState, the media session state, the foreground notification, the lock screen metadata
 * and the bound StreamServiceListeners. Network changes go through a NetworkChangedEventQueue, and
 * each event's queue head is released either in handleNetworkStateChanged or by the next playback
 * start or stop callback. Audio focus and broadcast receivers are taken on a successful play and
 * given back when playback stops.
 */
package com.renravio.stream;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renravio.stream.listeners.StateListener;
import com.renravio.stream.renderer.icy.protocol.IcyStreamHandler;
import com.renravio.stream.state.ConnectionState;

import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlayerCallbacks, so play and onBind register this instance as the StreamPlayer
 * listener, and the player's start, stop, buffering, error and metadata events come back through
 * the methods below.
 */
public class StreamPlayerService extends Service implements PlayerCallbacks {

    private static final String TAG = "StreamPlayerService";

    /**
     * A single binder is returned from every onBind, so each client gets the same LocalBinder and,
     * through it, this service instance.
     */
    private final IBinder binder = new LocalBinder();

    private AudioManager audioManager;

    private MediaSessionCompat mediaSession;

    /**
     * Filled and emptied only through LocalBinder.addListener and removeListener, and walked by
     * every notify loop in this class.
     */
    private List<StreamServiceListener> listeners = new ArrayList<>();

    private StreamPlayer streamPlayer;

    /**
     * Set by applyTrack from player metadata and cleared by pause. onPlaybackStarted applies it
     * again, and buildTrackText reads it for the notification text.
     */
    private TrackInfo currentTrack;

    /**
     * Guards acquireAudioFocus and releaseAudioFocus, so between a release and the next acquire
     * the receiver is registered at most once and focus is requested at most once.
     */
    private boolean audioFocusRegistered;

    /**
     * Last network state seen. handleNetworkStateChanged compares each queued event against it.
     * onCreate seeds it as CONNECTED or DISCONNECTED.
     */
    private NetworkInfo.State networkState;

    /**
     * Starts as Paused. It changes through updatePlaybackState, which notifies listeners, and is
     * set directly only in the CLOSE command.
     */
    private PlaybackState playbackState = PlaybackState.Paused;

    /**
     * Set when a DISCONNECTED event stops playback, and cleared when play succeeds, so the next
     * CONNECTED event starts playback again only after a loss of network.
     */
    private boolean resumeOnNetworkRestore;

    /**
     * Played when wifi is connected. It defaults to a string resource and can be overridden by the
     * EXTRA_STREAM_URL_HIGH extra.
     */
    private String highStreamUrl;

    /**
     * Played whenever wifi is not connected, including when no network is up. It can be overridden
     * by EXTRA_STREAM_URL_LOW.
     */
    private String lowStreamUrl;

    private boolean wifiOnly;

    private MediaButtonReceiver mediaButtonReceiver;

    /**
     * True while this service has muted STREAM_MUSIC through muteStream. getStreamVolume reports 0
     * while it is set.
     */
    public boolean muted;
    /**
     * Non-null from startUnloadTimer until cancelUnloadTimer or resetUnloadState clears it,
     * including after the task has already run.
     */
    private Timer unloadTimer;
    /**
     * Set by the timer task after it pauses the stream. unmute reads it: if a timer exists and has
     * not run yet, it is cancelled; otherwise playback is started again.
     */
    private boolean unloaderFinished;
    /**
     * When null, the notification tap opens the package's launch intent. When set, it opens this
     * context's own class as a launcher activity.
     */
    private Context launchContext;
    /**
     * Passed as the fetchAlbumArt flag of updateTrack for each metadata change, and set from the
     * EXTRA_SET_LOCK_SCREEN extra.
     */
    private boolean lockScreenEnabled = true;
    private NetworkChangedEventQueue networkEventQueue;

    /**
     * True from the moment an unhandled network event is dispatched until the first
     * onPlaybackStarted or onPlaybackStopped releases its queue head.
     */
    private boolean pendingNetworkEvent = false;
    /**
     * Set by ACTION_CHANGE_STREAM_SOURCE_AND_PLAY together with pendingRestartIntent.
     * onPlaybackStopped then applies that intent's extras and plays again, so the new URLs take
     * effect only after the old stream has stopped.
     */
    private boolean restartPending = false;
    private Intent pendingRestartIntent = null;

    /**
     * Service class targeted by the notification actions. It can be replaced through the
     * CUSTOM_STREAMPLAYER_SERVICE extra.
     */
    protected static Class serviceClass = StreamPlayerService.class;
    private StateListener networkStateListener = new StateListener() {
        @Override
        public void onStateChanged(ConnectionState state) {

            // An event not yet handled is marked pending, and its queue head is released later by
            // onPlaybackStarted or onPlaybackStopped, or directly by handleNetworkStateChanged
            // when no playback change follows. Any other event is only logged.
            if (!state.isHandled()) {

                // The flag is set before dispatch because handleNetworkStateChanged may call play
                // or pause, and the playback callbacks those cause read it to release the queue
                // head.
                pendingNetworkEvent = true;
                handleNetworkStateChanged(state.getState());

            } else {

                Log.d(TAG, String.format(Locale.ENGLISH, "Network state change has already been handled. state=[%s]", state.getState()));
            }
        }
    };


    @Override
    public void onCreate() {
        // Runs in order: the event queue is built first, so events can be enqueued, then the
        // session is set up, and the lock screen default comes last, because showDefaultLockScreen
        // writes to mediaSession.
        super.onCreate();

        Log.i(TAG, "Service starting up");

        //init queue with stateListener
        networkEventQueue = new NetworkChangedEventQueue(networkStateListener);

        //Install the ICY stream handler
        installIcyStreamHandler();

        //Init network state
        networkState = NetworkUtils.isNetworkAvailable(getApplicationContext())
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;

        // Defaults for both stream URLs come from string resources and stay in use until an
        // intent's extras replace them.
        Context context = getApplicationContext();
        highStreamUrl = context.getString(ResourceIds.StringIds.stream_url_high);
        lowStreamUrl = context.getString(ResourceIds.StringIds.stream_url_low);

        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        //////////////////////////////
        // SETUP MEDIA SESSION
        //////////////////////////////

        ComponentName myEventReceiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());

        // The session is tied to the MediaButtonReceiver component, and its transport callbacks
        // are routed to play and pause through mediaSessionCallback.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "StreamPlayerService", myEventReceiver, null);
        mediaSession.setCallback(this.mediaSessionCallback);

        //////////////////////////////
        // SETUP PLAYER
        //////////////////////////////

        streamPlayer = new StreamPlayer(getApplicationContext());

        //////////////////////////////
        // INIT LOCK SCREEN
        //////////////////////////////

        showDefaultLockScreen();
    }

    /**
     * Registers a URL stream handler for the icy protocol.
     */
    private void installIcyStreamHandler() {
        try {
            Log.d(TAG, "Setting the ICY stream handler.");
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Any other protocol gets null from the factory, and java.net.URL then uses
                    // its built-in handler for it, so http and https URLs still open as usual.
                    if ("icy".equals(protocol)) {
                        return new IcyStreamHandler();
                    }
                    return null;
                }
            });
        } catch (Throwable tr) {
            // URLStreamHandlerFactory can be set only once per JVM instance and so an error will be thrown each time after the first.
        }
    }

    @Override
    public void onDestroy() {
        // The session and queue are released first. pause stops the player before it is released,
        // and the field is then nulled so any later pause only logs a warning.
        Log.i(TAG, "Beginning destruction of service...");

        if (mediaSession != null) {

            Log.d(TAG, "Releasing the MediaSession");
            mediaSession.release();
        }

        if (networkEventQueue != null) {

            Log.d(TAG, "Shutting down the network changed event queue");
            networkEventQueue.clear();
        }

        Log.v(TAG, "releasing player resources");

        if (streamPlayer != null) {

            pause();
            streamPlayer.release();
            streamPlayer = null;

            Log.v(TAG, "Player resources have been released");

        } else {

            Log.w(TAG, "no player resources to release!");
        }
    }

    /**
     * Commands are dispatched on the intent action. An intent with no action, or one that arrives
     * with no player, is only logged. Any exception from a command is caught and logged, and
     * START_NOT_STICKY stops the system from recreating the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.i(TAG, String.format("onStartCommand received. intent=[%s]", intent));

            if (intent != null && intent.getAction() != null && streamPlayer != null) {

                switch (intent.getAction()) {
                    case "com.renravio.action.PLAY":

                        // Extras are applied before play, so a wifi-only flag or new stream URLs
                        // in the same intent affect this play call.
                        applyIntentExtras(intent);

                        play();
                        break;
                    case "com.renravio.action.PAUSE":

                        pause();
                        break;
                    case "com.renravio.action.PLAYPAUSE":
                        // isPlaying counts Buffering as playing, so a toggle during buffering
                        // pauses.
                        if (isPlaying()) {
                            pause();
                        } else {
                            play();
                        }
                        break;
                    case "com.renravio.action.CLOSE":

                        // Shutdown runs in order: pending network events are dropped, the player
                        // is stopped and its listener cleared, audio focus and receivers are
                        // released, listeners are told the stream ended, the notification is
                        // cancelled, and the service leaves the foreground and stops.
                        Log.i(TAG, "Beginning shut down process - releasing player resources...");

                        //clear network event queue
                        if (networkEventQueue != null) {
                            networkEventQueue.clear();
                        }

                        //stop player
                        pause();
                        streamPlayer.clearListener();

                        // Assigned directly rather than through updatePlaybackState, so no
                        // onStateChanged goes out here, and only onStreamEnded is sent below.
                        playbackState = PlaybackState.Paused;

                        Log.i(TAG, "Abandon audio focus");
                        releaseAudioFocus();

                        Log.i(TAG, "Beginning shut down process - notifying any listeners of termination process");
                        //notify any bound listeners
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            StreamServiceListener listener = listeners.get(i);
                            Log.v(TAG, String.format("Notifying listener of service termination: %s", listener));
                            listener.onStreamEnded();
                        }

                        //kill notification if any
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // 100 is the id used by startForeground and notifyPlaybackNotification, so
                        // this removes the playback notification.
                        notificationManager.cancel(100);

                        Log.i(TAG, "Shutting down StreamPlayerService");
                        stopForeground(true);
                        stopSelf();
                        break;
                    case "com.renravio.action.ATTENUATE":
                        // Integer division of the maximum volume. For example, a maximum of 15
                        // gives 15 / 4 = 3.
                        setVolume(getMaxStreamVolume() / 4);
                        break;
                    case "com.renravio.action.MUTE":
                        mute();
                        break;
                    case "com.renravio.action.CHANGE_VOLUME":
                        // -1 marks a missing extra. Any other value, including 0, is passed
                        // straight to setVolume.
                        int volume = intent.getIntExtra("EXTRA_VOLUME", -1);
                        if (volume != -1) {
                            setVolume(volume);
                        } else
                            Log.w(TAG, "Failed to extrapolate volume level from CHANGE_VOLUME action, command ignored");
                        break;
                    case "com.renravio.action.HARDWARE_VOLUME_CHANGED":
                        notifyHardwareVolumeChanged();
                        break;
                    case "com.renravio.action.ACTION_CHANGE_STREAM":

                        // EXTRA_STATE must be the exact name of a NetworkInfo.State constant. A
                        // null or unknown name makes valueOf throw, and the outer catch logs it,
                        // so nothing is enqueued.
                        String state = intent.getStringExtra("EXTRA_STATE");

                        //enqueue event
                        ConnectionState eventState = new ConnectionState(NetworkInfo.State.valueOf(state));
                        // Events are not handled here. The queue hands them one at a time to
                        // networkStateListener, which calls handleNetworkStateChanged.
                        networkEventQueue.enqueue(eventState);
                        break;
                    case "com.renravio.action.WIFI_ONLY":
                        setWifiOnly(true);
                        break;
                    case "com.renravio.action.ACTION_CHANGE_STREAM_SOURCE_AND_PLAY":

                        Log.i(TAG, "Intent received to change stream source. Stopping player.");

                        // The intent is kept and only a stop is requested. The restart happens in
                        // onPlaybackStopped, which re-reads this intent's extras and then calls
                        // play.
                        restartPending = true;
                        pendingRestartIntent = intent;
                        pause();
                        break;
                    case "com.renravio.action.ACTION_ANOMOLY":

                        // The error message is EXTRA_INFORMATION when present, otherwise a dump of
                        // every extra, and with no extras it is whatever dumpBundle returns for
                        // null.
                        Bundle details = intent.getExtras();
                        String message = details != null && details.containsKey("EXTRA_INFORMATION")
                                ? details.getString("EXTRA_INFORMATION") : NetworkUtils.dumpBundle(details);

                        notifyListenersError(new StreamException(message));
                        break;
                    case "com.renravio.action.CONFIGURE":
                        // Applies the same extras as PLAY but starts no playback.
                        applyIntentExtras(intent);
                        break;
                }
            } else {
                Log.w(TAG, String.format("Intent has no action and will be ignored - streamPlayer: [%s] intent: [%s]", streamPlayer, intent));
            }
        } catch (Exception x) {
            //we don't want the exceptions to take down the radio
            Log.e(TAG, String.format("Stream player service command: [%s]", intent), x);
        }
        return START_NOT_STICKY;
    }

    /**
     * Applies the provided intent extras to the service, any extras supplied are used to
     * configure the service behaviour
     */
    private void applyIntentExtras(Intent intent) {
        // Each extra is applied only if its key is present, so absent keys leave the current
        // setting alone.
        Bundle extras = intent.getExtras();
        if (extras != null) {

            // Only the key's presence is checked and its value is not read, so this path can turn
            // wifi-only mode on but never off.
            if (extras.containsKey("EXTRA_WIFI_ONLY_MODE")) {
                setWifiOnly(true);
            }
            if (extras.containsKey("EXTRA_STREAM_URL_HIGH")) {
                setHighStreamUrl(extras.getString("EXTRA_STREAM_URL_HIGH"));
            }
            if (extras.containsKey("EXTRA_STREAM_URL_LOW")) {
                setLowStreamUrl(extras.getString("EXTRA_STREAM_URL_LOW"));
            }
            if (extras.containsKey("EXTRA_SET_LOCK_SCREEN")) {
                // getBoolean returns the default true when the stored value is not a boolean.
                lockScreenEnabled = extras.getBoolean("EXTRA_SET_LOCK_SCREEN", true);
            }
            if (extras.containsKey("CUSTOM_STREAMPLAYER_SERVICE")) {
                // The value must be a fully qualified class name. If it cannot be loaded, the
                // previous service class stays in place.
                setCustomServiceClass(extras.getString("CUSTOM_STREAMPLAYER_SERVICE"));
            }
        }
    }

    /**
     * Acts only when the state differs from the last one seen. For example, if the last state is
     * CONNECTED and a DISCONNECTED event arrives while Playing, playback pauses and
     * resumeOnNetworkRestore is set, and a later CONNECTED event calls play. Only the
     * CONNECTING/DISCONNECTING branch and the unchanged branch release the queue head here. The
     * other branches leave it pending for the playback callback, and a CONNECTED event that starts
     * nothing stays pending until the next start or stop callback.
     */
    public void handleNetworkStateChanged(NetworkInfo.State state) {
        // Enum compareTo gives 0 only for the same constant. A null state throws here.
        if (state.compareTo(networkState) != 0) {

            // The new state is recorded before the transitional check, so a CONNECTING event still
            // becomes the baseline for the next comparison.
            networkState = state;
            Log.v(TAG, String.format("handleNetworkStateChanged - " +
                    "networkState: [%s] " +
                    "handlingNetworkChanges: [%s]", state, resumeOnNetworkRestore));

            //don't stop if already connecting or disconnecting
            if (state.compareTo(NetworkInfo.State.CONNECTING) == 0 || state.compareTo(NetworkInfo.State.DISCONNECTING) == 0) {

                Log.w(TAG, String.format("handleNetworkStateChanged - state change ignored. Can't perform command while in state: %s. Setting event to handled.", state));

                //mark event is being handled
                networkEventQueue.releaseHead();
                return;
            }

            if (NetworkInfo.State.CONNECTED == state) {

                //auto-resume if necessary
                if (resumeOnNetworkRestore) {
                    Log.v(TAG, "handleNetworkStateChanged - resuming playback...");

                    play();
                }

            } else if (NetworkInfo.State.DISCONNECTED == state && isPlaying()) {

                Log.v(TAG, "handleNetworkStateChanged - Stopping playback, NOTE: due to loss of network");

                pause();

                //resume once the network is restored
                resumeOnNetworkRestore = true;
            } else {

                Log.v(TAG, "handleNetworkStateChanged - Ensuring that there is no playback");

                pause();
            }
        } else {

            Log.d(TAG, "Network state has not changed. Ignoring the network changed event and setting it to handled.");

            //mark event is being handled
            networkEventQueue.releaseHead();
        }
    }

    /**
     * Shares this instance's lock with pause, so the two never interleave. WifiOnly is returned
     * only when wifi-only mode is on, some network is up and it is not wifi. With no network at
     * all, the low URL is tried. Success means only that StreamPlayer.play accepted the URL, and
     * the actual start arrives later through onPlaybackStarted.
     */
    public synchronized NetworkCheckResult play() {

        // The listener is set again on every play, because CLOSE clears it and this service must
        // receive the player's callbacks.
        streamPlayer.setListener(this);

        //marking session as active so that we continue to receive callbacks
        mediaSession.setActive(true);

        NetworkCheckResult result;
        if (isWifiOnly()
                && NetworkUtils.isNetworkAvailable(getApplicationContext())
                && !NetworkUtils.isWifiConnected(getApplicationContext())) {

            result = NetworkCheckResult.WifiOnly;
        } else {

            String url = NetworkUtils.isWifiConnected(getApplicationContext()) ? highStreamUrl : lowStreamUrl;
            if (streamPlayer.play(url)) {
                // acquireAudioFocus does nothing if focus is already registered, so repeated plays
                // do not stack receivers.
                acquireAudioFocus();

                result = NetworkCheckResult.Success;

                //no longer waiting for a network restore
                resumeOnNetworkRestore = false;

                // If no unload timer is pending, unmute goes through resetUnloadState, which calls
                // play once more. That nested call sees muted already false, so it does not
                // recurse further.
                if (isMuted()) {
                    unmute();
                }
            } else {

                result = NetworkCheckResult.Failure;
            }
        }

        return result;
    }

    /**
     * Reports Success when the player is null. currentTrack is cleared, so the next
     * onPlaybackStarted applies no stale metadata, and the session is marked inactive in every
     * case.
     */
    public synchronized NetworkCheckResult pause() {

        NetworkCheckResult result = NetworkCheckResult.Success;

        if (streamPlayer != null) {
            boolean success = streamPlayer.stop();
            currentTrack = null;

            if (!success) {
                result = NetworkCheckResult.Failure;
            }

        } else {

            Log.w(TAG, "Stop command ignored because stream player is null!");
        }

        mediaSession.setActive(false);
        return result;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        // Buffering counts as playing, so wifi-only checks, network pauses and PLAYPAUSE treat a
        // stream that is still connecting as active.
        return playbackState == PlaybackState.Buffering || playbackState == PlaybackState.Playing;
    }

    public boolean isMuted() {
        return muted;
    }

    public void mute() {

        muteStream(true);
    }

    /**
     * Mutes the system music stream but leaves the player running. Listeners are still told
     * onStreamStopped. When initUnloader is true, the stream is paused 10 seconds later unless
     * unmute cancels it first. A second call while muted is ignored.
     */
    public void muteStream(boolean initUnloader) {

        Log.v(TAG, "StreamAction: MUTE");

        try {
            if (!muted) {

                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

                muted = true;

                //unload the stream if it stays muted
                if (initUnloader) {
                    startUnloadTimer();
                }

                for (StreamServiceListener listener : listeners) {
                    listener.onStreamStopped();
                }
            } else {
                Log.w(TAG, String.format("streamMute command ignored. muted: [%s]", muted));
            }
        } catch (Exception x) {
            Log.e(TAG, "There was a problem while muting the stream", x);
        }
    }

    /**
     * When a pending unload timer exists, it is cancelled. When the timer has already run, or none
     * was started, as after a transient focus loss, resetUnloadState calls play. Listeners get
     * onStreamStarted even when the stream was not muted.
     */
    public void unmute() {

        Log.v(TAG, "StreamAction: UNMUTE");

        try {
            if (muted) {

                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

                muted = false;

                if (unloadTimer != null && !unloaderFinished) {

                    cancelUnloadTimer();

                } else {

                    resetUnloadState();
                }
            } else {
                Log.w(TAG, String.format("streamUnmute command ignored. muted: [%s]", muted));
            }
        } catch (Exception x) {
            Log.e(TAG, "There was a problem while muting the stream", x);
        }

        for (StreamServiceListener listener : listeners) {
            listener.onStreamStarted();
        }
    }

    private void startUnloadTimer() {
        // At most one timer is scheduled. The delay is 10 seconds, that is 10 * 1000 = 10000 ms,
        // and the task runs on the Timer's own thread.
        if (unloadTimer == null) {

            unloadTimer = new Timer();
            unloaderFinished = false;

            final int unloadDelay = 10;

            Log.v(TAG, String.format("Stream muted, initializing stream unloader to occur in %s seconds", unloadDelay));

            unloadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // pause takes the service lock, so the unload cannot overlap a play or pause
                    // running on another thread.
                    pause();
                    unloaderFinished = true;
                    Log.i(TAG, "Stream unloader run has executed & the stream has been paused");
                }
            }, unloadDelay * 1000);
        }
    }

    private void cancelUnloadTimer() {

        Log.v(TAG, "StreamAction: Cancel unloader");

        if (unloadTimer != null) {

            // cancel stops future runs, and purge drops the cancelled task from the timer's queue.
            unloadTimer.cancel();
            unloadTimer.purge();
            unloadTimer = null;
            unloaderFinished = false;

            Log.i(TAG, "Unloader Cancelled");
        } else {

            Log.w(TAG, "Unloader is null, perhaps this is being called unintentionally?");
        }
    }

    /**
     * Used when the stream was already unloaded or never had a timer. It unmutes the system
     * stream, clears the timer state and starts playback again.
     */
    private void resetUnloadState() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        unloaderFinished = false;
        if (unloadTimer != null) {
            unloadTimer.cancel();
        }
        unloadTimer = null;
        play();
    }

    public int getStreamVolume() {

        // Returns 0 while muted, so the ducking check in the focus listener treats a muted stream
        // as already quiet.
        return muted ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int amount) {
        // Flags 0 changes STREAM_MUSIC without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, amount, 0);
    }

    public void setHighStreamUrl(String url) {
        this.highStreamUrl = url;
    }

    public void setLowStreamUrl(String url) {
        this.lowStreamUrl = url;
    }

    /**
     * The field is static, so the change applies to every notification action built afterwards in
     * this process.
     */
    protected static void setCustomServiceClass(String className) {
        try {
            serviceClass = Class.forName(className);
        } catch (ClassNotFoundException x) {
            Log.e(TAG, "Class not found", x);
        }
    }

    protected static Class getServiceClass() {
        return serviceClass;
    }

    /**
     * Turning the mode on while playing over a non-wifi network pauses at once. Turning it off
     * never starts playback.
     */
    public void setWifiOnly(boolean wifiOnly) {
        Log.i(TAG, String.format("WifiOnlyMode is now %s", wifiOnly ? "enabled" : "disabled"));

        this.wifiOnly = wifiOnly;

        //If the user is streaming over their limited network then stop if this is activated
        if (isPlaying() && wifiOnly
                && NetworkUtils.isNetworkAvailable(getApplicationContext())
                && !NetworkUtils.isWifiConnected(getApplicationContext())) {
            Log.i(TAG, "Stopping playback due to wifi only mode being enabled");
            pause();
        }
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    private void notifyHardwareVolumeChanged() {
        for (StreamServiceListener listener : listeners) {
            // Each listener receives getStreamVolume, so it sees 0 while the service has the
            // stream muted.
            listener.onVolumeChanged(getStreamVolume());
        }
    }

    public int getMaxStreamVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void updatePlaybackState(PlaybackState state) {
        Log.v(TAG, String.format("Statechange: %s", state));

        // Listeners are notified only on a real change, so repeated Buffering callbacks produce
        // one onStateChanged.
        if (playbackState != state) {
            playbackState = state;

            for (StreamServiceListener listener : listeners) {
                listener.onStateChanged(playbackState);
            }
        } else {
            Log.v(TAG, "State update notification not sent cause state hasn't changed");
        }
    }

    private void notifyListenersError(Throwable t) {
        for (StreamServiceListener listener : listeners) {
            listener.onFatalError(t);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also makes this service the player's listener, so a client that binds before any
        // play still gets playback callbacks.
        streamPlayer.setListener(this);

        return binder;

    }

    private void setMediaPlaybackState(int state) {

        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        // A live stream has no known position, and the speed is normal (1).
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);

        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }

    ////////////////////////////////////////
    // LISTEN TO UNDERLYING STREAM PLAYER
    ////////////////////////////////////////

    @Override
    public void onPlaybackStarted() {
        // Reapplies currentTrack, which builds the foreground notification when track metadata has
        // already arrived, then releases any network event waiting on this start.
        updatePlaybackState(PlaybackState.Playing);
        applyTrack(currentTrack);

        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

        if (pendingNetworkEvent) {
            pendingNetworkEvent = false;
            //mark event is being handled
            networkEventQueue.releaseHead();
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Runs in order: the state is marked paused, audio focus and receivers are released, the
        // notification is redrawn with the paused text, foreground status is dropped while the
        // notification stays, and the player is released. Only then are a pending source change
        // and a pending network event acted on.
        updatePlaybackState(PlaybackState.Paused);

        //update media engine
        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);

        releaseAudioFocus();

        //store context
        Context context = getApplicationContext();

        //update notification text with pause
        String pauseText = context.getString(ResourceIds.StringIds.paused);
        notifyPlaybackNotification(context, pauseText, false);

        //release foreground status
        stopForeground(false);

        //release player
        streamPlayer.release();

        //start pending stream if necessary
        if (restartPending) {

            Log.i(TAG, String.format("Stream source urls must change and player must restart. Intent=[%s]", pendingRestartIntent));

            // Extras go in before play, so play picks up the new URLs. The intent is cleared
            // first, so a later stop does not restart again.
            applyIntentExtras(pendingRestartIntent);

            restartPending = false;
            pendingRestartIntent = null;

            //force full start
            currentTrack = null;
            play();
        }

        // Released after any restart's play call, so the queue does not hand over the next event
        // before the restart request is made.
        if (pendingNetworkEvent) {
            pendingNetworkEvent = false;
            //mark event is being handled
            networkEventQueue.releaseHead();
        }
    }

    @Override
    public void onBuffering() {
        //Set state
        updatePlaybackState(PlaybackState.Buffering);

        //update media engine
        setMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
    }

    @Override
    public void onError(Throwable error) {
        //Set state
        updatePlaybackState(PlaybackState.Paused);

        //update media engine
        setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR);

        for (StreamServiceListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * Builds the text as "title - artist", or just the title or the artist when only one is
     * present. For example, title "Song" and artist "Band" give "Song - Band". With no track, or
     * neither field, the text is "".
     */
    private String buildTrackText() {
        String trackText = "";
        if (currentTrack != null) {

            if (!TextUtils.isEmpty(currentTrack.title)) {
                trackText += currentTrack.title;
                if (!TextUtils.isEmpty(currentTrack.artist))
                    trackText += " - " + currentTrack.artist;
            } else if (!TextUtils.isEmpty(currentTrack.artist)) {
                trackText += currentTrack.artist;
            }

            return trackText;
        }

        return trackText;
    }

    @Override
    public void onMetadataChanged(TrackInfo trackInfo) {
        //update track info & fetch art
        updateTrack(trackInfo, lockScreenEnabled);
    }

    ////////////////////////////////////////
    // PRIVATE HELPERS
    ////////////////////////////////////////

    private void applyTrack(TrackInfo track) {
        // The track is stored first because buildTrackText reads currentTrack, not the argument.
        // The service enters the foreground only for a non-null track whose notification could be
        // built. Listeners learn whether that happened through notificationShown.
        currentTrack = track;
        boolean notificationShown = false;

        if (track != null) {

            String trackText = buildTrackText();

            Context context = getApplicationContext();
            Notification notification = buildNotification(context, trackText, isPlaying());
            if (notification != null) {
                startForeground(100, notification);
                notificationShown = true;
            }
        }

        for (StreamServiceListener listener : listeners) {
            listener.onTrackChanged(track, notificationShown);
        }
    }

    /**
     * Runs applyTrack and the art lookup on an AsyncTask thread, keeping network access off the
     * main thread. Any failure is logged. With fetching on and a null track, the lock screen goes
     * back to the default image.
     */
    public void updateTrack(final TrackInfo track, final boolean fetchAlbumArt) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                try {

                    applyTrack(track);

                    if (fetchAlbumArt) {

                        if (track != null) {

                            fetchAlbumArt(track);

                        } else {

                            showDefaultLockScreen();
                        }
                    }
                } catch (Throwable tr) {
                    Log.i(TAG, "There was a problem updating the current song info");
                }
                return null;
            }
        }.execute();
    }

    /**
     * Asks ArtworkLookup for an image URL. An empty result or any exception puts the default lock
     * screen image back.
     */
    public void fetchAlbumArt(TrackInfo trackInfo) {
        String albumArtUrlString = null;
        try {

            Log.i(TAG, "Sourcing album art for lock screen...");
            albumArtUrlString = ArtworkLookup.fetchArtworkUrl(trackInfo);
            if (TextUtils.isEmpty(albumArtUrlString)) {

                Log.v(TAG, "No album art found...");
                //ensure that the default image is back showing
                showDefaultLockScreen();
            } else {

                //Get album art & update lock screen
                updateLockScreenWithUrl(trackInfo.artist, trackInfo.title, albumArtUrlString);
            }

        } catch (Exception x) {
            Log.e(TAG, String.format("There was a problem downloading album art - albumArtUrlString: [%s]", albumArtUrlString), x);

            showDefaultLockScreen();
        }
    }

    public void updateLockScreenWithUrl(String artist, String title, String albumArt) {
        try {
            Log.i(TAG, String.format("Updating the lock screen with album art: %s", albumArt));

            // The image is downloaded and decoded on the calling thread, which under updateTrack
            // is the background task. A stream that does not decode gives a null bitmap, and the
            // default image is used.
            URL url = new URL(albumArt);
            InputStream imageStream = url.openConnection().getInputStream();
            Bitmap img = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            if (img != null) {
                updateLockScreen(artist, title, img);
            } else {
                Log.e(TAG, "Invalid image, reverting to default lock screen image...");

                showDefaultLockScreen();
            }
        } catch (Exception x) {
            Log.e(TAG, String.format("There was a problem updating lock screen imagery, reverting to default lockscreen image - albumArtUrlString: [%s]", albumArt), x);

            showDefaultLockScreen();
        }
    }

    /**
     * Sets artist and title only when they are non-empty, but always sets the bitmap, so the
     * metadata can hold art alone.
     */
    public void updateLockScreen(String artist, String title, Bitmap albumImage) {
        try {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            if (!TextUtils.isEmpty(artist)) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
            }

            if (!TextUtils.isEmpty(title)) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            }

            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumImage);
            mediaSession.setMetadata(metadataBuilder.build());
        } catch (Exception x) {

            Log.e(TAG, String.format("There was a problem updating lock screen imagery with supplied bitmap, reverting to default lockscreen image - albumImage: [%s]", albumImage), x);
            showDefaultLockScreen();
        }
    }

    //reset lock screen to default image
    public void showDefaultLockScreen() {

        Log.i(TAG, "defaulting lock screen");

        // Replaces the whole session metadata with a bundle holding only the default art, so any
        // artist and title shown before are cleared.
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.lockscreen));
        mediaSession.setMetadata(metadataBuilder.build());
    }

    /**
     * Receivers for connectivity, Bluetooth link and volume broadcasts are registered together
     * with the focus request. The flag is set whatever the request returns, so releaseAudioFocus
     * later unregisters and abandons even if focus was refused.
     */
    private void acquireAudioFocus() {
        if (!audioFocusRegistered) {
            Log.v(TAG, "Requesting audio focus & registering receivers");

            //register broadcast receiver for network changed events etc
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

            mediaButtonReceiver = new MediaButtonReceiver();
            registerReceiver(mediaButtonReceiver, intentFilter);

            Log.v(TAG, "Registering event receiver & remote control client, & requesting audio focus");

            // Request audio focus for playback
            int result = audioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.i(TAG, "Audio request granted!");
            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                Log.w(TAG, "Failed to get audio focus");
            } else {
                //focus granted with a delay
                Log.i(TAG, "Audio focus granted, but delayed...");
            }

            audioFocusRegistered = true;
        }
    }

    private void releaseAudioFocus() {
        // Unregisters the receiver, tolerating one that is no longer registered, and abandons
        // focus only if acquireAudioFocus ran. Otherwise it only logs.
        Log.v(TAG, "Abandoning audio focus & releasing receivers");

        if (audioFocusRegistered) {
            try {
                unregisterReceiver(mediaButtonReceiver);
            } catch (IllegalArgumentException x) {
                Log.e(TAG, "Media button broadcast receiver was not registered. Cannot unregister", x);
            }

            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusRegistered = false;
        } else {
            Log.w(TAG, "Audio focus not registered!");
        }
    }

    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {

            Log.w("MediaSessionCallback", String.format("onCommand - command: [%s] extras: [%s], receiver: [%s]", command, extras, cb));
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Log.w("MediaSessionCallback", String.format("onMediaButtonEvent - mediaButtonEvent: [%s]", mediaButtonEvent));

            // Returning false reports the button event as not handled by this callback.
            return false;
        }

        @Override
        public void onPlay() {
            // Session transport controls map onto the same play and pause that the intent commands
            // use. Stop is treated the same as pause.
            Log.w("MediaSessionCallback", "onPlay");

            play();
        }

        @Override
        public void onPause() {
            Log.w("MediaSessionCallback", "onPause");

            pause();
        }

        @Override
        public void onStop() {
            Log.w("MediaSessionCallback", "onStop");

            pause();
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            Log.w("MediaSessionCallback", String.format("onCustomAction - action: [%s] extras: [%s]", action, extras));

        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        // -1 marks no pending value. volumeToRestore holds the pre-duck volume until focus is
        // regained, and previousFocusState is only read for the log line.
        private int previousFocusState = -1;
        private int volumeToRestore = -1;

        @Override
        public void onAudioFocusChange(int audioFocusState) {

            Log.i(TAG, previousFocusState != -1 ? String.format("AudioFocusChangedState - AudioFocusState: [%s] PreviousFocusState: [%s]", audioFocusState, previousFocusState)
                    : String.format("AudioFocusChangedState - AudioFocusState: [%s]", audioFocusState));

            switch (audioFocusState) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //re-instate volume for short duration focus changes
                    if (volumeToRestore != -1) {
                        // Restores a ducked volume, then clears the saved value so a later gain
                        // does not restore it twice.
                        setVolume(volumeToRestore);
                        volumeToRestore = -1;
                    }
                    // a transient loss muted the stream, so it is unmuted again
                    if (isMuted()) {
                        unmute();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A transient loss mutes without the unload timer, so the player keeps its
                    // connection, and the next gain unmutes it.
                    muteStream(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducks only above 3. For example, a volume of 10 is saved and lowered to 3,
                    // and the next gain restores 10. At 3 or below, or while muted (reported as
                    // 0), nothing changes.
                    int currentVolume = getStreamVolume();
                    if (currentVolume > 3) {
                        volumeToRestore = getStreamVolume(); //retain!
                        setVolume(3); //DUCKED!
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    //we lost focus, radio can stop!
                    Log.i(TAG, "Beginning shut down process - releasing player resources...");
                    // A permanent loss stops playback and hands back focus and receivers. Playback
                    // starts again only through a new play call.
                    pause();

                    Log.i(TAG, "Abandon audio focus");
                    releaseAudioFocus();
                    break;
            }

            //only a gain or ducking keeps the volume pending for reinstatement
            if (audioFocusState != AudioManager.AUDIOFOCUS_GAIN && audioFocusState != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                volumeToRestore = -1;
        }
    };

    public TrackInfo getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Updates the notification under the same id 100 used by startForeground, without making the
     * service foreground again, so the paused notification stays after stopForeground(false).
     */
    private void notifyPlaybackNotification(Context context, String text, boolean playing) {

        Notification notification = buildNotification(context, text, playing);
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(100, notification);
        }
    }

    /**
     * Returns null when launchContext is unset and the package has no launch intent. In that case
     * applyTrack does not enter the foreground, and notifyPlaybackNotification posts nothing.
     */
    private Notification buildNotification(Context context, String text, boolean isPlaying) {

        //ensure the tap goes back to the main activity
        PendingIntent contentIntent;

        if (launchContext == null) {

            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (notificationIntent == null)
                return null;

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{notificationIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {

            Intent notificationIntent = new Intent(launchContext, launchContext.getClass());
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Action playStopAction;

        // Only one transport button is shown: pause while playing, play otherwise. A close button
        // is always added, and each button sends its action back to onStartCommand.
        if (isPlaying) {

            playStopAction = buildNotificationAction(context, ResourceIds.DrawableIds.ic_pause_white_24dp,
                    context.getString(ResourceIds.StringIds.notification_command_pause), "com.renravio.action.PAUSE");

        } else {

            playStopAction = buildNotificationAction(context, ResourceIds.DrawableIds.ic_play_arrow_white_24dp,
                    context.getString(ResourceIds.StringIds.notification_command_play), "com.renravio.action.PLAY");
        }

        android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);
        builder.setSmallIcon(ResourceIds.DrawableIds.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.ic_notification_large));

        // Media style links the notification to the session token, and it is skipped on devices
        // whose manufacturer is huawei.
        if (supportsMediaStyle()) {
            builder.setStyle(new android.support.v7.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken()));
        }

        builder.setContentTitle(context.getString(ResourceIds.StringIds.notificationAppName))
                .setContentText(text)
                .setOngoing(true)
                .addAction(playStopAction)
                .addAction(buildNotificationAction(context, ResourceIds.DrawableIds.ic_clear_white_24dp,
                        context.getString(ResourceIds.StringIds.notification_command_close), "com.renravio.action.CLOSE"))
                .setContentIntent(contentIntent);


        // Priority is set only on API levels above 15, where notification priority exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        return builder.build();
    }

    public static boolean supportsMediaStyle() {
        // Build.MANUFACTURER is lowercased, so any capitalisation of huawei matches.
        return !"huawei".equals(Build.MANUFACTURER.toLowerCase());
    }

    private static NotificationCompat.Action buildNotificationAction(Context context, int resource, String text, String command) {
        // Targets whatever service class is current, possibly one set through
        // CUSTOM_STREAMPLAYER_SERVICE. All actions share request code 1 but differ in action, so
        // each gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing one.
        Intent serviceIntent = new Intent(context, getServiceClass());
        serviceIntent.setAction(command);
        PendingIntent pendingAction = PendingIntent.getService(context, 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(resource, text, pendingAction).build();
    }

    ////////////////////////////////////////
    // SETUP SERVICE BINDER
    ////////////////////////////////////////

    public class LocalBinder extends Binder implements StreamServiceBinder {
        @Override
        public StreamPlayerService bindService(Context context) {
            return StreamPlayerService.this;
        }

        @Override
        public void addListener(StreamServiceListener listener) {
            // No duplicate check is made, so a listener added twice is notified twice by each
            // loop.
            listeners.add(listener);
        }

        @Override
        public void removeListener(StreamServiceListener listener) {
            listeners.remove(listener);
        }

    }
}
