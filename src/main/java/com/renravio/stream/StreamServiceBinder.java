package com.renravio.stream;

import android.content.Context;

/**
 * Define the interface required for clients
 * to implement when defining the service binding
 */
public interface StreamServiceBinder {

    /**
     * Return a stream service for binding
     * to obtain the background service
     * @param context - the context to bind to
     * @return the StreamPlayerService instance
     */
    StreamPlayerService bindService(Context context);

    /**
     * Remove the specified listener from observing stream service events
     * @param listener - the listener implementation to be removed from
     *                 the observers set.
     */
    void removeListener(StreamServiceListener listener);

    /**
     * Add the specified listener to the observers list
     *
     * @param listener - the listener implementation to be added to
     *                 the observers set.
     */
    void addListener(StreamServiceListener listener);
}
