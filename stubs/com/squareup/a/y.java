// Facade: Picasso's RequestCreator under a name in the code's style, handing on to com.squareup.picasso.
package com.squareup.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public final class y {

    private final RequestCreator request;

    y(RequestCreator request) {
        this.request = request;
    }

    /** Placeholder. */
    public y a(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    /** Placeholder. */
    public y a(Drawable drawable) {
        request.placeholder(drawable);
        return this;
    }

    /** Error image. */
    public y b(int resourceId) {
        request.error(resourceId);
        return this;
    }

    /** No fade. */
    public y a() {
        request.noFade();
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }

    public void a(ac target) {
        request.into(target);
    }
}
