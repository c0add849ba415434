/*
 * Serializable holder for an album-art lookup result: a result count plus a list of Result
 * entries, with getters, setters and an English-locale text form.
 */
package com.miretix.soundbar.model.albumArt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class AlbumArtResponse implements Serializable {

    public int resultCount;
    /**
     * Starts as an empty list, so a fresh instance formats without a null list; resultCount is
     * stored on its own and never checked against results.size().
     */
    public ArrayList<Result> results = new ArrayList<>();

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public ArrayList<Result> getResults() {
        return results;
    }

    public void setResults(ArrayList<Result> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "AlbumArtResponse={ resultCount=[%d] results=%s }",
                resultCount,
                results.toString()
        );

    }
}
