/*
 * Turns an HTTP response body into a typed object. It reads the whole body as trimmed text and
 * tries AES decryption. It then keeps the span from the first '{' to the last '}' and parses that
 * span with the Gson adapter chosen for the target type.
 */
package com.mellanix.commonlibrary.http;

import com.mellanix.commonlibrary.utils.AesEcb;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义MyGsonResponseBodyConverter
 */
public class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String result = value.string().trim();
        try {
            // If decryption throws, the trimmed raw text is kept and parsed as it is.
            result = AesEcb.Decrypt(result, "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //截取{}里面的内容
        String response = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
        LogUtils.d("okhttp", "json=" + response);
        try {
            T read = adapter.fromJson(response);
            value.close();
            return read;
        }catch (Exception e){
            LogUtils.d("okhttp", "adapter.fromJson异常..."+e.getMessage());
            // A parse failure is logged and returns null rather than throwing, so the caller gets
            // a null body.
            return null;
        }

    }
}
