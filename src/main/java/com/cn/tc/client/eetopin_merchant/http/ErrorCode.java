/*
 * Holds the numeric success code and fixed Chinese user-facing messages for failures: bad login,
 * network timeout, failed image upload, failed data request, server error, parsing error and no
 * network.
 */
package com.cn.tc.client.eetopin_merchant.http;

public class ErrorCode {
	public static final int ERROR_CODE_SUCCESS = 0;

	public static final String INVALID_USER_PSW = "用户名或者密码不正确";
	public static final String CONNECTION_TIMEOUT = "网络连接超时,请稍后重试";
	public static final String UPDATE_FAIL = "上传图片失败";//上传图片
	public static final String GET_DATA_FAIL = "请求数据失败,请重试！";
	public static final String SERVER_ERROR = "服务端异常";

	public static final String PARSE_DATA_ERROR = "数据解析异常";
	public static final String IS_NOT_NETWORK = "当前网络不可用,请检查网络";
}
