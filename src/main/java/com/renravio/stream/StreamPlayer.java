/*
 * Plays a stream address through an ExoPlayerWrapper and reports progress to a single
 * PlayerCallbacks listener. play checks the network and the playing flag, then preparePlayer
 * reuses the wrapper for the same address or releases it and builds a new one. The wrapper's state
 * and error callbacks update the playing, needsPrepare and retryCount flags, which decide whether
 * the next play call prepares again. When an ExoPlaybackException is caused by
 * IllegalStateException, onError replays the last address up to four times. ICY metadata arrives
 * through MetadataForwarder, and handleMetadata turns "Artist - Title" text into a TrackInfo.
 */
package com.renravio.stream;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.util.Util;
import com.renravio.stream.renderer.ExoPlayerWrapper;
import com.renravio.stream.renderer.UriRendererBuilder;
import com.renravio.stream.renderer.icy.metadata.listener.MetadataListener;
import com.renravio.stream.renderer.source.IcyDataSource;

import java.util.Locale;

/**
 * Media player class for handling the playing of streaming media.
 */
public class StreamPlayer implements ExoPlayerWrapper.Listener {

    private Context appContext;
    /**
     * Set in play before preparing, and cleared by stop, an idle state without playWhenReady, and
     * onError. While it is set, play refuses to start.
     */
    private boolean playing;
    /**
     * When true, the next preparePlayer calls prepare and setPlayWhenReady. A newly built wrapper
     * sets it, and so do stop, release, idle and error.
     */
    private boolean needsPrepare;
    /**
     * Counts consecutive retries, from 0 to 4. It goes back to 0 on stop, release, idle and
     * reaching the ready state.
     */
    private int retryCount;
    /**
     * The last address passed to play, even a refused one. onError replays it.
     */
    private String currentUrl;
    /**
     * The address the current wrapper was built for. preparePlayer compares it with each new
     * address.
     */
    private String playerUrl;
    private PlayerCallbacks listener;
    private ExoPlayerWrapper player;

    public StreamPlayer(Context context) {

        // If context is null the exception is caught and appContext stays null. The later network
        // checks then throw inside play, and play returns false.
        try {
            appContext = context.getApplicationContext();
        } catch (Exception ex) {
            Log.e("StreamPlayer", "There was a problem initializing the StreamPlayer", ex);
        }
    }

