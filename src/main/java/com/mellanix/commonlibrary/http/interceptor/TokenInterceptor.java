/*
 * Adds headers to each outgoing request based on the token saved in SharedPrefs. With a stored
 * token, every request gets the version header, and both User-Agent and HTTP_USER_AGENT are set to
 * android. Requests outside login and registration also carry Logistics-Token. With no stored
 * token, the request passes through unchanged.
 */
package com.mellanix.commonlibrary.http.interceptor;

import android.text.TextUtils;

import com.mellanix.commonlibrary.base.BaseApplication;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    /**
     * Sent as the version header on every request made while a token is stored.
     */
    private String version = "1000000";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = SharedPrefs.getInstance(BaseApplication.getApp()).getString("token", "");
        // The log records only whether a token exists, never its value.
        LogUtils.e("TokenInterceptor", "token = " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        String url = request.url().toString();
        if (!TextUtils.isEmpty(token)) {
            if (shouldToken(url)) {
                request = chain.request().newBuilder().
                        header("Logistics-Token", token).
                        header("version", version)
                        .removeHeader("User-Agent")
                        .header("User-Agent", "android")
                        .removeHeader("HTTP_USER_AGENT")
                        .header("HTTP_USER_AGENT", "android")
                        .build();
            } else {
                request = chain.request().newBuilder()
                        .header("version", version)
                        .removeHeader("User-Agent")
                        .header("User-Agent", "android")
                        .removeHeader("HTTP_USER_AGENT")
                        .header("HTTP_USER_AGENT", "android")
                        .build();
            }
        }
        return chain.proceed(request);
    }

    /**
     * Uses plain substring matching, so any URL containing login/in, register/config or
     * register/reg skips the token; for example, a path ending in login/index also matches.
     */
    private boolean shouldToken(String url) {
        //不需要token的接口
        return !url.contains("login/in") &&
                !url.contains("register/config") &&
                !url.contains("register/reg");
    }
}
