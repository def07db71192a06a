package com.mellanix.commonlibrary.exception;

import java.io.IOException;

/**
 * The server said the login is no longer valid (code from EventCode, message its error_msg).
 */
public class TokenInvalidException extends IOException {
	public final int code;

	/**
	 * An IOException, so it can be thrown inside an OkHttp interceptor and reach the subscriber as
	 * the request's error.
	 */
	public TokenInvalidException(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
