/*
 * Same per-density URL fields as Densities, under a portrait-named type.
 */
package com.miretix.soundbar.model.stream;

public class Portrait extends Densities {
}
