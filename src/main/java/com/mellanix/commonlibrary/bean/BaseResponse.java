/*
 * Generic carrier for one server answer. BaseFunc passes bizobj on when error_code is 0 and turns
 * every other code into an error.
 */
package com.mellanix.commonlibrary.bean;

/**
 * The server's envelope {"status":{"error_code":..,"error_msg":..},"bizobj":..}, read by Gson.
 */
public class BaseResponse<T> {
	public StatusBean status;
	public T bizobj;

	public StatusBean getStatus() {
		return status;
	}

	public T getBizobj() {
		return bizobj;
	}

	public static class StatusBean {
		public int error_code;
		public String error_msg;

		public int getError_code() {
			return error_code;
		}

		public String getError_msg() {
			return error_msg;
		}
	}
}
