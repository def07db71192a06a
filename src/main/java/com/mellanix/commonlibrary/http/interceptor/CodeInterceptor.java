package com.mellanix.commonlibrary.http.interceptor;

import android.text.TextUtils;

import com.mellanix.commonlibrary.bean.BaseResponse;
import com.mellanix.commonlibrary.event.EventCode;
import com.mellanix.commonlibrary.exception.TokenInvalidException;
import com.mellanix.commonlibrary.utils.AesEcb;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class CodeInterceptor implements Interceptor{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
            //获取body
            ResponseBody responseBody = response.body();

            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes loads the whole body into the source's buffer, and
            // reading a clone of it leaves the body intact for later stages.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            // 复制一份缓冲区，读取时不消耗原始响应体
            Buffer bufferClone = buffer.clone();
            // 读取编码
            Charset charset = UTF8;

        /**
         * 这个MediaType类包括字符集
         */
            MediaType contentType = responseBody.contentType();

            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            String bodyString = bufferClone.readString(charset);
            bodyString = bodyString.trim();

            try {
                // If decryption or the cut throws, the catch below logs it, and bodyString keeps
                // its last assigned value, which is still parsed.
                bodyString = AesEcb.Decrypt(bodyString, "YOUR_AES_KEY_16B");
                //截取{}里面的内容
                if (!TextUtils.isEmpty(bodyString)) {
                    bodyString = bodyString.substring(bodyString.indexOf("{"), bodyString.lastIndexOf("}") + 1);
                    LogUtils.e("okhttp", "bodyString = " + decode(bodyString));
                }
            } catch (Exception e) {
                LogUtils.e("okhttp", "bodyString == null "+e.getMessage());

                e.printStackTrace();
            }

                try {
                    Gson gson = new Gson();

                    BaseResponse baseResponse = gson.fromJson(bodyString, BaseResponse.class);
                    if (baseResponse == null) {
                        LogUtils.e("okhttp", "baseResponse == null");
                        // The original body can still be read here because only the clone was
                        // consumed; this RuntimeException is caught by the generic handler below
                        // and only logged.
                        throw new RuntimeException("解析错误： "+ response.body().string());
                    } else {
                        int errorCode = baseResponse.getStatus().getError_code();
                        if (errorCode == EventCode.TOKEN_LOGIN){
                            throw new TokenInvalidException(errorCode, baseResponse.getStatus().getError_msg());
                        }
                        if (errorCode == EventCode.USER_DELETE){
                            throw new TokenInvalidException(errorCode, baseResponse.getStatus().getError_msg());
                        }
                        // Together with the two checks above, codes 2018, 2019, 2020, 2022 and
                        // 9005 abort the call; any other code, including 0, lets the response
                        // through.
                        switch (errorCode) {
                            case EventCode.TOKEN_EXPIRE:
                                throw new TokenInvalidException(errorCode, baseResponse.getStatus().getError_msg());
                            case EventCode.TOKEN_FAIL:
                                throw new TokenInvalidException(errorCode, baseResponse.getStatus().getError_msg());
                            case EventCode.TOKEN_PWD:
                                throw new TokenInvalidException(errorCode, baseResponse.getStatus().getError_msg());
                        }
                    }

                } catch (TokenInvalidException e) {
                    // Rethrown so that the generic catch below does not swallow token errors.
                    throw e;
                } catch (Exception e) {
                    LogUtils.e("okhttp", "baseResponse Exception "+e.getMessage());
                }

        return response;
    }
public static String decode(String s) {
    if(s == null) {
        return null;
    }
    int length=s.length();
    StringBuffer sb=new StringBuffer();
    for(int i=0;i<length;i++) {
        char c=s.charAt(i);
        if(c=='\\') {
            if(i<length-5&&(s.charAt(i+1)=='u'||s.charAt(i+1)=='U')) {
                String substring = s.substring(i + 2, i + 6);
                try {
                    int parseInt = Integer.parseInt(substring, 16);
                    sb.append((char) parseInt);
                    i+=5;
                }catch (NumberFormatException e) {
                    sb.append(s.charAt(i));
                }
            }else {
                sb.append(s.charAt(i));
            }
        }else {
            sb.append(s.charAt(i));
        }
    }
    return sb.toString();
}
}
