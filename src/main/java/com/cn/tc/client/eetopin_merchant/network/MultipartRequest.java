/*
 * Volley POST request whose body MultipartHttpStack builds from a file map and a string map rather
 * than from getBody, and whose response is decoded to a String. parseNetworkResponse runs first,
 * then deliverResponse forwards the text to the listener if one was given.
 */
package com.cn.tc.client.eetopin_merchant.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件请求
 *
 */
public class MultipartRequest extends Request<String> implements MultipartParams
{

    private final Response.Listener<String> listener;

    /**
     * The constructor replaces these defaults with the caller's map references, so changes made to
     * those maps before sending show up in the upload.
     */
    private Map<String, File> fileParams = new HashMap<String, File>();

    private Map<String, String> stringParams = new HashMap<String, String>();

    @Override
    protected void deliverResponse(String response)
    {
        notifyListener(response);
    }

    public MultipartRequest(String url, Map<String, File> fileParams, Map<String, String> stringParams, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.fileParams = fileParams;
        this.stringParams = stringParams;
    }

    @Override
    public Map<String, File> getFileParams()
    {
        return fileParams;
    }

    @Override
    public Map<String, String> getStringParams()
    {
        return stringParams;
    }

    /**
     * Returning null stops createHttpRequest from adding its own Content-Type header, so the
     * multipart entity's type, which carries the boundary, is the one used.
     */
    @Override
    public String getBodyContentType()
    {
        return null;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        String parsed;
        try
        {
            // The charset comes from the response Content-Type. If that name is unsupported, the
            // platform default charset decodes the bytes instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        }
        catch (UnsupportedEncodingException e)
        {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void notifyListener(String response)
    {
        // A null listener is allowed, and the response is then dropped.
        if(listener!=null)
        {
            listener.onResponse(response);
        }
    }

}
