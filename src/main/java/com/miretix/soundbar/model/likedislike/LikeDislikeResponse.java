/*
 * Empty Serializable type with no fields, so instances carry no data.
 */
package com.miretix.soundbar.model.likedislike;

import java.io.Serializable;

public class LikeDislikeResponse implements Serializable {
}
