/*
 * Parses JSON text into an instance of the given class, using a new Gson per call.
 */
package com.torritor.enjoy.util;

import com.google.gson.Gson;

public class GsonUtil {
    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
