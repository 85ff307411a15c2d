/*
 * Wraps Gson's own adapter for a list type. Writing is passed to that adapter unchanged. Reading
 * checks the next token, and a JSON object is read with the element adapter and wrapped in a
 * one-item ArrayList.
 */
package com.torritor.umi.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * For a list field: reads a JSON array as usual, and a single JSON object as a list of one.
 */
public class AlwaysListTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> listAdapter = gson.getAdapter(type);
        // The type must be parameterized. Its first type argument, such as String in List<String>,
        // selects the element adapter.
        final TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(
                ((ParameterizedType) type.getType()).getActualTypeArguments()[0]));
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                listAdapter.write(out, value);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T read(JsonReader in) throws IOException {
                // Arrays, as well as null and any other token, go to the normal list adapter.
                if (in.peek() != JsonToken.BEGIN_OBJECT) {
                    return listAdapter.read(in);
                }
                ArrayList<Object> list = new ArrayList<>();
                list.add(elementAdapter.read(in));
                return (T) list;
            }
        };
    }
}
