/*
 * Callback contract reporting a connection's state as a single integer status.
 */
package com.valberia.rt.code.callback;

public interface ConnectCallback {

    void onConnectStatus(int status);

}
