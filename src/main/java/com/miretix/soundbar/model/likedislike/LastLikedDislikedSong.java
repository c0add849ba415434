/*
 * Immutable record of a song's artist, its title and whether it was liked rather than disliked.
 * All three are set once in the constructor and only read afterwards.
 */
package com.miretix.soundbar.model.likedislike;

/**
 * The song last liked or disliked, as PreferenceUtil saves it.
 */
public class LastLikedDislikedSong {

    private final String artist;
    private final String title;
    private final boolean liked;

    public LastLikedDislikedSong(String artist, String title, boolean liked) {
        this.artist = artist;
        this.title = title;
        this.liked = liked;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLiked() {
        return liked;
    }
}
