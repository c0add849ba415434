package com.miretix.soundbar.cache;

import c.b_2;
import c.e_2;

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
    public b_2<?> get(b_2<?> response, Class<?> responseType, boolean shareSubscription, boolean useCachedResponses, e_2 subscribeOn);

    /** Clear the cache */
    public void clear();
}
