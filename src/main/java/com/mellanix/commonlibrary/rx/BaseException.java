package com.mellanix.commonlibrary.rx;

/**
 * A server answer whose error_code is not 0: status is that code, the message its error_msg.
 */
public class BaseException extends Exception {
	public int status;

	/**
	 * status is public and mutable; BaseSubscriber only reads the message.
	 */
	public BaseException(int status, String msg) {
		super(msg);
		this.status = status;
	}
}
