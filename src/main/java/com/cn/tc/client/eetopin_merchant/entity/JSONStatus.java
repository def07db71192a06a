package com.cn.tc.client.eetopin_merchant.entity;

/**
 * The "status" part of a server answer: error_code 0 is success.
 */
public class JSONStatus {
	/**
	 * Starts at -1, not 0, so a status that was never set does not match 0.
	 */
	private int status_code = -1;
	private String error_msg;

	public int getStatus_code() {
		return status_code;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
}
