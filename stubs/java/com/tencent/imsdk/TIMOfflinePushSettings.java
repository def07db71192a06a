/* Stand-in for the Tencent IM SDK (imsdk 3.x): account-wide offline push switch, kept by TIMManager. */
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
	boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
