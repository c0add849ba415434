/*
 * Landscape-named variant of Densities that adds nothing of its own.
 */
package com.miretix.soundbar.model.stream;

public class Landscape extends Densities {
}
