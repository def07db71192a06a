package com.mellanix.commonlibrary.base;

/**
 * What every MVP screen offers its presenter: a place to report a failed request.
 */
public interface BaseView {
	/**
	 * BaseMvpActivity shows nothing for null or empty text.
	 */
	void onError(String msg);
}
