package com.miretix.soundbar.cache;

import android.util.LruCache;

import c.b_2;
import c.e_2;

@SuppressWarnings("unused")
public class LruResponseCache implements ResponseCache {

    private final LruCache<Class<?>, b_2<?>> cache;

    /** Creates a cache with a maximum size of 10 */
    public LruResponseCache() {
        this(new LruCache<Class<?>, b_2<?>>(10));
    }

    /**
     * Creates a cache backed by the given instance
     *
     * @param cache the LruCache instance to use
     */
    public LruResponseCache(LruCache<Class<?>, b_2<?>> cache) {
        this.cache = cache;
    }

    @Override
    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    @Override
    public b_2<?> get(b_2<?> observable, Class<?> responseClass, boolean publish, boolean useCache, e_2 subscribeOn) {
        return fetch(observable, responseClass, publish, useCache, subscribeOn, c.f.a_2.b());
    }

    public b_2<?> fetch(b_2<?> observable, Class<?> responseClass, boolean publish, boolean useCache, e_2 subscribeOn, e_2 observeOn) {
        b_2<?> cached = useCache ? cache.get(responseClass) : null;
        if (cached == null) {
            cached = observable.b(subscribeOn).a(observeOn);
            if (publish) {
                cached = cached.b();
            }
            if (useCache) {
                cache.put(responseClass, cached);
            }
        }
        return cached;
    }
}
