/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): connection changes, on the main thread: 1 connected, -1 not connected, -3 the relay refused the token. */
package cn.wildfirechat.remote;

public interface OnConnectionStatusChangeListener {
	void onConnectionStatusChange(int status);
}
