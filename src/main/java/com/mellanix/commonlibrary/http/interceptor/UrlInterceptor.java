package com.mellanix.commonlibrary.http.interceptor;

import com.cn.tc.client.eetopin_merchant.utils.AppConstants;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each Retrofit request to the app's current API base URL (AppConstants.apiBaseUrl):
 * the hard-coded base of RetrofitFactory is replaced, the path after it is kept.
 */
public class UrlInterceptor implements Interceptor {
	// the base URL RetrofitFactory builds Retrofit with
	private static final String RETROFIT_BASE_URL = "https://api.example/mobileapi/";

	@Override
	public Response intercept(Chain chain) throws IOException {
		// Only URLs under RETROFIT_BASE_URL are rewritten. Any other absolute URL passes through
		// unchanged.
		Request request = chain.request();
		String url = request.url().toString();
		if (url.startsWith(RETROFIT_BASE_URL)) {
			// Plain concatenation: RETROFIT_BASE_URL + "shop/login/in" becomes apiBaseUrl +
			// "shop/login/in", so apiBaseUrl must end with "/". Query strings survive because they
			// are part of the kept tail.
			HttpUrl target = HttpUrl.parse(AppConstants.apiBaseUrl + url.substring(RETROFIT_BASE_URL.length()));
			// HttpUrl.parse gives null when apiBaseUrl is unset or malformed. The IOException
			// makes that a failed request instead of a crash.
			if (target == null) {
				throw new IOException("API base URL not set: " + AppConstants.apiBaseUrl);
			}
			request = request.newBuilder().url(target).build();
		}
		return chain.proceed(request);
	}
}
