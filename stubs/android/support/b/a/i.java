// Facade: the support library's VectorDrawableCompat under the name the code calls.
package android.support.b.a;

import android.content.res.Resources;
import android.support.graphics.drawable.VectorDrawableCompat;

public final class i {

    public static VectorDrawableCompat a(Resources resources, int resourceId, Resources.Theme theme) {
        return VectorDrawableCompat.create(resources, resourceId, theme);
    }
}
