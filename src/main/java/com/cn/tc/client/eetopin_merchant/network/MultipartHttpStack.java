/*
 * Sends Volley requests through Apache HttpClient. Requests that implement MultipartParams get a
 * multipart form body, and every other request is passed to HttpClientStack unchanged.
 * performRequest picks the path. executeMultipart builds the HttpUriRequest with
 * createHttpRequest, copies both header maps onto it, applies the socket timeout and runs it on a
 * fresh DefaultHttpClient. For POST and PUT, createHttpRequest calls addMultipartBody, which turns
 * the request's file map and string map into the parts of one entity. No per-request state is kept
 * in fields, so calls do not depend on each other.
 */
package com.cn.tc.client.eetopin_merchant.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class MultipartHttpStack extends HttpClientStack
{
    private static final String TAG = "c";

    public MultipartHttpStack()
    {
        super(new DefaultHttpClient());
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError
    {
        // The superclass builds bodies from getBody. Only requests that carry file and string maps
        // go through executeMultipart, which builds the body from those maps instead.
        if( !(request instanceof MultipartParams) )
        {
            return super.performRequest(request, additionalHeaders);
        }
        return executeMultipart(request, additionalHeaders);
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers)
    {
        for (String key : headers.keySet())
        {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    public HttpResponse executeMultipart(Request<?> request, Map<String, String> map) throws IOException, AuthFailureError
    {
        HttpUriRequest httpRequest = createHttpRequest(request, map);
        // The extra headers go on first and the request's own headers second. setHeader replaces
        // any header with the same name, so on a clash the request's value wins.
        addHeaders(httpRequest, map);
        addHeaders(httpRequest, request.getHeaders());

        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // Apply the request's socket timeout unless it is -1.
        if(timeoutMs != -1)
        {
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        }
        // A new client is built for each call from this request's params, so the timeout set above
        // applies only to this call. The client given to the superclass is not used on this path.
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpRequest);
    }

    /**
     * Maps the Volley method code to an HttpClient request, and any code other than the five
     * handled here throws IllegalStateException. Example: DEPRECATED_GET_OR_POST with a null body
     * yields a plain HttpGet, while with a body it yields an HttpPost carrying those raw bytes.
     */
    static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError
    {
        switch (request.getMethod())
        {
        case Request.Method.DEPRECATED_GET_OR_POST:
            // Ensure backwards compatibility.
            byte[] postBody = request.getBody();
            if(postBody != null)
            {
                HttpPost postRequest = new HttpPost(request.getUrl());
                if(request.getBodyContentType() != null)
                {
                    postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                }
                HttpEntity entity = new ByteArrayEntity(postBody);
                postRequest.setEntity(entity);
                return postRequest;
            }
            else
            {
                return new HttpGet(request.getUrl());
            }
        case Request.Method.GET:
            return new HttpGet(request.getUrl());
        case Request.Method.DELETE:
            return new HttpDelete(request.getUrl());
        case Request.Method.POST:
            // POST and PUT add Content-Type only when getBodyContentType is non-null.
            // MultipartRequest returns null, which leaves the type to the multipart entity that
            // addMultipartBody sets.
            HttpPost postRequest = new HttpPost(request.getUrl());
            if(request.getBodyContentType() != null)
            {
                postRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
            }
            addMultipartBody(postRequest, request);
            return postRequest;
        case Request.Method.PUT:
            HttpPut putRequest = new HttpPut(request.getUrl());
            if(request.getBodyContentType() != null)
            {
                putRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
            }
            addMultipartBody(putRequest, request);
            return putRequest;
        default:
            throw new IllegalStateException("Unknown request method.");
        }
    }

    /**
     * Builds one multipart entity from the request's maps in browser-compatible mode: file parts
     * first, then string parts, each in its map's iteration order. A request that is not
     * MultipartParams gets no entity. Both maps must be non-null, and an empty map simply adds no
     * parts.
     */
    @SuppressWarnings("deprecation")
    private static void addMultipartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError
    {
        if( !(request instanceof MultipartParams) )
            return;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        MultipartParams multRequest = (MultipartParams) request;
        // 处理文件的form表单
        Map<String, File> fileParams = multRequest.getFileParams();
        for (Entry<String, File> entry : fileParams.entrySet())
        {
            // Each file becomes a FileBody under its map key, and its bytes are read when the
            // entity is written, not here.
            FileBody fileBody = new FileBody(entry.getValue());
            builder.addPart(entry.getKey(), fileBody);
        }

        // 处理字符串的form表单
        ContentType contentType = ContentType.create(HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8);
        Map<String, String> stringParams = multRequest.getStringParams();
        for (Entry<String, String> entry : stringParams.entrySet())
        {
            // A failure on one text field is printed and skipped, so the other fields and the
            // files are still sent.
            try
            {
                // Every text part is sent as text/plain in UTF-8, so non-ASCII values such as
                // Chinese text keep their characters.
                StringBody sb = new StringBody(entry.getValue(), contentType);
                builder.addPart(entry.getKey(), sb);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // 构造最终请求的实体
        HttpEntity entity = builder.build();
        httpRequest.setEntity(entity);
    }

}
