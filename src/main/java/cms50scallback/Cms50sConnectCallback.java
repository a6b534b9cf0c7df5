/*
 * Called through Cms50sSdk.report, and only while a connect callback is set.
 */
package cms50scallback;

/**
 * Connection status from Cms50sSdk: 6 connected, 8 disconnected, 2 connection failed.
 */
public interface Cms50sConnectCallback {
    void onConnectStatus(int status);
}
