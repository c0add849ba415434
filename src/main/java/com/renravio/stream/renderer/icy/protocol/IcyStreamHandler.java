package com.renravio.stream.renderer.icy.protocol;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * URL handler for icy:// URLs. Its connection asks the same host, port and path and accepts the
 * "ICY 200 OK" status line of ICY servers as well as HTTP/1.x ones.
 */
public class IcyStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new IcyConnection(url);
    }

    private static class IcyConnection extends HttpURLConnection {

        // The status line is kept under the null key, as HttpURLConnection does.
        private final Map<String, List<String>> headers = new LinkedHashMap<>();
        private Socket socket;
        private InputStream input;

        IcyConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            // Connecting twice does nothing, because connected turns true only after the headers
            // have been read in full.
            if (connected) {
                return;
            }
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            StringBuilder request = new StringBuilder(String.format("%s %s HTTP/1.0\r\nHost: %s:%d\r\n",
                    method, url.getFile().isEmpty() ? "/" : url.getFile(), url.getHost(), port));
            for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
                for (String value : property.getValue()) {
                    request.append(property.getKey()).append(": ").append(value).append("\r\n");
                }
            }
            request.append("\r\n");

            socket = new Socket();
            // With a timeout of 0, the connect and the later reads wait without limit.
            socket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
            socket.setSoTimeout(getReadTimeout());
            socket.getOutputStream().write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            // This buffered stream is also the one returned as the body, so any bytes it read
            // ahead past the headers are not lost.
            input = new BufferedInputStream(socket.getInputStream());

            String statusLine = readLine();
            String[] status = statusLine.split(" ", 3);
            // Splitting with a limit of 3 keeps spaces in the message: "ICY 200 OK" gives code 200
            // and message "OK", and "HTTP/1.1 404 Not Found" gives "Not Found". The socket is
            // closed before the throw.
            if (status.length < 2 || !("ICY".equals(status[0]) || status[0].startsWith("HTTP/1."))) {
                disconnect();
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            responseCode = Integer.parseInt(status[1]);
            responseMessage = status.length > 2 ? status[2] : "";
            headers.put(null, Collections.singletonList(statusLine));

            // Headers end at the first empty line. readLine also returns an empty string at end of
            // stream, so a truncated header block ends the loop instead of failing. Lines with no
            // colon, or with the colon first, are skipped, and a repeated name keeps all its
            // values in order.
            for (String line = readLine(); !line.isEmpty(); line = readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.computeIfAbsent(line.substring(0, colon).trim(), key -> new ArrayList<>())
                            .add(line.substring(colon + 1).trim());
                }
            }
            connected = true;
        }

        private String readLine() throws IOException {
            StringBuilder line = new StringBuilder();
            // Each byte becomes one char, so header bytes are decoded as ISO-8859-1, and CR bytes
            // are dropped wherever they appear.
            for (int c = input.read(); c != -1 && c != '\n'; c = input.read()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public String getHeaderField(String name) {
            String value = null;
            for (Map.Entry<String, List<String>> header : getHeaderFields().entrySet()) {
                if (header.getKey() != null && header.getKey().equalsIgnoreCase(name)) {
                    // Names match without regard to case, and a repeated header yields its last
                    // value. If connecting fails, the map is empty and null comes back.
                    value = header.getValue().get(header.getValue().size() - 1);
                }
            }
            return value;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                connect();
            } catch (IOException e) {
                return Collections.emptyMap();
            }
            return Collections.unmodifiableMap(headers);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return input;
        }

        @Override
        public void disconnect() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public boolean usingProxy() {
            // The socket goes straight to the URL's host, with no proxy in between.
            return false;
        }
    }
}
