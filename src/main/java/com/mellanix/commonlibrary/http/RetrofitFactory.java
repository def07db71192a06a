/*
 * Builds a Retrofit client for the mobile API. The constructor builds an OkHttpClient with URL,
 * response-code and logging interceptors, 30-second timeouts and no retry. It then wires Retrofit
 * to that client with the custom Gson converter and the RxJava2 call adapter. Each getInstance
 * call builds a fresh factory and client, and create turns a service interface into a proxy backed
 * by them.
 */
package com.mellanix.commonlibrary.http;

import com.mellanix.commonlibrary.http.interceptor.CodeInterceptor;
import com.mellanix.commonlibrary.http.interceptor.HttpLogger;
import com.mellanix.commonlibrary.http.interceptor.UrlInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory {

    private Retrofit mRetrofit;
    private final OkHttpClient.Builder builder;

    /**
     * 每次调用都创建新的实例
     *
     * @return
     */
    public static RetrofitFactory getInstance() {
        // The lock guards only the constructor call; each call returns a new object, so no
        // instance is ever shared.
        synchronized (RetrofitFactory.class) {
            return new RetrofitFactory();
        }
    }

    /**
     * 构造函数
     *
     * 构建OkHttpClient对象
     */
    private RetrofitFactory() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());

        // HttpLoggingInterceptor.Level.BODY 将请求信息和服务器响应信息全部打印到控制台
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder = new OkHttpClient.Builder();
        // Interceptors run in the order they are added. The request passes the URL interceptor
        // first and the logger last, and the response passes the logger first, then the code
        // check.
        builder.addInterceptor(new UrlInterceptor());
        builder.addInterceptor(new CodeInterceptor());

        builder.addInterceptor(logging);
        initTimeOut();
        // build() runs after initTimeOut, so the built client carries the timeout and retry
        // settings.
        initBuilder(builder.build());
    }

    private void initBuilder(OkHttpClient client) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new GsonTypeAdapterFactory())
                .create();

        mRetrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/mobileapi/")
                .addConverterFactory(MyGsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }


    /**
     * 设置请求超时时间
     */
    private void initTimeOut() {
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // 取消连接失败后的自动重连
        builder.retryOnConnectionFailure(false);
    }



    public <T> T create(final Class<T> service) {
        return mRetrofit.create(service);
    }

}
