/*
 * A single callback that takes each metadata item as a key and value pair of strings.
 */
package com.renravio.stream.renderer.icy.metadata.listener;

/**
 * Receives the ICY metadata of a stream: its icy-name and icy-description headers and the fields
 * of its in-band metadata blocks, such as StreamTitle.
 */
public interface MetadataListener {

    void onMetadata(String key, String value);
}
