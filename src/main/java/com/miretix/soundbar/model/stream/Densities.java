/*
 * Serializable holder of one image URL per screen density, from ldpi to xxhdpi. Any of them may be
 * null, and toString then prints null inside its brackets.
 */
package com.miretix.soundbar.model.stream;

import java.io.Serializable;
import java.util.Locale;

/**
 * Image URLs, one for each density bucket.
 */
public class Densities implements Serializable {

    public String ldpi;
    public String mdpi;
    public String hdpi;
    public String xhdpi;
    public String xxhdpi;

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "ldpi=[%s] mdpi=[%s] hdpi=[%s] xhdpi=[%s] xxhdpi=[%s]",
                ldpi, mdpi, hdpi, xhdpi, xxhdpi);
    }
}
