/*
 * Groups icon URLs per density with a background entry, and toString nests both descriptions in
 * braces.
 */
package com.miretix.soundbar.model.stream;

import java.io.Serializable;
import java.util.Locale;

public class Images implements Serializable {

    public Densities icons;
    public Background background;

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "icons={ %s } background={ %s }", icons, background);
    }
}
