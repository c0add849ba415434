package com.renravio.stream.listeners;

import com.renravio.stream.state.ConnectionState;

/**
 * Listener notified with a connection state
 */
public interface StateListener {

    /**
     * Receives the whole state object, not only a NetworkInfo.State value.
     */
    public void onStateChanged(ConnectionState state);

}
