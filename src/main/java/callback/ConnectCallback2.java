/*
 * Listener told of each connection status change as a bare int code.
 */
package callback;

public interface ConnectCallback2 {

	void onConnectStatus(int connectStatus);
}
