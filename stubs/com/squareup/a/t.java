// Facade: Picasso under the name the code calls, handing on to com.squareup.picasso 2.5.2.
package com.squareup.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

public final class t {

    private static t singleton;

    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** The installed instance, or a default one made on first use. */
    public static synchronized t a(Context context) {
        if (singleton == null) {
            singleton = new a_2(context).a();
        }
        return singleton;
    }

    /** Installs the instance that a(Context) gives (each application start installs its own). */
    public static synchronized void a(t instance) {
        singleton = instance;
    }

    /** Shows where each image came from. */
    public void a(boolean enabled) {
        picasso.setIndicatorsEnabled(enabled);
    }

    public y a(Uri uri) {
        return new y(picasso.load(uri));
    }

    public y a(String path) {
        return new y(picasso.load(path));
    }

    public y a(int resourceId) {
        return new y(picasso.load(resourceId));
    }

    /** Where a bitmap was loaded from. */
    public enum d {
        MEMORY, DISK, NETWORK
    }

    public static final class a_2 {

        private final Picasso.Builder builder;

        public a_2(Context context) {
            builder = new Picasso.Builder(context);
        }

        public a_2 a(s downloader) {
            builder.downloader(downloader);
            return this;
        }

        public t a() {
            return new t(builder.build());
        }
    }
}
