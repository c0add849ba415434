/*
 * Caches RxJava observables in an LruCache keyed by response class, so repeated requests for one
 * type reuse one configured observable. fetch builds it with the given schedulers, optionally
 * shares it and stores it; get observes on the computation scheduler.
 */
package com.miretix.soundbar.cache;

import android.util.LruCache;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

@SuppressWarnings("unused")
public class LruResponseCache implements ResponseCache {

    private final LruCache<Class<?>, Observable<?>> cache;

    /** Creates a cache with a maximum size of 10 */
    public LruResponseCache() {
        // LruCache counts each entry as one by default, so at most ten response types are held.
        this(new LruCache<Class<?>, Observable<?>>(10));
    }

    /**
     * Creates a cache backed by the given instance
     *
     * @param cache the LruCache instance to use
     */
    public LruResponseCache(LruCache<Class<?>, Observable<?>> cache) {
        this.cache = cache;
    }

    @Override
    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    @Override
    public <T> Observable<T> get(Observable<T> observable, Class<T> responseClass, boolean publish, boolean useCache, Scheduler subscribeOn) {
        return fetch(observable, responseClass, publish, useCache, subscribeOn, Schedulers.computation());
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> fetch(Observable<T> observable, Class<T> responseClass, boolean publish, boolean useCache, Scheduler subscribeOn, Scheduler observeOn) {
        // On a hit the stored observable is returned as is, so later sources and schedulers for
        // that class are ignored until eviction or clear.
        Observable<T> cached = useCache ? (Observable<T>) cache.get(responseClass) : null;
        if (cached == null) {
            cached = observable.subscribeOn(subscribeOn).observeOn(observeOn);
            if (publish) {
                // share lets concurrent subscribers use one upstream subscription.
                cached = cached.share();
            }
            if (useCache) {
                cache.put(responseClass, cached);
            }
        }
        return cached;
    }
}
