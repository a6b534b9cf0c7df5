/*
 * Both ValberiaSdk.connect and the link report every connection outcome through this one method.
 */
package com.valberia.sp.code.callback;

/**
 * Reports connection state as a raw int status (SdkConstants.CONNECT_*).
 */
public interface ConnectCallback {

    void onConnectStatus(int status);

}
