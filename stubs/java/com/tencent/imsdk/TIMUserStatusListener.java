/* Stand-in for the Tencent IM SDK (imsdk 3.x): onForceOffline when the relay refuses the logged-in user (401/403 on fetch). */
package com.tencent.imsdk;

public interface TIMUserStatusListener {
	void onForceOffline();

	/**
	 * Never called by this stub; the real SDK calls it when the user sig expires.
	 */
	void onUserSigExpired();
}
