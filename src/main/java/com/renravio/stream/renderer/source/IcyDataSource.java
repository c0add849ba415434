/*
 * Opens a live audio URL, checks its status and content type, and strips in-band ICY metadata out
 * of the audio. open reads icy-metaint to learn how far apart the blocks are, and it reports the
 * name and description headers. read then counts audio bytes down to each block, and readMetadata
 * turns the block into key and value pairs for the listener before the audio resumes.
 */
package com.renravio.stream.renderer.source;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Predicate;
import com.renravio.stream.renderer.icy.metadata.listener.MetadataListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an ICY stream. It asks the server for in-band metadata, hands the icy-name and
 * icy-description headers and the fields of each metadata block to the MetadataListener, and
 * gives its reader the audio bytes alone.
 */
public class IcyDataSource implements DataSource {

    // key='value'; where the value may hold quotes, e.g. StreamTitle='Guns N' Roses - Patience';
    private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)'(?:;|$)");

    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final MetadataListener listener;

    private URLConnection connection;
    private InputStream input;
    /**
     * Audio bytes between two metadata blocks, from icy-metaint. 0 means the stream has none.
     */
    private int metaInt;
    /**
     * Audio bytes still to come before the next metadata block. It counts down from metaInt, and 0
     * makes the next read parse a block first.
     */
    private int audioBytesLeft;

    /**
     * @param contentTypePredicate - when not null, the response's content type must satisfy it
     */
    public IcyDataSource(String userAgent, Predicate<String> contentTypePredicate, MetadataListener listener) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // openConnection honours the JVM's proxy settings and the installed icy:// handler.
        connection = new URL(dataSpec.uri.toString()).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        // Asks the server to interleave metadata. A server that ignores this sends no icy-metaint,
        // so metaInt stays 0 and every byte passes through as audio.
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setRequestProperty("User-Agent", userAgent);

        if (connection instanceof HttpURLConnection) {
            int responseCode = ((HttpURLConnection) connection).getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                close();
                throw new IOException("Response code " + responseCode + " from " + dataSpec.uri);
            }
        }
        // A missing Content-Type gives null, and the predicate then has to judge null.
        String contentType = connection.getContentType();
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            close();
            throw new IOException("Invalid content type " + contentType + " from " + dataSpec.uri);
        }
        input = connection.getInputStream();

        String metaIntHeader = connection.getHeaderField("icy-metaint");
        // With "icy-metaint: 16000", one metadata block follows every 16000 audio bytes.
        metaInt = metaIntHeader != null ? Integer.parseInt(metaIntHeader.trim()) : 0;
        audioBytesLeft = metaInt;

        for (String key : new String[]{"icy-name", "icy-description"}) {
            String value = connection.getHeaderField(key);
            if (value != null) {
                listener.onMetadata(key, value);
            }
        }
        // A live stream: its length is unknown.
        return -1;
    }

    /**
     * Returns at most the audio bytes up to the next metadata block. The block is read and
     * parsed by the next call.
     */
    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (metaInt > 0 && audioBytesLeft == 0) {
            if (!readMetadata()) {
                return -1;
            }
            audioBytesLeft = metaInt;
        }

        // With metaInt 16000 and a request for 20000 bytes, at most 16000 come back. Once the
        // counter reaches 0, the next call parses the block and resets the counter. A read may
        // also return fewer bytes than allowed.
        int read = input.read(buffer, offset, metaInt > 0 ? Math.min(readLength, audioBytesLeft) : readLength);
        // Only bytes actually read count down; -1 at end of stream leaves the counter alone.
        if (read > 0 && metaInt > 0) {
            audioBytesLeft -= read;
        }
        return read;
    }

    /**
     * Reads one block: a length byte L, then 16 * L bytes of fields padded with NULs.
     *
     * @return false at the end of the stream
     */
    private boolean readMetadata() throws IOException {
        int length = input.read();
        if (length == -1) {
            return false;
        }
        // L ranges from 0 to 255, so a block holds 0 to 4080 bytes. An empty block reports nothing
        // and still counts as read.
        byte[] block = new byte[length * 16];
        // Loops because one read can return fewer bytes than asked. If the stream ends partway
        // through a block, false ends playback.
        for (int done = 0; done < block.length; ) {
            int read = input.read(block, done, block.length - done);
            if (read == -1) {
                return false;
            }
            done += read;
        }

        // trim drops the NUL padding.
        Matcher field = FIELD.matcher(new String(block, StandardCharsets.UTF_8).trim());
        // For StreamTitle='Band - Song';StreamUrl=''; the listener first gets StreamTitle with
        // "Band - Song", then StreamUrl with an empty value.
        while (field.find()) {
            listener.onMetadata(field.group(1), field.group(2));
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        try {
            if (input != null) {
                input.close();
            }
        } finally {
            // Runs even when closing the stream throws. Both fields are cleared, so a second close
            // does nothing.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            input = null;
            connection = null;
        }
    }
}
