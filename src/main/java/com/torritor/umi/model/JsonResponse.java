/*
 * Turns a server JsonObject into success, error, errorDescription, total and typed data fields.
 * Every constructor first calls initSuccess, which sets the status and error fields from the
 * top-level "error" or "success" keys. It also builds a Gson whose Date adapter reads numbers as
 * epoch milliseconds. On failure the typed constructors read error text again. On success they
 * deserialize the "data" element with that Gson, and the Class overload accepts only a JSON object
 * there.
 */
package com.torritor.umi.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class JsonResponse<T> implements Serializable {
    private String error;
    private String errorDescription;
    private boolean success;
    private Long total;

    private T data;

    /**
     * A present "error" key takes priority over "success", so success becomes false even if
     * "success": true is also sent. With neither key, success keeps its default false and the
     * response counts as failed.
     */
    @NonNull
    private Gson initSuccess(JsonObject jsonObject) {
        JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                // A date value such as 1500000000000 becomes a Date that many milliseconds after
                // the epoch.
                return json == null ? null : new Date(json.getAsLong());
            }
        };

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, deser).create();

        if (jsonObject.get("error") != null) {
            setSuccess(false);
            setError(jsonObject.get("error").getAsString());
            if (jsonObject.get("error_description") != null) {
                setErrorDescription(jsonObject.get("error_description").getAsString());
            }
        } else if (jsonObject.get("success") != null) {
            setSuccess(jsonObject.get("success").getAsBoolean());
        }
        return gson;
    }

    /**
     * Fills only success, error and errorDescription; data and total stay null.
     */
    public JsonResponse(JsonObject jsonObject) {
        initSuccess(jsonObject);
    }


    public JsonResponse(JsonObject jsonObject, Type type) {
        Gson gson = initSuccess(jsonObject);

        // initSuccess already read "error_description" in snake case, and here camel-case
        // "errorDescription" is read as well. Whichever form the server sends ends up in
        // errorDescription, and the camel-case value wins if both appear.
        if (!isSuccess()) {
            JsonElement errorElement = jsonObject.get("error");
            if (errorElement != null) {
                setError(errorElement.getAsString());
            }
            JsonElement errorDescriptionElement = jsonObject.get("errorDescription");
            if (errorDescriptionElement != null) {
                setErrorDescription(errorDescriptionElement.getAsString());
            }
        } else {
            JsonElement attrsElement = jsonObject.get("data");
            if (attrsElement != null && !attrsElement.isJsonNull()) {

                // Taking a Type instead of a Class lets callers pass a generic type, such as a
                // list type token, so data can hold a collection. A JSON null under "data" leaves
                // data null.
                data = gson.fromJson(attrsElement, type);
            }

            // total is read only on the success path, and a missing key leaves it null.
            if (jsonObject.get("total") != null) {
                total = jsonObject.get("total").getAsLong();
            }
        }
    }

    /**
     * Unlike the Type overload, this constructor never reads "total".
     */
    public JsonResponse(JsonObject jsonObject, Class<T> dataClazz) {
        Gson gson = initSuccess(jsonObject);

        if (!isSuccess()) {
            JsonElement errorElement = jsonObject.get("error");
            if (errorElement != null) {
                setError(errorElement.getAsString());
            }
            JsonElement errorDescriptionElement = jsonObject.get("errorDescription");
            if (errorDescriptionElement != null) {
                setErrorDescription(errorDescriptionElement.getAsString());
            }
        } else {
            JsonElement attrsElement = jsonObject.get("data");
            if (attrsElement != null && !attrsElement.isJsonNull()) {
                // Arrays or primitives under "data" are only logged and leave data null; the Type
                // overload accepts those shapes.
                if (attrsElement.isJsonObject()) {

                    JsonObject attributes = attrsElement.getAsJsonObject();

                    data = gson.fromJson(attributes, dataClazz);
                } else {
                    Log.e("JsonResponse", "unsupport read data from type：" + dataClazz);
                }
            }
        }
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * True only when the error code is exactly "invalid_token"; JsonResponseCallback.onError uses
     * this to close screens.
     */
    public boolean isAccessTokenInvalid() {
        return error != null && error.equals("invalid_token");
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
