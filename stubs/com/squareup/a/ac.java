// Facade: Picasso's Target under the name the code calls; Picasso holds it as its own target.
package com.squareup.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class ac implements Target {

    public abstract void a(Bitmap bitmap, t.d from);

    /** Failed. */
    public abstract void b(Drawable errorDrawable);

    /** About to load. */
    public abstract void a(Drawable placeholder);

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        a(bitmap, t.d.valueOf(from.name()));
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        b(errorDrawable);
    }

    @Override
    public final void onPrepareLoad(Drawable placeholder) {
        a(placeholder);
    }
}
