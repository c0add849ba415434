/*
 * Looks up cover art for a track through the iTunes search API and returns its address as a
 * string. fetchArtworkUrl returns an empty string without any request when the title is blank or
 * contains "SAM EXAMPLE" in any letter case. Otherwise queryArtworkUrl sends the query built by
 * buildSearchQuery, reads the whole response body, and hands it to parseArtworkUrl. Every failure
 * also returns an empty string, so callers never get null.
 */
package com.renravio.stream;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calling out to the iTunes web api to find the artwork.
 */
public class ArtworkLookup {

    /**
     * The title is read before any other check, so a track with a null title throws
     * NullPointerException here rather than returning an empty string.
     */
    public static String fetchArtworkUrl(TrackInfo track) {

        // never process the excluded title
        if (track.title.toUpperCase().contains("SAM EXAMPLE")) {
            return "";
        }

        // never process if there is no track
        if (track.title.trim().compareTo("") == 0) {
            return "";
        }

        return queryArtworkUrl(track);
    }

    private static String queryArtworkUrl(TrackInfo track) {

        try {

            String requestUrl = "http://itunes.apple.com/search?" + buildSearchQuery(track);

            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();

            // HttpURLConnection throws IOException from getInputStream for status 400 and above,
            // so those errors reach the catch block and never the status check below.
            InputStream is = new BufferedInputStream(conn.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder httpOutput = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                httpOutput.append(line);
            }
            reader.close();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                return parseArtworkUrl(httpOutput.toString());
            } else {
                Log.e("Error", "Server returned code: " + responseCode);
            }

        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
        }

        // A status other than 200, or any exception during the request or parsing, ends up here,
        // so the caller gets an empty string.
        return "";
    }

    private static String buildSearchQuery(TrackInfo track) {

        // The one-argument encode turns spaces into '+'. For example, title "Song" and artist
        // "Band" give "term=Song+Band&media=music&limit=1". With limit=1 there is at most one
        // result to read.
        return "term=" + URLEncoder
                .encode(track.title + " " + track.artist) + "&media=music&limit=1";
    }

    private static String parseArtworkUrl(String httpOutput) throws JSONException {

        String url = "";
        // The body is parsed twice, once for the count and once for the result. A result without
        // "artworkUrl100" throws JSONException, which the caller turns into an empty string. The
        // replace changes every "100x100", so ".../100x100bb.jpg" becomes ".../1200x1200bb.jpg".
        if (new JSONObject(httpOutput).getInt("resultCount") > 0) {
            url = new JSONObject(httpOutput).getJSONArray("results").getJSONObject(0)
                    .getString("artworkUrl100").replace("100x100", "1200x1200");
        }

        return url;
    }
}
