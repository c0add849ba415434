/*
 * Serializable pair of portrait and landscape image sets; the text form prints each side through
 * its own toString, or null when that side is unset.
 */
package com.miretix.soundbar.model.stream;

import java.io.Serializable;
import java.util.Locale;

public class Background implements Serializable {

    public Portrait port;
    public Landscape land;

    public Portrait getPort() {
        return port;
    }

    public void setPort(Portrait port) {
        this.port = port;
    }

    public Landscape getLand() {
        return land;
    }

    public void setLand(Landscape land) {
        this.land = land;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "port={ %s } land={ %s }",
                port,
                land
        );

    }
}
