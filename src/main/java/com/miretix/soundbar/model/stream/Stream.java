/*
 * Serializable description of one stream: ids, a display order, high and low stream URLs, a
 * description, colour strings, an explicit flag and a nested Images object. Streams sort by their
 * order field through compareTo, so sorting a list arranges it by ascending order. The two
 * ByDensity methods map a density bucket string, such as those UiUtil.getDensityBucket returns, to
 * the matching URL inside images. xxxhdpi shares the xxhdpi URL and any unrecognised bucket falls
 * back to ldpi.
 */
package com.miretix.soundbar.model.stream;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings("all")
public class Stream implements Serializable, Comparable<Stream> {

    public int id;
    public String name;
    /**
     * Sole sort key used by compareTo; id and name play no part in ordering.
     */
    public int order;
    public String title;
    public String stream_url_high;
    public String stream_url_low;
    public String stream_description;
    public String button_color;
    public String background_color;
    public String gradient_overlay_start_color;
    public String gradient_overlay_end_color;
    public boolean explicit;

    /**
     * Both ByDensity methods read straight through this object into its icons or background sets,
     * so it and those nested sets must be filled in before either method is called.
     */
    public Images images;

    public boolean isExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStream_url_high() {
        return stream_url_high;
    }

    public void setStream_url_high(String stream_url_high) {
        this.stream_url_high = stream_url_high;
    }

    public String getStream_url_low() {
        return stream_url_low;
    }

    public void setStream_url_low(String stream_url_low) {
        this.stream_url_low = stream_url_low;
    }

    public String getStream_description() {
        return stream_description;
    }

    public void setStream_description(String stream_description) {
        this.stream_description = stream_description;
    }

    public String getButton_color() {
        return button_color;
    }

    public void setButton_color(String button_color) {
        this.button_color = button_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getGradient_overlay_start_color() {
        return gradient_overlay_start_color;
    }

    public void setGradient_overlay_start_color(String gradient_overlay_start_color) {
        this.gradient_overlay_start_color = gradient_overlay_start_color;
    }

    public String getGradient_overlay_end_color() {
        return gradient_overlay_end_color;
    }

    public void setGradient_overlay_end_color(String gradient_overlay_end_color) {
        this.gradient_overlay_end_color = gradient_overlay_end_color;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    @Override
    public int compareTo(Stream stream) {
        // Using < and == instead of subtracting keeps large opposite-sign order values from
        // overflowing into the wrong sign.
        return (order < stream.order) ? -1 : ((order == stream.order) ? 0 : 1);
    }

    @Override
    public String toString() {
        // images is formatted with %s, so its own toString supplies that part and an unset images
        // prints as null.
        return String.format(Locale.ENGLISH, "Stream: { id=[%d] name=[%s] order=[%d] title=[%s] stream_url_high=[%s] stream_url_low=[%s] "
                        + "stream_description=[%s] button_color=[%s] background_color=[%s] gradient_overlay_start_color=[%s] "
                        + "gradient_overlay_end_color=[%s] explicit=[%s] images={ %s }",
                id,
                name,
                order,
                title,
                stream_url_high,
                stream_url_low,
                stream_description,
                button_color,
                background_color,
                gradient_overlay_start_color,
                gradient_overlay_end_color,
                explicit,
                images
        );
    }

    public String getIconImageUrlByDensity(String densityBucket) {
        // Switching on a null bucket throws NullPointerException; any other string not listed
        // reaches the default case.
        switch (densityBucket) {
            case "ldpi":
                return images.icons.ldpi;
            case "mdpi":
                return images.icons.mdpi;
            case "hdpi":
                return images.icons.hdpi;
            case "xhdpi":
                return images.icons.xhdpi;
            case "xxhdpi":
            // No separate xxxhdpi icon is read, so the densest screens fall through to the xxhdpi
            // URL.
            case "xxxhdpi":
                return images.icons.xxhdpi;
            // Unrecognised buckets get the smallest, ldpi, icon.
            default:
                return images.icons.ldpi;
        }
    }

    /**
     * Uses the same bucket mapping as getIconImageUrlByDensity, but each case then picks the
     * portrait or landscape set of images.background; for example "xxxhdpi" with Portrait returns
     * the portrait xxhdpi URL.
     */
    public String getBackgroundImageUrlByDensity(String densityBucket, Orientation orientation) {
        switch (densityBucket) {
            case "ldpi":
                // Only Portrait is tested, so Landscape and a null orientation both select the
                // landscape set.
                return orientation == Orientation.Portrait ? images.background.port.ldpi : images.background.land.ldpi;
            case "mdpi":
                return orientation == Orientation.Portrait ? images.background.port.mdpi : images.background.land.mdpi;
            case "hdpi":
                return orientation == Orientation.Portrait ? images.background.port.hdpi : images.background.land.hdpi;
            case "xhdpi":
                return orientation == Orientation.Portrait ? images.background.port.xhdpi : images.background.land.xhdpi;
            case "xxhdpi":
            case "xxxhdpi":
                return orientation == Orientation.Portrait ? images.background.port.xxhdpi : images.background.land.xxhdpi;
            default:
                return orientation == Orientation.Portrait ? images.background.port.ldpi : images.background.land.ldpi;
        }
    }

    /**
     * Chooses which background set getBackgroundImageUrlByDensity reads from.
     */
    public enum Orientation {
        Portrait, Landscape;
    }
}
