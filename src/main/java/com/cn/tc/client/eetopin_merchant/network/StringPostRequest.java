/*
 * Volley POST request that sends a string map as a form body and hands the decoded response text
 * to a listener. Volley's default getBody encodes the map returned by getParams as
 * application/x-www-form-urlencoded in UTF-8. parseNetworkResponse then decodes the reply, and
 * deliverResponse forwards it.
 */
package com.cn.tc.client.eetopin_merchant.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST字符串请求
 * 通过getParams提交params参数
 */
public class StringPostRequest extends Request<String> {
    private Response.Listener<String> listener;
    private Map<String, String> params;

    @Override
    protected void deliverResponse(String response) {
        notifyListener(response);
    }

    public StringPostRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * If this returns null or an empty map, Volley's getBody sends no body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response Content-Type, and Volley assumes ISO-8859-1 when
            // none is given. An unsupported name falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * The listener is called without a null check, so it must be non-null; RequestUtils.post
     * supplies an anonymous one.
     */
    protected void notifyListener(String response) {
        listener.onResponse(response);
    }
}
