package com.renravio.stream.renderer;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSpec;
import com.renravio.stream.renderer.icy.protocol.IcyStreamHandler;
import com.renravio.stream.renderer.source.IcyDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class IcyStreamTest {

    private static final int META_INT = 7;
    private static final byte[] AUDIO = new byte[40];
    private static ServerSocket server;
    // The audio with a metadata block after every META_INT bytes: titles 0, 2 and 3, empty blocks 1 and 4.
    private static final ByteArrayOutputStream body = new ByteArrayOutputStream();

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) (i * 7);
            body.write(AUDIO[i]);
            if ((i + 1) % META_INT == 0) {
                int block = i / META_INT;
                byte[] text = block % 3 == 1 ? new byte[0]
                        : ("StreamTitle='Artist " + block + " - Title " + block + "';").getBytes(StandardCharsets.UTF_8);
                int length = (text.length + 15) / 16;
                body.write(length);
                body.write(Arrays.copyOf(text, length * 16));
            }
        }
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    StringBuilder request = new StringBuilder();
                    while (!request.toString().endsWith("\r\n\r\n")) {
                        request.append((char) in.read());
                    }
                    // Metadata only on request, ICY status line on the icy path.
                    boolean meta = request.toString().contains("Icy-MetaData: 1");
                    OutputStream out = socket.getOutputStream();
                    out.write(((request.toString().startsWith("GET /icy") ? "ICY 200 OK" : "HTTP/1.0 200 OK")
                            + "\r\nicy-name: Test FM\r\n" + (meta ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.write(meta ? body.toByteArray() : AUDIO);
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void icyHandlerReadsIcyStatusHeadersAndBody() throws Exception {
        URL url = new URL(null, "icy://127.0.0.1:" + server.getLocalPort() + "/icy", new IcyStreamHandler());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");

        assertEquals(200, connection.getResponseCode());
        assertEquals("Test FM", connection.getHeaderField("ICY-NAME"));
        assertEquals("7", connection.getHeaderField("icy-metaint"));
        assertArrayEquals(body.toByteArray(), connection.getInputStream().readAllBytes());
    }

    @Test
    public void dataSourceGivesAudioAloneAndTitlesInOrder() throws Exception {
        List<String> metadata = new ArrayList<>();
        IcyDataSource source = new IcyDataSource("test", null, (key, value) -> metadata.add(key + "=" + value));
        source.open(new DataSpec(Uri.parse("http://127.0.0.1:" + server.getLocalPort() + "/http")));

        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        byte[] buffer = new byte[16];
        int[] sizes = {3, 5, 11, 1, 9};
        for (int i = 0, read; (read = source.read(buffer, 2, sizes[i % sizes.length])) != -1; i++) {
            audio.write(buffer, 2, read);
        }
        source.close();

        assertArrayEquals(AUDIO, audio.toByteArray());
        assertEquals(Arrays.asList("icy-name=Test FM", "StreamTitle=Artist 0 - Title 0", "StreamTitle=Artist 2 - Title 2",
                "StreamTitle=Artist 3 - Title 3"), metadata);
    }
}
