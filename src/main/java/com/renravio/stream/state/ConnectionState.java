package com.renravio.stream.state;

import android.net.NetworkInfo;

/**
 * Network state
 */
public class ConnectionState {

    private NetworkInfo.State state;
    private boolean connected;
    private boolean connecting;


    /**
     * Both flags start false whatever state is passed; callers set them separately.
     */
    public ConnectionState(NetworkInfo.State state) {
        this.state = state;
        this.connected = false;
        this.connecting = false;
    }

    public NetworkInfo.State getState() {
        return state;
    }

    public boolean getConnected() {
        return connected;
    }

    /**
     * Passing null throws NullPointerException when unboxed.
     */
    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public boolean getConnecting() {
        return connecting;
    }

    public void setConnecting(Boolean connecting) {
        this.connecting = connecting;
    }
}