    /**
     * Add the listener for capturing playback events.
     *
     * @param listener - the listener to be attached to the StreamPlayer
     */
    public void setListener(PlayerCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Remove the listener.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Plays the streaming audio based on the status of the stream.
     *
     * @return boolean result of the execution
     */
    public boolean play(String audioStream) {

        // Stored before any check, so a retry replays this address even if this call is refused.
        currentUrl = audioStream;

        boolean result = true;

        try {

            boolean isConnected = NetworkUtils.isNetworkAvailable(appContext);
            boolean isWifi = NetworkUtils.isWifiConnected(appContext);

            if (!isConnected) {
                Log.w("StreamPlayer", "streamPlay: PLAY ignored - NOT CONNECTED TO NETWORK");
                return false;
            }

            if (playing) {

                Log.w("StreamPlayer", "streamPlay: PLAY ignored - ALREADY PLAYING");

                return false;
            }

            Log.v("StreamPlayer", String.format("StreamAction: PLAY url: [%s] connection:[%s]",
                    audioStream, (isWifi) ? "wifi" : "mobile"));

            // Set before preparing, so a second play call is refused until stop, an idle state or
            // an error clears it.
            playing = true;

        } catch (Exception error) {

            Log.e("StreamPlayer", "There was a problem trying to play the stream", error);

            return false;
        }

        try {

            if (listener != null) {
                listener.onBuffering();
            }

            preparePlayer(audioStream);

        } catch (Exception error) {

            Log.e("StreamPlayer", "There was a problem trying to play the stream", error);

            // This clears playing and may start a retry before the listener hears of the error.
            onError(error);
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when a wrapper exists. With no wrapper it only logs and resets the retry
     * count.
     */
    public boolean stop() {

        boolean result = false;

        // reset the retry count
        retryCount = 0;

        try {

            if (player != null) {

                // The wrapper is kept. The next play of the same stream re-prepares it instead of
                // building a new one.
                needsPrepare = true;

                playing = false;

                player.stop();

                Log.v("StreamPlayer", "StreamAction: STOP has been actioned.");

                result = true;

            } else {
                Log.w("StreamPlayer", String.format("streamStop command ignored. player: null isPlaying: [%s]", playing));
            }

        } catch (Exception ex) {
            Log.e("StreamPlayer", "There was a problem stopping the stream", ex);
        }

        return result;
    }

    public void release() {

        needsPrepare = true;
        retryCount = 0;

        if (player != null) {
            player.release();
            // The listener is removed after release, so state callbacks raised during release
            // still reach this player.
            player.removeListener(this);
            player = null;
        }
    }

    private void handleMetadata(String key, String value) {

        try {
            if ("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key)) {

                TrackInfo track = null;

                // The whole value must equal "UNKNOWN" in any letter case. A title that only
                // contains the word is still parsed. A null value throws, and the catch below logs
                // it.
                boolean isUnknown = value.toUpperCase().compareTo("UNKNOWN") == 0;

                if (!isUnknown && value.contains(" - ")) {

                    String[] splitStreamTitle = value.split(" - ");

                    // Index 0 is the artist and index 1 is the title. For example, "Band - Song"
                    // gives artist "Band" and title "Song", and "A - B - C" gives artist "A" and
                    // title "B", dropping "C".
                    track = new TrackInfo(splitStreamTitle[1], splitStreamTitle[0]);
                }

                if (track != null) {

                    Log.v("StreamPlayer", String.format("Meta information update - key: [%s] value: [%s]", key, value));

                    if (listener != null) {
                        listener.onMetadataChanged(track);
                    }
                }
            }
        } catch (Exception ex) {
            Log.i("StreamPlayer", "Update meta failed: " + ex.getMessage());
        }
    }

    private void preparePlayer(String url) {

        // The same address keeps the wrapper. A different address releases it, which also sets
        // needsPrepare and drops the old wrapper.
        if (player != null && !url.equals(playerUrl)) {
            // The wrapper plays the stream it was built for, so another one needs a new wrapper.
            release();
        }

        if (player == null) {
            player = new ExoPlayerWrapper(buildMediaSource(url));
            playerUrl = url;
            player.addListener(this);
            needsPrepare = true;
        }

        // After stop, the same address reuses the stopped wrapper. needsPrepare makes it prepare
        // and start again, and the flag is cleared first so a repeated call does not prepare
        // twice.
        if (needsPrepare) {
            needsPrepare = false;
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    private ExoPlayerWrapper.RendererBuilder buildMediaSource(String url) {

        String userAgent = Util.getUserAgent(appContext, "ExampleStreamPlayer");
        Uri uri = Uri.parse(url);

        // The IcyDataSource gets a MetadataForwarder, which is how stream metadata reaches
        // handleMetadata on this instance.
        return new UriRendererBuilder(userAgent, uri, new AdtsExtractor(),
                new IcyDataSource(userAgent, null, new MetadataForwarder()));
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {

        switch (state) {
            case ExoPlayer.STATE_IDLE:
                // Idle while playWhenReady is true is not reported. Only an idle state without a
                // request to play counts as stopped.
                if (!playWhenReady) {
                    playing = false;
                    retryCount = 0;
                    needsPrepare = true;
                    if (listener != null) {
                        listener.onPlaybackStopped();
                    }
                }
                break;
            case ExoPlayer.STATE_BUFFERING:
            case ExoPlayer.STATE_PREPARING:
                if (listener != null) {
                    listener.onBuffering();
                }
                break;
            case ExoPlayer.STATE_READY:
                // Ready without playWhenReady does not count as started, so playing and retryCount
                // stay unchanged.
                if (playWhenReady) {
                    playing = true;
                    retryCount = 0;
                    if (listener != null) {
                        listener.onPlaybackStarted();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(Exception e) {

        playing = false;
        needsPrepare = true;

        if (e instanceof ExoPlaybackException) {

            Log.w("StreamPlayer", "Exception in ExoPlayer. Check if we can retry");

            // Only this cause is retried. For example, with retryCount at 4 the fifth such error
            // skips the replay and goes to the listener.
            if (e.getCause() != null && e.getCause() instanceof IllegalStateException) {

                if (retryCount < 4) {
                    retryCount++;

                    Log.i("StreamPlayer", String.format(Locale.ENGLISH,
                            "Attempting to retry the playing of the stream after exception. retryCount=[%s]", retryCount));

                    // The playing flag was already cleared above, so play is not rejected as
                    // already playing. It still rechecks the network, and a retry that play
                    // refuses is reported like any other error.
                    if (play(currentUrl)) {
                        return;
                    }
                }
            } else {
                Log.w("StreamPlayer", "Unable to perform a retry as we do not handle the type of exception that was the cause.");
            }
        }

        if (listener != null) {
            listener.onError(e);
        }
    }


    /**
     * An inner class so the data source can reach handleMetadata on this player without the method
     * being made public.
     */
    private class MetadataForwarder implements MetadataListener {
        @Override
        public void onMetadata(String rawKey, String rawValue) {
            handleMetadata(rawKey, rawValue);
        }
    }
}
