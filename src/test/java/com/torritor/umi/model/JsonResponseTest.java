/*
 * Pins down how JsonResponse reads a parsed Gson object, run under Robolectric with a plain
 * Application. An error key makes a response fail whatever success says. The type-token
 * constructor reads list data and the total, while the class constructor keeps data and total only
 * when data is an object. The camelCase error description wins over the snake_case one.
 */
package com.torritor.umi.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonResponseTest {

    /**
     * getAsJsonObject throws IllegalStateException if the text is not a JSON object.
     */
    private static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    @Test
    public void errorKeyWinsOverSuccess() {
        JsonResponse r = new JsonResponse(json("{\"success\":true,\"error\":\"invalid_token\",\"error_description\":\"expired\"}"));
        assertFalse(r.isSuccess());
        assertTrue(r.isAccessTokenInvalid());
        assertEquals("expired", r.getErrorDescription());
        // Without a success key the response counts as failed.
        assertFalse(new JsonResponse(json("{\"data\":{}}")).isSuccess());
    }

    @Test
    public void typeFormReadsListAndTotalClassFormReadsObjectOnly() {
        String list = "{\"success\":true,\"data\":[{\"a\":\"1\"},{\"a\":\"2\"}],\"total\":7}";
        JsonResponse<ArrayList<Map<String, String>>> typed = new JsonResponse<>(json(list),
                new TypeToken<ArrayList<Map<String, String>>>() {}.getType());
        assertEquals(2, typed.getData().size());
        assertEquals(Long.valueOf(7), typed.getTotal());

        JsonResponse<JsonObject> byClass = new JsonResponse<>(json(list), JsonObject.class);
        assertTrue(byClass.isSuccess());
        // Here data is an array, so the class form leaves data null, and total null as well even
        // though 7 is present, while success stays true.
        assertNull(byClass.getData());
        assertNull(byClass.getTotal());
        assertEquals("1", new JsonResponse<>(json("{\"success\":true,\"data\":{\"a\":\"1\"},\"total\":3}"), JsonObject.class)
                .getData().get("a").getAsString());
    }

    @Test
    public void camelCaseDescriptionOverridesOnFailure() {
        JsonResponse<JsonObject> r = new JsonResponse<>(json(
                "{\"error\":\"1005\",\"error_description\":\"a\",\"errorDescription\":\"b\"}"), JsonObject.class);
        assertEquals("1005", r.getError());
        // With both error_description "a" and errorDescription "b" present, the camelCase value is
        // reported.
        assertEquals("b", r.getErrorDescription());
    }
}
