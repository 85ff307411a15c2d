package com.torritor.umi;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torritor.umi.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.Server;

import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric: the backend stand-in in-process, the proxy setting pointing at it, real tabs. */
public final class Host {
    public static Server server;

    public static Server server() throws IOException {
        if (server == null) {
            server = new Server(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** A request to the backend as any client on this machine sends it (through the proxy setting). */
    public static JsonObject call(String method, String path, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8011/umiclient/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
    }

    /** Registers a phone number on the server as RegisterActivity and SetPwdActivity do; returns the reply's data. */
    public static JsonObject register(String phone, String password) throws IOException {
        call("GET", "sms/sendSmsValidationCode?dialingCode=86&phoneNumber=" + phone, null, null);
        return call("POST", "users/register", null, "dialingCode=86&username=" + phone + "&password=" + password
                + "&validationCode=" + server().smsCode(phone)).getAsJsonObject("data");
    }

    /** Keeps the token and the user as the app does after registering or logging in. */
    public static void signIn(JsonObject data) {
        MyApplication.getSharedUserInfo().edit()
                .putString("access_token", data.getAsJsonObject("token").get("access_token").getAsString()).commit();
        MyApplication.getInstance().saveUser(new Gson().fromJson(data.get("user"), User.class));
    }

    /** Runs the main looper until the condition holds (replies of Ion and of the task manager arrive there). */
    public static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    // Robolectric's own TabHost and TabActivity shadows never start a tab's activity; these empty ones let the real ones run.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
