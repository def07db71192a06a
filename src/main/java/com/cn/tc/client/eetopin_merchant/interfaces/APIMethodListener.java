package com.cn.tc.client.eetopin_merchant.interfaces;

/**
 * Result of one group-chat API call (JYGroupAPIMethod): the raw body on status 0, the raw body (or
 * null) on another status, the error text on a transport failure.
 */
public interface APIMethodListener {
	void onSuccessful(String json);

	/**
	 * json may be null.
	 */
	void onFail(String json);

	void onError(String error);
}
