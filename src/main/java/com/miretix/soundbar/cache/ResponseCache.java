package com.miretix.soundbar.cache;

import rx.Observable;
import rx.Scheduler;

/**
 * Defines a caching interface for responses to retrofit API's
 */
public interface ResponseCache {

    /**
     * Gets a cached or new observable
     *
     * @param response           the source observable
     * @param responseType       the type of response, commonly the class, used for identification
     * @param shareSubscription  indicates whether or not the subscription should be shared
     * @param useCachedResponses indicates whether or not the cached responses should be used
     * @param subscribeOn        scheduler to subscribe on
     * @return the cached or newly created observable
     */
    public <T> Observable<T> get(Observable<T> response, Class<T> responseType, boolean shareSubscription, boolean useCachedResponses, Scheduler subscribeOn);

    /** Clear the cache */
    public void clear();
}
