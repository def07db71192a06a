package com.mellanix.commonlibrary.http.interceptor;

import com.mellanix.commonlibrary.utils.AesEcb;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        // Only lines containing this marker are treated as encrypted; if decryption fails the line
        // is logged as it is.
        if (message.contains("YnC")) {
            try {
                message = AesEcb.Decrypt(message, "YOUR_AES_KEY_16B");
            } catch (Exception e) {
                LogUtils.e("okhttp", "解密.....异常..."+e.getMessage());

                e.printStackTrace();
            }
        }
        LogUtils.e("okhttp", CodeInterceptor.decode(message));
    }

}
