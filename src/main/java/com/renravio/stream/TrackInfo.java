package com.renravio.stream;

/**
 * Simple, in-app representation of a track.
 */
public class TrackInfo {

	public final String artist;
	public final String title;

	/**
	 * The constructor takes the title first, then the artist. The fields are declared the other
	 * way round.
	 */
	public TrackInfo(String title, String artist) {
		this.title = title;
		this.artist = artist;
	}
}
