/* Stand-in for the Tencent IM SDK (imsdk 3.x): result callback with a value, called on the main thread. */
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
	void onError(int code, String desc);

	void onSuccess(T t);
}
