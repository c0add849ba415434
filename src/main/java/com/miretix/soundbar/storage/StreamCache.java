/*
 * Persists a StreamResponse or subclass as Gson JSON in an app-private file and reads it back into
 * a given class. The async variants run the blocking save or load on a new single-thread executor
 * and report through an optional callback.
 */
package com.miretix.soundbar.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.miretix.soundbar.model.stream.StreamResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public final class StreamCache {

    public static <T extends StreamResponse> void saveAsync(final Context context, final String filename, T object, final SaveCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                save(context, filename, object);
                // Callbacks run on the executor thread, not the caller's, so UI work in them must
                // be posted to the main thread.
                if (callback != null) {
                    callback.onSaved();
                }
            } catch (IOException ex) {
                if (callback != null) {
                    callback.onError(ex);
                }
            }
        });
        // Each call makes a fresh executor; shutdown lets the queued task finish and then ends its
        // thread.
        executor.shutdown();
    }

    public static <T extends StreamResponse> void save(final Context context, final String filename, T object) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name.
        final FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        // getBytes uses the platform default charset, the same one new String uses in load.
        outputStream.write(gson.toJson(object).getBytes());
        outputStream.close();
    }

    public static <T extends StreamResponse> void loadAsync(final Context context, final String filename, final Class<T> clazz, final LoadCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                T result = load(context, filename, clazz);
                if (callback != null) {
                    callback.onLoaded(result);
                }
            } catch (Exception ex) {
                if (callback != null) {
                    callback.onError(ex);
                }
            }
        });
        executor.shutdown();
    }

    public static <T extends StreamResponse> T load(final Context context, final String filename, final Class<T> clazz) throws IOException, ClassNotFoundException {
        final File file = context.getFileStreamPath(filename);
        // A missing file yields null rather than an exception, so onLoaded can receive null.
        if(file.exists()) {
            final FileInputStream inputStream = context.openFileInput(filename);
            final Gson gson = new Gson();
            final byte[] input = new byte[(int)file.length()];
            inputStream.read(input);
            inputStream.close();
            return gson.fromJson(new String(input), clazz);
        }
        return null;
    }

    public interface SaveCallback {
        void onSaved();
        void onError(Exception e);
    }

    public interface LoadCallback {
        <T extends StreamResponse> void onLoaded(T result);
        void onError(Exception e);
    }
}
