package com.miretix.soundbar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.miretix.soundbar.model.likedislike.LastLikedDislikedSong;

/**
 * Keys are literal strings shared by the save and get methods; renaming one leaves values already
 * stored under the old key unread.
 */
public class PreferenceUtil {

    /**
     * Gets a instance of {@link SharedPreferences}.
     *
     * @param context The context to be used to get the preferences.
     * @return The default shared preferences, or null if the context is null.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Save the latest playing stream id.
     *
     * @param preferences The shared preferences to be used.
     * @param streamId    The stream id to be saved.
     */
    public static void saveLastStreamId(SharedPreferences preferences, int streamId) {
        // preferences must not be null; getPreferences returns null for a null context, so check
        // its result before calling this.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SHARED_PREFERENCES_LAST_STREAM_ID", streamId);
        // apply() writes to disk asynchronously; the new value is readable in memory at once but
        // may not be persisted yet.
        editor.apply();
    }


    /**
     * Save the latest update date for the stream data.
     *
     * @param preferences The shared preferences to be used.
     * @param updateDate  The date in milliseconds since January 1, 1970 the stream data was updated.
     */
    public static void saveStreamDataUpdateDate(SharedPreferences preferences, long updateDate) {
        // updateDate is epoch milliseconds, for example System.currentTimeMillis().
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("SHARED_PREFERENCES_STREAM_DATA_UPDATE_DATE", updateDate);
        editor.apply();
    }

    /**
     * Saves a song last liked or disliked by the user.
     *
     * @param context  The context to be used to get the preferences.
     * @param artist   The artist of the song.
     * @param songName The name of the song.
     * @param like     True if the song was liked; false if it was disliked.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveLastLikedDisliked(Context context, String artist, String songName, boolean like) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SHARED_PREFERENCES_LAST_SONG_LIKED_DISLIKED_ARTIST", artist);
        editor.putString("SHARED_PREFERENCES_LAST_SONG_LIKED_DISLIKED_SONG", songName);
        editor.putBoolean("SHARED_PREFERENCES_LAST_SONG_LIKED_OR_DISLIKED", like);
        // All three values go through one editor, so they are applied together rather than one key
        // at a time.
        editor.apply();
    }

    /**
     * Gets the last song liked or disliked by the user.
     *
     * @param context The context to be used to get the preferences.
     * @return The last song liked or disliked by the user. Can be null if no previous song has been saved.
     */
    public static LastLikedDislikedSong getLastLikedDisliked(Context context) {
        if (context == null) {
            return null;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        final String artist = preferences.getString("SHARED_PREFERENCES_LAST_SONG_LIKED_DISLIKED_ARTIST", null);
        final String songName = preferences.getString("SHARED_PREFERENCES_LAST_SONG_LIKED_DISLIKED_SONG", null);
        // Defaults to true (liked) when nothing was saved; it is returned only if an artist and a
        // song exist.
        final boolean like = preferences.getBoolean("SHARED_PREFERENCES_LAST_SONG_LIKED_OR_DISLIKED", true);

        // A missing or empty artist or song returns null rather than a partial record.
        if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(songName)) {
            return null;
        }

        return new LastLikedDislikedSong(artist, songName, like);
    }
}
