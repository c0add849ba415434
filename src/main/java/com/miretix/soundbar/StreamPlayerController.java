/*
 * Drives playback through StreamPlayerService. Starting a stream sends a PLAY or CONFIGURE intent
 * to the service and binds to it. The connection callback then stores the binder and service,
 * registers a listener, and pushes the current track and state to the MainPresenter. Later calls
 * such as pause, play, state reads and lock-screen updates go straight to the bound service and do
 * nothing until it is connected. The context is held weakly, so each call that needs it is skipped
 * once it has been collected, and stop removes the listener and unbinds.
 */
package com.miretix.soundbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.miretix.soundbar.model.stream.Stream;
import com.miretix.soundbar.util.Logger;
import com.renravio.stream.PlaybackState;
import com.renravio.stream.StreamPlayerService;
import com.renravio.stream.StreamServiceBinder;
import com.renravio.stream.StreamServiceListener;
import com.renravio.stream.TrackInfo;

import java.lang.ref.WeakReference;

public class StreamPlayerController implements StreamPlayer {

    final String tag = getClass().getSimpleName();
    /**
     * Holding the context weakly means the controller does not keep it alive, so each use checks
     * it for null.
     */
    final WeakReference<Context> contextRef;
    /**
     * This stays null until onServiceConnected runs with a live context, and the methods that use
     * it skip their work while it is null.
     */
    StreamPlayerService playerService;
    /**
     * This is set true on connect and false on stop or disconnect, and stop only unbinds while it
     * is true.
     */
    boolean bound = false;
    StreamServiceBinder binder = null;
    /**
     * The listener may be null, and each forwarding callback checks it before use.
     */
    MainPresenter listener;
    /**
     * Only state changes, track changes and stream end are forwarded to the presenter, and the
     * other events are ignored.
     */
    final StreamServiceListener serviceListener = new StreamServiceListener() {
        @Override
        public void onStateChanged(PlaybackState newState) {
            Logger.logDebug(tag, "StreamPlayerStateChanged. newState=[%s]", newState);
            if(listener != null) {
                listener.onPlaybackStateChanged(newState);
            }
        }

        @Override
        public void onStreamStarted() {

        }

        @Override
        public void onStreamStopped() {
        }

        @Override
        public void onBufferProgress(int percent) {

        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onTrackChanged(TrackInfo currentTrack, boolean notificationShown) {
            // A null track is dropped rather than sent on as an empty artist and title.
            if(listener != null && currentTrack != null) {
                String artist = currentTrack.artist;
                String song = currentTrack.title;
                Logger.logDebug(tag, "Song has changed. artist=[%s] title=[%s]", artist, song);
                listener.onSongChanged(artist, song);
            }
        }

        @Override
        public void onError(Throwable error) {

        }

        @Override
        public void onStreamEnded() {
            Logger.logDebug(tag, "onServiceTermination");
            if(listener != null) {
                listener.onServiceTerminated();
            }
        }

        @Override
        public void onFatalError(Throwable error) {

        }
    };

    public StreamPlayerController(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void startStreamPlayback(Stream stream, boolean playOnLoad) {
        // bind this class to the stream player service
        Context context = contextRef.get();
        if(context != null) {
            Logger.logDebug(tag, "Binding to StreamPlayerService. Stream to start: %s", stream);
            final Intent intent = new Intent(context, StreamPlayerService.class);
            // playOnLoad decides whether the service starts playing at once or is only configured
            // with the stream URLs.
            intent.setAction(playOnLoad ? "com.renravio.action.PLAY" : "com.renravio.action.CONFIGURE");
            intent.putExtra("EXTRA_STREAM_URL_HIGH", stream.stream_url_high);
            intent.putExtra("EXTRA_STREAM_URL_LOW", stream.stream_url_low);
            intent.putExtra("EXTRA_SET_LOCK_SCREEN", false);
            // Starting the service as well as binding to it keeps the service running after
            // unbind, and the BIND_AUTO_CREATE bind delivers the binder to the connection.
            context.startService(intent);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Terminates this controller's bind to the {@link StreamPlayerService}.
     */
    @Override
    public synchronized void stop() {
        Context context = contextRef.get();
        // Both checks are needed, because unbindService throws for a connection that is not bound
        // and unbinding needs the context.
        if(bound && context != null) {
            // The listener is removed before unbinding, so no further events reach the presenter
            // through it.
            binder.removeListener(serviceListener);
            bound = false;
            context.unbindService(connection);
        }
    }

    @Override
    public void changeStream(Stream stream) {
        Context context = contextRef.get();
        if(context != null) {
            // This is read before the intent is built, and while unbound it returns Buffering,
            // which selects CONFIGURE.
            final PlaybackState state = getPlaybackState();
            Logger.logDebug(tag, "Changing stream. %s", stream);
            Intent intent = new Intent(context, StreamPlayerService.class);
            // Only a playing service switches source and keeps playing, while any other state just
            // reconfigures with the new URLs.
            intent.setAction(state == PlaybackState.Playing ? "com.renravio.action.ACTION_CHANGE_STREAM_SOURCE_AND_PLAY"
            :          "com.renravio.action.CONFIGURE");
            intent.putExtra("EXTRA_STREAM_URL_HIGH", stream.stream_url_high);
            intent.putExtra("EXTRA_STREAM_URL_LOW", stream.stream_url_low);
            // This only sends an intent and does not bind, so a stream change does not depend on a
            // connection.
            context.startService(intent);
        }
    }

    @Override
    public PlaybackState getPlaybackState() {
        if(playerService != null) {
            return playerService.getPlaybackState();
        } else {
            // The state is reported as Buffering while no service is connected, and changeStream
            // treats that as not playing.
            return PlaybackState.Buffering;
        }
    }

    @Override
    public void pause() {
        if(playerService != null) {
            playerService.pause();
        }
    }

    @Override
    public void play() {
        if(playerService != null) {
            playerService.play();
        }
    }

    public TrackInfo getCurrentSong() {
        if(playerService != null) {
            return playerService.getCurrentTrack();
        }
        // This returns null while no service is connected.
        return null;
    }

    @Override
    public void updateLockScreen(Bitmap artwork) {
        if(playerService != null) {
            final TrackInfo currentTrackInfo = getCurrentSong();
            // Artist and song stay null when there is no track, and the artwork is still passed
            // on.
            String artist = null, song = null;
            if(currentTrackInfo != null) {
                artist = currentTrackInfo.artist;
                song = currentTrackInfo.title;
            }
            Logger.logDebug(tag, "Updating the lock screen");
            playerService.updateLockScreen(artist, song, artwork);
        }
    }

    @Override
    public void setListener(MainPresenter listener) {
        this.listener = listener;
    }

    // connection used to bind the player to the streaming service
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service's onBind to return a StreamServiceBinder.
            binder = (StreamServiceBinder) service;
            final Context context = contextRef.get();
            if(context != null) {
                // If the context was collected, playerService stays null, but bound is still set
                // and the listener is still added below.
                playerService = binder.bindService(context);
            }
            bound = true;
            Logger.logWarning(tag, "StreamPlayerService has been bound.");
            binder.addListener(serviceListener);
            // Pushing the current track and state here gives the presenter values without waiting
            // for the next service event.
            if(listener != null && playerService != null) {
                // initialize the song
                final TrackInfo track = playerService.getCurrentTrack();
                if(track != null) {
                    listener.onSongChanged(track.artist, track.title);
                }
                // initialize the state
                listener.onPlaybackStateChanged(playerService.getPlaybackState());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only bound and binder are reset here, and stop then skips unbinding because bound is
            // false.
            bound = false;
            binder = null;
            Logger.logWarning(tag, "Application unbound from StreamPlayerService");
        }
    };
}
