/*
 * Robolectric tests that drive the account screens end to end: registering, completing and editing
 * a profile, signing in and out, resetting and changing the password, plus the refusals and
 * pickers along the way. A backend is started once for the class through Host.server(). It answers
 * the app's requests, and the tests also call it directly to check what was stored. Screens are
 * chained through the application's queue of started activities: an action in one screen queues an
 * intent, started() waits for it and checks its target, and open() builds and sets up that
 * activity. result() carries a finished screen's result back by hand. The tests share the server
 * and the user held in MyApplication, so the tests that register use phone numbers of their own.
 */
package com.torritor.umi;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torritor.umi.activity.ChangePwdActivity;
import com.torritor.umi.activity.EditInformationActivity;
import com.torritor.umi.activity.ForgetPwdActivity;
import com.torritor.umi.activity.GuideActivity;
import com.torritor.umi.activity.LoginActivity;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.activity.SettingActivity;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.SelectAgeActivity;
import com.torritor.umi.activity.SelectCity2Activity;
import com.torritor.umi.activity.SelectCityActivity;
import com.torritor.umi.activity.LawActivity;
import com.torritor.umi.activity.RegisterActivity;
import com.torritor.umi.activity.SelectCountryActivity;
import com.torritor.umi.activity.SetPwdActivity;
import com.torritor.umi.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Runs once before any test in the class, so all tests talk to the same backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    /**
     * Pops the next intent the app started, or returns null when none is queued; each call
     * consumes one intent.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the screen the app starts next and checks its class. */
    static Intent started(Class<? extends Activity> c) throws Exception {
        // A one-element array lets the lambda keep the intent it popped. The wait fails after 15
        // s, with the screen's class name as the message.
        final Intent[] i = new Intent[1];
        assertTrue(c.getSimpleName(), Host.await(() -> (i[0] = next()) != null, 15000));
        // Compares class names, so if an unexpected screen was queued first, the test fails
        // instead of skipping it.
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    static <T extends Activity> T open(Class<T> c) throws Exception {
        // Builds the activity from the intent the app queued, so the caller's extras reach it.
        // setup() brings it up to resumed and visible.
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    /** Hands a finished child's result to the screen that started it, as the system does. */
    static void result(Activity parent, Activity child) {
        // The child's own intent serves as the request, so the parent matches the result to the
        // request it started.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails on a disabled or hidden view, so the tests only tap what a user could tap.
        assertTrue(v.isEnabled() && v.isShown());
        v.performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        TextView view = (TextView) a.findViewById(id);
        // Returns null when the screen has no view with that id.
        return view == null ? null : view.getText().toString();
    }

    /** The text of the latest toast, a plain one or one with its own TextView. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static boolean loginWorks(String phone, String pwd) throws Exception {
        // Asks the backend for a token with the password grant; the success field tells whether it
        // accepts the pair.
        return Host.call("POST", "oauth/token", null, "grant_type=password&username=" + phone + "&password=" + pwd).get("success").getAsBoolean();
    }

    /** Picks the country found by the search in SelectCountryActivity, started from the given screen. */
    static void pickCountry(Activity from, String name) throws Exception {
        SelectCountryActivity select = open(SelectCountryActivity.class);
        ListView lv = (ListView) select.findViewById(R.id.lv);
        // The country list fills asynchronously, so this waits up to 10 s for rows.
        assertTrue(Host.await(() -> lv.getAdapter().getCount() > 0, 10000));
        type(select, R.id.et_search, name);
        tap(select, R.id.tv_search);
        lv.getAdapter().getView(1, null, lv).performClick(); // the row under the letter
        // Choosing a row must close the picker.
        assertTrue(select.isFinishing());
        result(from, select);
    }

    /**
     * The code field is a container, and the text goes into its first child, an EditText.
     */
    static void typeCode(Activity a, String code) {
        ((EditText) ((ViewGroup) a.findViewById(R.id.et_val)).getChildAt(0)).setText(code);
    }

    static void drag(View v, float dy) {
        // Sends a down, one move of dy and an up at x = 10 in the view's coordinates. All three
        // events carry the same time.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    /** The list that shows now in the screen (SelectCity2Activity nests one list per level). */
    static ListView shownList(View v) {
        // Returns the first shown ListView in depth-first order, or null when none is shown.
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = shownList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static void clickRow(Activity a, int position) throws Exception {
        // The condition never holds, so only the 100 ms time limit ends this wait, which lets the
        // screen settle before the list is looked up.
        Host.await(() -> false, 100);
        ListView l = shownList(a.getWindow().getDecorView());
        // performItemClick needs a row view, so a fresh one comes from the adapter, and the
        // position also serves as the id.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    static void confirm() {
        // Taps the positive button of the most recent dialog built from the MyAlertDialog layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_positive).performClick();
    }

    /** Crops a picture the user picks in the cropper stand-in and hands it back to the screen. */
    static void pickAvatar(Activity from) throws Exception {
        CropImageActivity crop = open(CropImageActivity.class);
        // The cropper asks for a picture with a GET_CONTENT intent, and the test answers it with a
        // file.
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Makes a 600 by 500 blue PNG in the cache dir; firstProfileAfterRegistering expects the
        // stored avatar to come back 400 px wide.
        Bitmap bitmap = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File png = new File(crop.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        result(from, crop);
    }

    /** A registered user with a complete profile, signed in on the device; returns the token. */
    static String member(String phone, String nickname) throws Exception {
        // Registers through the backend, fills in the profile with fixed values and signs the
        // account in on the device, without any screen. editProfileFromMine relies on the country
        // and city sent here showing as one region joined by a dash.
        JsonObject data = Host.register(phone, "abc123");
        String token = data.getAsJsonObject("token").get("access_token").getAsString();
        data.add("user", Host.call("POST", "users/detail", token, "nickname=" + nickname
                + "&gender=0&age=30&birthday=1996-05-04&country=中国&city=朝阳&avatar=a.png&signature=hi").get("data"));
        Host.signIn(data);
        return token;
    }

    @Test
    public void registerFromGuide() throws Exception {
        String phone = "13900600001";
        // Start.launch() returns the first screen, and its register link queues RegisterActivity.
        Start.launch().findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.et_country);
        pickCountry(reg, "新加坡");
        assertEquals("新加坡", text(reg, R.id.et_country));
        // Choosing the country also sets the dialling prefix shown before the number.
        assertEquals("+65", text(reg, R.id.tv_phone));
        type(reg, R.id.et_phone, phone);
        tap(reg, R.id.tv_send);
        assertTrue(Host.await(() -> "验证码已发送".equals(text(reg, R.id.tv_notice)), 10000));
        // The countdown label starts at 60 and must tick to 59 within 3 s, while the send button
        // stays disabled.
        assertEquals("(60)后再次发送", text(reg, R.id.tv_ver));
        assertEquals("验证码已发送", text(reg, R.id.tv_notice));
        assertTrue(Host.await(() -> "(59)后再次发送".equals(text(reg, R.id.tv_ver)), 3000));
        assertFalse(reg.findViewById(R.id.tv_send).isEnabled());
        // Reads the code the backend issued for this number.
        typeCode(reg, Host.server.smsCode(phone));
        tap(reg, R.id.tv_law);
        LawActivity law = open(LawActivity.class);
        // The terms page is loaded from the backend, which must answer it with HTTP 200.
        String terms = shadowOf((WebView) law.findViewById(R.id.wv_law)).getLastLoadedUrl();
        assertEquals("http://www.server.example:8011/umiclient/wrd.html", terms);
        assertEquals(200, ((HttpURLConnection) new URL(terms).openConnection()).getResponseCode());
        // Ticks the terms box, which the next step requires (see registerRefusals).
        reg.findViewById(R.id.cb).performClick();
        tap(reg, R.id.tv_next);
        SetPwdActivity set = open(SetPwdActivity.class);
        type(set, R.id.et_pwd, "abc123");
        type(set, R.id.et_pwd_again, "abc123");
        tap(set, R.id.tv_commit);
        EditInformationActivity edit = open(EditInformationActivity.class);
        // A new account lands on the profile form, flagged as a first completion.
        assertTrue(edit.getIntent().getBooleanExtra("firstCompleteDetail", false));
        assertEquals(phone, MyApplication.getCurrentUser().getUsername());
        JsonObject me = Host.call("GET", "users/detail?userId=" + MyApplication.getCurrentUser().getId(), MyApplication.getAccessToken(), null);
        assertEquals(phone, me.getAsJsonObject("data").get("username").getAsString());
        // The new password works against the backend itself, not only in the app.
        assertTrue(loginWorks(phone, "abc123"));
    }

    @Test
    public void firstProfileAfterRegistering() throws Exception {
        Host.signIn(Host.register("13900600002", "abc123"));
        // A signed-in user with no profile starts on the profile form.
        EditInformationActivity edit = (EditInformationActivity) Start.launch();
        assertEquals("中国-北京市", text(edit, R.id.tv_locale_detail)); // located
        tap(edit, R.id.iv_avatar);
        pickAvatar(edit);
        type(edit, R.id.et_name, "小明2号");
        tap(edit, R.id.tv_women);
        type(edit, R.id.et_sign, "你好");
        assertEquals("2/40", text(edit, R.id.tv_count));
        tap(edit, R.id.tv_locale);
        SelectCityActivity city = open(SelectCityActivity.class);
        type(city, R.id.et_search, "中国");
        tap(city, R.id.tv_search);
        ListView lv = (ListView) city.findViewById(R.id.lv);
        lv.getAdapter().getView(1, null, lv).performClick();
        SelectCity2Activity city2 = open(SelectCity2Activity.class);
        clickRow(city2, 0); // 北京
        clickRow(city2, 2); // 朝阳
        // Results are handed back innermost first: from the second-level picker to the city
        // picker, then from the city picker to the form.
        result(city, city2);
        result(edit, city);
        assertEquals("中国-朝阳", text(edit, R.id.tv_locale_detail));
        tap(edit, R.id.tv_age);
        SelectAgeActivity age = open(SelectAgeActivity.class);
        tap(age, R.id.rl_birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        // Drags the year wheel down by 20 rows. A row is a fifth of the wheel's height once it is
        // laid out, and 36 dp otherwise (720 px at density 1). The checks below expect this to
        // give an age of 20.
        drag(year, 20 * (year.getHeight() > 0 ? year.getHeight() / 5f : 36 * year.getResources().getDisplayMetrics().density));
        picker.findViewById(R.id.tv_ok).performClick();
        // The expected birthday is today's date with the year moved 20 back, so the age is exactly
        // 20.
        String birthday = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).replaceFirst("^\\d{4}", "" + (Calendar.getInstance().get(Calendar.YEAR) - 20));
        assertEquals("20岁", text(age, R.id.tv_age));
        tap(age, R.id.tv_right_btn);
        result(edit, age);
        assertEquals(birthday, text(edit, R.id.tv_age));
        tap(edit, R.id.tv_main);
        // Saving first asks for confirmation in a dialog.
        confirm();
        // A confirmed first profile leads on to MainActivity.
        started(MainActivity.class);
        JsonObject me = Host.call("GET", "users/detail?userId=" + MyApplication.getCurrentUser().getId(), MyApplication.getAccessToken(), null).getAsJsonObject("data");
        assertEquals("小明2号", me.get("nickname").getAsString());
        // Choosing women is stored as gender flag 1.
        assertEquals(1, me.getAsJsonObject("gender").get("flag").getAsInt());
        assertEquals("你好", me.get("signature").getAsString());
        assertEquals("中国-朝阳", me.get("location").getAsString());
        assertEquals(birthday, me.get("birthday").getAsString());
        assertEquals(20, me.get("age").getAsInt());
        HttpURLConnection avatar = (HttpURLConnection) new URL(me.get("avatarUrl").getAsString()).openConnection();
        assertEquals(200, avatar.getResponseCode());
        // The stored avatar comes back 400 px wide, narrower than the 600 px picture that was
        // picked.
        assertEquals(400, BitmapFactory.decodeStream(avatar.getInputStream()).getWidth());
    }

    @Test
    public void editProfileFromMine() throws Exception {
        String token = member("13900600003", "Edit1");
        // Built directly, since member() has already signed the account in.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        tap(mine, R.id.iv_edit);
        EditInformationActivity edit = open(EditInformationActivity.class);
        assertEquals("Edit1", text(edit, R.id.et_name));
        assertEquals("中国-朝阳", text(edit, R.id.tv_locale_detail));
        type(edit, R.id.et_name, "Edit2");
        type(edit, R.id.et_sign, "新的签名");
        tap(edit, R.id.tv_main);
        confirm();
        // Saving waits for the server, so the form closes only after its reply; this waits up to
        // 10 s.
        assertTrue(Host.await(edit::isFinishing, 10000));
        assertEquals("编辑成功 !", toast());
        // The form finishes with result code 500, which the next line passes on to MineActivity.
        assertEquals(500, shadowOf(edit).getResultCode());
        result(mine, edit);
        assertEquals("Edit2", text(mine, R.id.frag_uc_nickname_tv));
        assertEquals("新的签名", text(mine, R.id.tv_sign));
        JsonObject me = Host.call("GET", "users/detail?userId=" + MyApplication.getCurrentUser().getId(), token, null).getAsJsonObject("data");
        assertEquals("Edit2", me.get("nickname").getAsString());
        assertEquals("新的签名", me.get("signature").getAsString());
        // The user held in the app is updated as well, not only the server's copy.
        assertEquals("Edit2", MyApplication.getCurrentUser().getNickname());
    }

    @Test
    public void loginThenLogout() throws Exception {
        String old = member("13900600004", "Out1");
        // Logs out in the app only; the token from member() is kept for the check at the end.
        MyApplication.getInstance().logout();
        LoginTest.login("13900600004", "abc123");
        started(MainActivity.class);
        String token = MyApplication.getAccessToken();
        assertEquals("13900600004", MyApplication.getCurrentUser().getUsername());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        tap(mine, R.id.frag_uc_msg_tv);
        SettingActivity setting = open(SettingActivity.class);
        tap(setting, R.id.tv_logout);
        confirm();
        Intent guide = started(GuideActivity.class);
        // The clear-task flag drops the signed-in screens from the back stack.
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(setting.isFinishing());
        assertNull(MyApplication.getCurrentUser());
        assertNull(MyApplication.getAccessToken());
        // The server rejects the token of the session that logged out.
        assertEquals("invalid_token", Host.call("GET", "users/detail?userId=1", token, null).get("error").getAsString());
        // The earlier session's token still works, so logging out ended only the current session.
        assertTrue(Host.call("GET", "users/detail?userId=1", old, null).get("success").getAsBoolean());
        // With no user stored, the app starts on the guide screen again.
        assertTrue(Start.launch() instanceof GuideActivity);
    }

    @Test
    public void forgottenPassword() throws Exception {
        String phone = "13900600005";
        member(phone, "Fgt1");
        MyApplication.getInstance().logout();
        Start.launch().findViewById(R.id.tv_login).performClick();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        tap(login, R.id.tv_forget);
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        // The number typed on the login screen is carried over to the reset form.
        assertEquals(phone, text(forget, R.id.et_phone));
        tap(forget, R.id.tv_country);
        pickCountry(forget, "中国");
        tap(forget, R.id.tv_send);
        assertTrue(Host.await(() -> "验证码已发送".equals(text(forget, R.id.tv_notice)), 10000));
        assertEquals("(60)后再次发送", text(forget, R.id.tv_ver));
        typeCode(forget, Host.server.smsCode(phone));
        tap(forget, R.id.tv_next);
        SetPwdActivity set = open(SetPwdActivity.class);
        type(set, R.id.et_pwd, "new456");
        type(set, R.id.et_pwd_again, "new456");
        tap(set, R.id.tv_commit);
        // After the reset, the app returns to the login screen and shows a toast.
        login = open(LoginActivity.class);
        assertEquals("修改密码成功，请重新登录!", toast());
        assertTrue(set.isFinishing());
        assertTrue(loginWorks(phone, "new456"));
        // The old password no longer works.
        assertFalse(loginWorks(phone, "abc123"));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "new456");
        tap(login, R.id.tv_login);
        started(MainActivity.class);
    }

    @Test
    public void changePassword() throws Exception {
        member("13900600006", "Chg1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, R.id.rl2);
        ChangePwdActivity change = open(ChangePwdActivity.class);
        type(change, R.id.et_old_pwd, "wrong1");
        type(change, R.id.et_new_pwd, "new789");
        type(change, R.id.et_pwd_again, "new789");
        tap(change, R.id.tv_commit);
        // The server refuses the wrong old password, and the screen stays open.
        assertTrue(Host.await(() -> "原密码错误".equals(toast()), 10000));
        assertFalse(change.isFinishing());
        type(change, R.id.et_old_pwd, "abc123");
        tap(change, R.id.tv_commit);
        assertTrue(Host.await(change::isFinishing, 10000));
        assertEquals("修改密码成功", toast());
        // The new password works and the old one is refused, both checked on the backend.
        assertTrue(loginWorks("13900600006", "new789"));
        assertFalse(loginWorks("13900600006", "abc123"));
    }

    /** The WeChat app is not on this machine: a login reply that it did not sign reaches no handler, and the screen closes cleanly. */
    @Test
    public void wechatCallbackOpensAndCloses() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // Delivers the same reply a second time through onNewIntent.
        wx.newIntent(intent);
        // Gives any handler half a second to react before checking that none did.
        Host.await(() -> false, 500);
        assertNull(toast());
        assertNull(next());
        wx.get().finish();
        // The activity is finished first, then taken through the rest of its lifecycle by hand.
        wx.pause().stop().destroy();
        assertTrue(wx.get().isDestroyed());
    }

    /** RegisterActivity sends and goes on only with a mobile number, a code, the terms ticked and the right code. */
    @Test
    public void registerRefusals() throws Exception {
        member("13900600008", "Reg8");
        MyApplication.getInstance().logout();
        Start.launch().findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class);
        // The first number is refused before any request is made, because the send button stays
        // disabled.
        type(reg, R.id.et_phone, "23900600007");
        assertFalse(reg.findViewById(R.id.tv_send).isEnabled());
        type(reg, R.id.et_phone, "13900600008");
        tap(reg, R.id.tv_send);
        // The server refuses a number that member() has already registered.
        assertTrue(Host.await(() -> "该手机号已注册".equals(toast()), 10000));
        String phone = "13900600007";
        type(reg, R.id.et_phone, phone);
        tap(reg, R.id.tv_send);
        assertTrue(Host.await(() -> "验证码已发送".equals(text(reg, R.id.tv_notice)), 10000));
        typeCode(reg, "123");
        // A three-character code keeps the next button disabled.
        assertFalse(reg.findViewById(R.id.tv_next).isEnabled());
        String code = Host.server.smsCode(phone);
        typeCode(reg, code);
        tap(reg, R.id.tv_next);
        // With the correct code but the terms box unticked, the app refuses with a toast.
        assertEquals("请阅读并同意《Uing条款》", toast());
        reg.findViewById(R.id.cb).performClick();
        // Picks a code that differs from the real one, whatever the real one is.
        typeCode(reg, code.equals("0000") ? "1111" : "0000");
        tap(reg, R.id.tv_next);
        assertTrue(Host.await(() -> "验证码错误".equals(text(reg, R.id.tv_notice)), 10000));
        // None of the refusals started a screen.
        assertNull(next());
    }

    /** The country list: a search without a match says so, an empty one brings all back, the side bar jumps to a letter. */
    @Test
    public void countryPicker() throws Exception {
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView lv = (ListView) select.findViewById(R.id.lv);
        assertTrue(Host.await(() -> lv.getAdapter().getCount() > 0, 10000));
        int all = lv.getAdapter().getCount();
        type(select, R.id.et_search, "火星");
        tap(select, R.id.tv_search);
        assertEquals("请选择正确国家", toast());
        // A search with no match empties the list.
        assertEquals(0, lv.getAdapter().getCount());
        type(select, R.id.et_search, "");
        tap(select, R.id.tv_search);
        // An empty search brings back the full list.
        assertEquals(all, lv.getAdapter().getCount());
        View bar = select.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis();
        // y = height × 9.5 / 27 is the middle of the tenth of 27 equal slots on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 9.5f / 27, 0)); // J
        Host.await(() -> false, 100);
        assertEquals(8, lv.getFirstVisiblePosition()); // after A, D, F and H with one country each
    }

    /** The password rules of SetPwdActivity and ChangePwdActivity (6-12 letters and digits, both kinds, typed twice). */
    @Test
    public void passwordRules() throws Exception {
        // Built directly, with the phone extra the registration flow would pass.
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, new Intent().putExtra("phoneNumber", "13900600009")).setup().get();
        String[][] cases = {{"", "", "请填写密码"}, {"abc123", "", "请确认密码"}, {"abc123", "abc124", "两次输入的密码不匹配"},
                {"123456", "123456", "密码须包含英文字母和数字，长度为6~12个字符"}};
        for (String[] c : cases) {
            type(set, R.id.et_pwd, c[0]);
            type(set, R.id.et_pwd_again, c[1]);
            ((EditText) set.findViewById(R.id.et_pwd)).setError(null);
            ((EditText) set.findViewById(R.id.et_pwd_again)).setError(null);
            // The errors were cleared just above, so any error read next comes from this tap
            // alone.
            tap(set, R.id.tv_commit);
            // The error is expected on the first field when that field is empty or the second one
            // is filled, and on the confirmation field otherwise: the second case (abc123 and
            // empty) checks et_pwd_again.
            CharSequence e = ((EditText) set.findViewById(c[0].isEmpty() || !c[1].isEmpty() ? R.id.et_pwd : R.id.et_pwd_again)).getError();
            assertEquals(c[2], String.valueOf(e));
        }
        // None of the refused passwords started a screen.
        assertNull(next());
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        tap(change, R.id.tv_commit);
        assertEquals("请填写旧密码", String.valueOf(((EditText) change.findViewById(R.id.et_old_pwd)).getError()));
        type(change, R.id.et_old_pwd, "abc123");
        type(change, R.id.et_new_pwd, "abcdefg");
        type(change, R.id.et_pwd_again, "abcdefg");
        tap(change, R.id.tv_commit);
        // Letters only, although long enough, breaks the rule that both kinds are needed.
        assertEquals("密码须包含英文字母和数字，长度为6~12个字符", String.valueOf(((EditText) change.findViewById(R.id.et_new_pwd)).getError()));
        assertFalse(change.isFinishing());
    }

    /** EditInformationActivity saves only a valid nickname, with an avatar, a region and an age; a taken nickname shows the server's refusal. */
    @Test
    public void profileRules() throws Exception {
        // A second account takes the nickname that the signed-in user tries last.
        String other = Host.register("13900600010", "abc123").getAsJsonObject("token").get("access_token").getAsString();
        Host.call("POST", "users/detail", other, "nickname=Taken1");
        Host.signIn(Host.register("13900600011", "abc123"));
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        // The checks run in a fixed order: once a nickname is valid, the refusal moves on to the
        // missing avatar.
        String[][] cases = {{"a", "请填写2~10字符的昵称"}, {"abcdefghijk", "请填写2~10字符的昵称"}, {"ab cd", "昵称只能包含字母,数字,中文"},
                {"好名字", "请设置头像"}};
        for (String[] c : cases) {
            type(edit, R.id.et_name, c[0]);
            tap(edit, R.id.tv_main);
            confirm();
            assertEquals(c[1], toast());
        }
        tap(edit, R.id.iv_avatar);
        pickAvatar(edit);
        tap(edit, R.id.tv_main);
        confirm();
        assertEquals("请选择地区", toast());
        tap(edit, R.id.tv_locale);
        SelectCityActivity city = open(SelectCityActivity.class);
        type(city, R.id.et_search, "新加坡");
        tap(city, R.id.tv_search);
        ListView lv = (ListView) city.findViewById(R.id.lv);
        lv.getAdapter().getView(1, null, lv).performClick(); // a country without states
        result(edit, city);
        assertEquals("新加坡", text(edit, R.id.tv_locale_detail));
        tap(edit, R.id.tv_locale);
        city = open(SelectCityActivity.class);
        // The picker offers the located region, and tapping it chooses that region.
        assertEquals("中国-北京市", text(city, R.id.tv_loacation));
        tap(city, R.id.tv_loacation);
        result(edit, city);
        assertEquals("中国-北京市", text(edit, R.id.tv_locale_detail));
        tap(edit, R.id.tv_main);
        confirm();
        assertEquals("请选择年龄", toast());
        type(edit, R.id.et_sign, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        assertEquals("40/40", text(edit, R.id.tv_count));
        EditText sign = (EditText) edit.findViewById(R.id.et_sign);
        // With the cursor at the end, one more character is inserted as typing would; the field
        // stays at 40 and a toast says why.
        sign.setSelection(40);
        sign.getText().insert(40, "多"); // typed at the end
        assertEquals("最多输入40个字", toast());
        assertEquals("40/40", text(edit, R.id.tv_count));
        tap(edit, R.id.tv_age);
        SelectAgeActivity age = open(SelectAgeActivity.class);
        tap(age, R.id.rl_birthday);
        // Accepts the date picker's starting value.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        tap(age, R.id.tv_right_btn);
        result(edit, age);
        type(edit, R.id.et_name, "Taken1");
        tap(edit, R.id.tv_main);
        confirm();
        // The server refuses the taken nickname. The form stays open, and the stored nickname is
        // still empty.
        assertTrue(Host.await(() -> "该昵称已存在".equals(toast()), 10000));
        assertFalse(edit.isFinishing());
        assertEquals("", Host.call("GET", "users/detail?userId=" + MyApplication.getCurrentUser().getId(), MyApplication.getAccessToken(), null)
                .getAsJsonObject("data").get("nickname").getAsString());
    }

    /** ForgetPwdActivity: an unregistered number gets no code, a wrong code goes no further. */
    @Test
    public void forgottenPasswordRefusals() throws Exception {
        member("13900600012", "Fgt2");
        // Opened with the number preset through the zhanghao extra, for an account that does not
        // exist.
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, new Intent().putExtra("zhanghao", "13900600013")).setup().get();
        tap(forget, R.id.tv_send);
        assertTrue(Host.await(() -> "该手机号未注册".equals(toast()), 10000));
        type(forget, R.id.et_phone, "13900600012");
        typeCode(forget, "0000");
        tap(forget, R.id.tv_send);
        assertTrue(Host.await(() -> "验证码已发送".equals(text(forget, R.id.tv_notice)), 10000));
        typeCode(forget, Host.server.smsCode("13900600012").equals("0000") ? "1111" : "0000");
        tap(forget, R.id.tv_next);
        // A wrong code is refused, and the notice line shows the refusal.
        assertTrue(Host.await(() -> "验证码错误".equals(text(forget, R.id.tv_notice)), 10000));
        assertNull(next());
    }

    /** A number of the chosen country can be sent and used; sending again for a changed number restarts the countdown at one step a second. */
    @Test
    public void registerAbroadAndResend() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tap(reg, R.id.et_country);
        pickCountry(reg, "新加坡");
        type(reg, R.id.et_phone, "81234501");
        tap(reg, R.id.tv_send);
        assertTrue(Host.await(() -> "(59)后再次发送".equals(text(reg, R.id.tv_ver)), 10000));
        typeCode(reg, Host.server.smsCode("81234501"));
        // A number in the chosen country's format can be sent, and its code enables the next step.
        assertTrue(reg.findViewById(R.id.tv_next).isEnabled());
        type(reg, R.id.et_phone, "81234502");
        tap(reg, R.id.tv_send);
        // Changing the number and sending again restarts the countdown at 60.
        assertTrue(Host.await(() -> "(60)后再次发送".equals(text(reg, R.id.tv_ver)), 10000));
        long sent = System.currentTimeMillis();
        assertTrue(Host.await(() -> "(58)后再次发送".equals(text(reg, R.id.tv_ver)), 5000));
        assertTrue(System.currentTimeMillis() - sent > 1500);
    }

    /** A first profile keeps the region the user chose when the city picker, opened again, locates the device and is left without a choice. */
    @Test
    public void chosenRegionStaysAfterLocating() throws Exception {
        Host.signIn(Host.register("13900600014", "abc123"));
        ActivityController<EditInformationActivity> c = Robolectric.buildActivity(EditInformationActivity.class,
                new Intent().putExtra("firstCompleteDetail", true)).setup();
        EditInformationActivity edit = c.get();
        assertTrue(Host.await(() -> "中国-北京市".equals(text(edit, R.id.tv_locale_detail)), 5000));
        tap(edit, R.id.tv_locale);
        SelectCityActivity city = open(SelectCityActivity.class);
        type(city, R.id.et_search, "新加坡");
        tap(city, R.id.tv_search);
        ListView lv = (ListView) city.findViewById(R.id.lv);
        lv.getAdapter().getView(1, null, lv).performClick();
        result(edit, city);
        assertEquals("新加坡", text(edit, R.id.tv_locale_detail));
        tap(edit, R.id.tv_locale);
        // The second picker is built by hand from the queued intent, after the form is paused and
        // stopped as the system would do.
        Intent again = started(SelectCityActivity.class);
        c.pause().stop();
        SelectCityActivity city2 = Robolectric.buildActivity(SelectCityActivity.class, again).setup().get();
        // The new picker locates the device again before it is left.
        assertTrue(Host.await(() -> "中国-北京市".equals(text(city2, R.id.tv_loacation)), 5000));
        // Leaves through the title's back button without choosing anything.
        tap(city2, R.id.title_left_btn);
        // Restarting and resuming the form must not replace the chosen region with the located
        // one.
        c.restart().resume();
        assertEquals("新加坡", text(edit, R.id.tv_locale_detail));
    }

    /** A refused reset code leaves no countdown: the send button works again at once. */
    @Test
    public void refusedResetCodeStopsCountdown() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, new Intent().putExtra("zhanghao", "13900600015")).setup().get();
        tap(forget, R.id.tv_send);
        assertTrue(Host.await(() -> "该手机号未注册".equals(toast()), 10000));
        // Waits 1.5 s, long enough for a running countdown to have changed the label.
        Host.await(() -> false, 1500);
        // The countdown label stays empty, and the send button is enabled again.
        assertEquals("", text(forget, R.id.tv_ver));
        assertTrue(forget.findViewById(R.id.tv_send).isEnabled());
    }
}
