/*
 * Sets up process-wide services when the app starts. These are vector resource support for
 * AppCompat, Crashlytics, the network clients for streams, album art and ratings, and a shared
 * Picasso instance. Other code reaches the clients and the analytics tracker through the getters,
 * which return null until onCreate has run. Android runs Application.onCreate before any activity
 * or service is created.
 */
package com.miretix.soundbar;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.miretix.soundbar.network.AlbumArtClient;
import com.miretix.soundbar.network.LikeDislikeClient;
import com.miretix.soundbar.network.StreamApi;
import com.miretix.soundbar.network.StreamClient;
import com.miretix.soundbar.network.AlbumArtApi;
import com.miretix.soundbar.network.LikeDislikeApi;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

public class SoundBarApplication extends Application {

    private StreamApi streamRepository;
    private LikeDislikeApi likeDislikeRepository;
    private AlbumArtApi albumArtRepository;
    private boolean analyticsEnabled;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // initialize Crashlytics
        Fabric.with(this, new Crashlytics());
        // Nothing in this class sets the flag back to false, so isAnalyticsEnabled reports true
        // after onCreate.
        analyticsEnabled = true;

        streamRepository = new StreamClient();
        albumArtRepository = new AlbumArtClient();
        likeDislikeRepository = new LikeDislikeClient();
        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is passed as the downloader's disk cache size in bytes, so this code
        // puts no practical cap on that cache.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso singleton = builder.build();
        // The instance is configured before setSingletonInstance installs it.
        singleton.setIndicatorsEnabled(false);
        Picasso.setSingletonInstance(singleton);
    }

    public StreamApi getStreamRepository() {
        return streamRepository;
    }

    public AlbumArtApi getAlbumArtRepository() {
        return albumArtRepository;
    }

    public LikeDislikeApi getLikeDislikeRepository() {
        return likeDislikeRepository;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        // The tracker is created on the first call. The synchronized method keeps two threads from
        // each creating one.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
