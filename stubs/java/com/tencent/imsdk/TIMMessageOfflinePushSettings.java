/* Stand-in for the Tencent IM SDK (imsdk 3.x): per-message push text/ext, kept on the message (the relay has no push). */
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
	String descr;
	boolean enabled;
	byte[] ext;

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setExt(byte[] ext) {
		this.ext = ext;
	}
}
