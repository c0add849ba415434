// Stand-in: Google Analytics' HitBuilders under the name the code calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    /** The screen view hit builder. */
    public static class c_2 {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
