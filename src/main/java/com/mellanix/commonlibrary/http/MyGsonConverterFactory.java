package com.mellanix.commonlibrary.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts response bodies from JSON using the given Gson instance.
 */
public class MyGsonConverterFactory extends Converter.Factory {
  /**
   * Create an instance using the given Gson instance for conversion.
   */
  public static MyGsonConverterFactory create(Gson gson) {
    // Fails at setup instead of on the first response.
    if (gson == null) {
      throw new NullPointerException("gson == null");
    }
    return new MyGsonConverterFactory(gson);
  }

  private final Gson gson;

  private MyGsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // One adapter per declared return type; every body then goes through
    // MyGsonResponseBodyConverter, which decrypts before parsing.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new MyGsonResponseBodyConverter<>(gson, adapter);
  }


}
