package com.torritor.umi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.umi.activity.EditInformationActivity;
import com.torritor.umi.activity.LawActivity;
import com.torritor.umi.activity.RegisterActivity;
import com.torritor.umi.activity.SelectCountryActivity;
import com.torritor.umi.activity.SetPwdActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the screen the app starts next, checks its class and opens it. */
    static <T extends Activity> T open(Class<T> c) throws Exception {
        final Intent[] i = new Intent[1];
        assertTrue(c.getSimpleName(), Host.await(() -> (i[0] = next()) != null, 10000));
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, i[0]).setup().get();
    }

    /** Hands a finished child's result to the screen that started it, as the system does. */
    static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.isEnabled() && v.isShown());
        v.performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean loginWorks(String phone, String pwd) throws Exception {
        return Host.call("POST", "oauth/token", null, "grant_type=password&username=" + phone + "&password=" + pwd).get("success").getAsBoolean();
    }

    /** Picks the country found by the search in SelectCountryActivity, started from the given screen. */
    static void pickCountry(Activity from, String name) throws Exception {
        SelectCountryActivity select = open(SelectCountryActivity.class);
        ListView lv = (ListView) select.findViewById(R.id.lv);
        assertTrue(Host.await(() -> lv.getAdapter().getCount() > 0, 10000));
        type(select, R.id.et_search, name);
        tap(select, R.id.tv_search);
        lv.getAdapter().getView(1, null, lv).performClick(); // the row under the letter
        assertTrue(select.isFinishing());
        result(from, select);
    }

    /** Registration from GuideActivity up to the first profile screen. */
    static RegisterActivity startRegister(String phone) throws Exception {
        Start.launch().findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.et_phone, phone);
        tap(reg, R.id.tv_send);
        assertTrue(Host.await(() -> Host.server.smsCode(phone) != null, 10000));
        return reg;
    }

    static void typeCode(Activity a, String code) {
        ((EditText) ((ViewGroup) a.findViewById(R.id.et_val)).getChildAt(0)).setText(code);
    }

    @Test
    public void registerFromGuide() throws Exception {
        String phone = "13900600001";
        Start.launch().findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.et_country);
        pickCountry(reg, "新加坡");
        assertEquals("新加坡", text(reg, R.id.et_country));
        assertEquals("+65", text(reg, R.id.tv_phone));
        type(reg, R.id.et_phone, phone);
        tap(reg, R.id.tv_send);
        assertTrue(Host.await(() -> Host.server.smsCode(phone) != null, 10000));
        assertEquals("(60)后再次发送", text(reg, R.id.tv_ver));
        assertEquals("验证码已发送", text(reg, R.id.tv_notice));
        typeCode(reg, Host.server.smsCode(phone));
        tap(reg, R.id.tv_law);
        LawActivity law = open(LawActivity.class);
        assertEquals("http://www.server.example:8011/umiclient/wrd.html", shadowOf(((android.webkit.WebView) law.findViewById(R.id.wv_law))).getLastLoadedUrl());
        reg.findViewById(R.id.cb).performClick();
        tap(reg, R.id.tv_next);
        SetPwdActivity set = open(SetPwdActivity.class);
        type(set, R.id.et_pwd, "abc123");
        type(set, R.id.et_pwd_again, "abc123");
        tap(set, R.id.tv_commit);
        EditInformationActivity edit = open(EditInformationActivity.class);
        assertTrue(edit.getIntent().getBooleanExtra("firstCompleteDetail", false));
        assertEquals(phone, MyApplication.getCurrentUser().getUsername());
        JsonObject me = Host.call("GET", "users/detail?userId=" + MyApplication.getCurrentUser().getId(), MyApplication.getAccessToken(), null);
        assertEquals(phone, me.getAsJsonObject("data").get("username").getAsString());
        assertTrue(loginWorks(phone, "abc123"));
    }
}
