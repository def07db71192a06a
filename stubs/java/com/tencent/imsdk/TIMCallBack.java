/* Stand-in for the Tencent IM SDK (imsdk 3.x): result callback, called on the main thread. */
package com.tencent.imsdk;

public interface TIMCallBack {
	void onError(int code, String desc);

	void onSuccess();
}
