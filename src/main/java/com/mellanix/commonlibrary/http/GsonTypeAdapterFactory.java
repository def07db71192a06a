package com.mellanix.commonlibrary.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 自定义类型适配器工厂，使用这种方式，就可以解决服务器接口字段被解析成null，导致程序出错问题：例如，
 * {result:null} 不管 result 是string，还是int 类型，服务器返回null 都会报错。
 * 这种方式，不用每个model 去处理这个问题。也就是不用在每个 get字段处，加判断。
 */

public class GsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> adapter = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                adapter.write(out, value);
            }

            public T read(JsonReader reader) throws IOException {
                try {
                   return adapter.read(reader);
                } catch (Throwable t){
                    consumeAll(reader);
                    return null;
                }
            }

            /**
             * 功能： 利用递归，把服务器返回的字段获取完，不然gson 会报io 错误
             * @param in
             * @throws IOException
             */
            private void consumeAll(JsonReader in) throws IOException {
                if (!in.hasNext()) {
                    return;
                }
                JsonToken token = in.peek();

                switch (token) {
                    case BEGIN_ARRAY:
                        in.beginArray();
                        consumeAll(in);
                        in.endArray();
                        break;
                    case END_ARRAY:
                        in.endArray();
                        break;
                    case BEGIN_OBJECT:
                        in.beginObject();
                        consumeAll(in);
                        in.endObject();
                        break;
                    case END_OBJECT:
                        in.endObject();
                        break;
                    case NAME:
                        in.nextName();
                        consumeAll(in);
                        break;
                    case NULL:
                        in.nextNull();
                        break;
                    case BOOLEAN:
                        in.nextBoolean();
                        break;
                    case NUMBER:
                        in.nextString();
                        break;
                    case STRING:
                        in.nextString();
                        break;
                }
            }
        };
    }
}
