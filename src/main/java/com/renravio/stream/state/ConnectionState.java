/*
 * Wraps one NetworkInfo.State, fixed at construction, with handled and dispatched flags that start
 * false and change only through the setters.
 */
package com.renravio.stream.state;

import android.net.NetworkInfo;

/**
 * Network state
 */
public class ConnectionState {

    private NetworkInfo.State state;
    private boolean handled;
    private boolean dispatched;


    public ConnectionState(NetworkInfo.State state) {
        this.state = state;
        this.handled = false;
        this.dispatched = false;
    }

    public NetworkInfo.State getState() {
        return state;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException;
     * setDispatched behaves the same.
     */
    public void setHandled(Boolean handled) {
        this.handled = handled;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    public void setDispatched(Boolean dispatched) {
        this.dispatched = dispatched;
    }
}
