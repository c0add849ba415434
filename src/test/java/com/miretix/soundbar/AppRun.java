/*
 * Sets up one app run for Robolectric tests. It copies the sample data to a temp folder and tees
 * System.out into served, so tests can wait for the stub server's request lines. It also starts
 * the stub server and builds MainActivity from the launch intent. stop must run afterwards to end
 * the server and restore System.out.
 */
package com.miretix.soundbar;

import android.app.Application;

import com.renravio.stream.ServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Test helper: the stub server on the JVM's proxy port over a copy of the sample data (a test may
 * change the copy) with what it serves, the service host, and MainActivity opened as the launcher
 * opens it.
 */
public class AppRun {

    /** The lines the stub server printed for the requests it answered. */
    public final StringBuffer served = new StringBuffer();
    private final PrintStream out = System.out;
    public final File data;
    public final StubServer server;
    public final ServiceHost host = new ServiceHost();
    public ActivityController<MainActivity> controller;

    public AppRun() throws IOException {
        Path source = new File(System.getProperty("stub.data")).toPath();
        Path copy = Files.createTempDirectory("stub-data");
        // Files.walk lists a folder before its contents, so each folder is created before its
        // files are copied. The root maps to the copy itself, which already exists and is skipped.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(source.relativize(file).toString());
                if (!Files.exists(target)) {
                    Files.copy(file, target);
                }
            }
        }
        data = copy.toFile();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte is added as one char, so served matches ASCII output exactly.
                served.append((char) b);
                out.write(b);
            }
        }, true));
        // The app's HTTP traffic goes to the JVM's proxy port, so a stub server listening there
        // answers it.
        server = new StubServer(Integer.getInteger("http.proxyPort"), data);
    }

    public ActivityController<MainActivity> controller() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent so the activity starts as it would from the home screen; the
        // caller does the setup.
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return controller;
    }

    /** Opens the app and runs until the channel list shows or the time is up. */
    public MainActivity launch() {
        MainActivity activity = controller().setup().get();
        host.runUntil(() -> activity.streamAdapter.getItemCount() > 0, 5000);
        return activity;
    }

    public void stop() {
        server.stop();
        System.setOut(out);
    }
}
