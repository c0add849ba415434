/*
 * Keeps one StreamPlayerService at a time in a ServiceController, made lazily by service().
 * deliver replays recorded start intents into it, and runUntil interleaves that with 50 ms looper
 * steps. controller, startId and last are shared by these methods and outlive single service
 * instances.
 */
package com.renravio.stream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test host: the part of Android that Robolectric leaves out for StreamPlayerService. One service
 * is made and its binder answers the app's binds; each start intent the app records goes to its
 * onStartCommand; once it stops itself it is destroyed, and the next start makes a new one.
 */
public class ServiceHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null between a self-stop and the next service() call; isRunning reports exactly that.
     */
    private ServiceController<StreamPlayerService> controller;
    /**
     * Counts across service instances and is never reset, so the first delivered intent gets 1.
     */
    private int startId;
    private Intent last;

    public ServiceHost() {
        // Created eagerly, so a bind made before any start intent already finds the binder.
        service();
    }

    public StreamPlayerService service() {
        if (controller == null) {
            controller = Robolectric.buildService(StreamPlayerService.class).create();
            Intent intent = new Intent(app, StreamPlayerService.class);
            // Any bind to this component name receives this instance's binder; a replacement
            // service registers its own.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, StreamPlayerService.class), controller.get().onBind(intent));
        }
        return controller.get();
    }

    /**
     * Hands every start intent recorded so far to the service. Robolectric records a bind as a
     * start too: the app binds with the intent it has just started, so that one is skipped.
     */
    public void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent == last) {
                continue;
            }
            last = intent;
            service().onStartCommand(intent, 0, ++startId);
            // After a self-stop the instance is destroyed and dropped; a later intent in this same
            // loop goes to a new service that service() creates.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                controller = null;
            }
        }
    }

    /**
     * Runs the main looper in 50 ms steps, with a short real pause for the background threads,
     * until the condition holds or the time is up; tells whether it held.
     */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        // Takes millis / 50 + 1 steps: 20000 gives 401 steps, which is 20 s of looper time and at
        // least about 4 s of real sleep.
        for (long t = 0; t <= millis; t += 50) {
            // Delivering on both sides of the looper step lets intents started by main-thread
            // callbacks reach the service within the same step.
            deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            deliver();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    public boolean isRunning() {
        return controller != null;
    }

    /**
     * Records the metadata the service's media session is given (MediaControllerCompat's stays
     * null under Robolectric): a proxy in front of the framework session's binder.
     */
    public AtomicReference<MediaMetadata> recordLockScreen() {
        // Fields are read by name, mediaSession in the service and mBinder in the framework
        // session, so renaming either one breaks this.
        MediaSessionCompat compat = ReflectionHelpers.getField(service(), "mediaSession");
        MediaSession session = (MediaSession) compat.getMediaSession();
        Object binder = ReflectionHelpers.getField(session, "mBinder");
        AtomicReference<MediaMetadata> last = new AtomicReference<>();
        // The proxy implements every interface of the binder's class and forwards each call
        // unchanged, noting the setMetadata argument first.
        ReflectionHelpers.setField(session, "mBinder", Proxy.newProxyInstance(binder.getClass().getClassLoader(),
                binder.getClass().getInterfaces(), (proxy, method, args) -> {
                    if (method.getName().equals("setMetadata")) {
                        last.set((MediaMetadata) args[0]);
                    }
                    return method.invoke(binder, args);
                }));
        return last;
    }
}
