/*
 * Drives the settings screen and the screens it opens against a running backend, checking both the
 * UI and the server state behind it. Each test registers users through Host, signs one in, opens
 * SettingActivity, then clicks through to a child screen with open(), which takes the intent the
 * click started. Update tests start their own Server with a chosen version code and route HTTP and
 * Ion traffic to it. backToHostServer then points the proxy port back at the shared server after
 * every test.
 */
package com.torritor.umi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.torritor.enjoy.widget.XListView;
import com.torritor.umi.activity.BlackListActivity;
import com.torritor.umi.activity.KefuCenterActivity;
import com.torritor.umi.activity.LawActivity;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.activity.NotifyModeActivity;
import com.torritor.umi.activity.PingBiActivity;
import com.torritor.umi.activity.RegisterActivity;
import com.torritor.umi.activity.SettingActivity;
import com.torritor.umi.activity.WebViewActivity;
import com.torritor.umi.dialog.UpdateAppDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;

import backend.Server;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    @After
    public void backToHostServer() throws Exception {
        // Resets the system proxy port after each test, because version() points it at a per-test
        // server that is stopped by the time this runs.
        System.setProperty("http.proxyPort", String.valueOf(Host.server().port()));
    }

    /**
     * Reads the access token from a register response shaped like {"token":{"access_token":...}}.
     */
    static String token(JsonObject data) {
        return data.getAsJsonObject("token").get("access_token").getAsString();
    }

    /**
     * Reads the user id from the "user" object of the same response, as used in blockUserId and
     * followUserId form fields.
     */
    static String id(JsonObject data) {
        return data.getAsJsonObject("user").get("id").getAsString();
    }

    /** A signed-in user on the settings screen. */
    static SettingActivity settings(JsonObject me) throws Exception {
        Host.signIn(me);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The condition is never true, so this serves as a short pause that lets requests started
        // on opening settle before the test goes on.
        Host.await(() -> false, 300);
        return settings;
    }

    /** Clicks the view of the screen and opens the screen it starts. */
    static <A extends Activity> A open(Activity from, int id, Class<A> type) {
        // Shadow getNextStartedActivity() removes the intent from the queue, so calling open()
        // twice from the same screen returns a fresh launch each time.
        from.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The new screen is built with the started intent, so any extras the caller put on it
        // reach it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Depth-first search that matches only views that are shown, meaning this view and all its
     * ancestors are visible. List rows share ids and findViewById ignores visibility, so this
     * returns the first visible row's view and null once the last row is gone.
     */
    static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Text of the most recent toast, or null if none has been shown in this test.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body in one token. An empty body would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void notifySwitchStopsAndResumesPushAndIsRemembered() throws Exception {
        NotifyModeActivity mode = open(settings(Host.register("13901100001", "abc123")), R.id.rl1, NotifyModeActivity.class);
        ImageView sw = (ImageView) mode.findViewById(R.id.iv1);
        // The switch starts on. The drawable's resource id is checked because the image is the
        // only state the switch shows.
        assertEquals(R.drawable.btn_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
        sw.performClick();
        assertTrue(JPushInterface.isPushStopped(MyApplication.getInstance()));
        assertEquals(R.drawable.btn_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
        mode.finish();
        // A new instance must read the off state from storage, which shows the choice outlives the
        // screen.
        mode = Robolectric.buildActivity(NotifyModeActivity.class).setup().get();
        sw = (ImageView) mode.findViewById(R.id.iv1);
        assertEquals(R.drawable.btn_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
        sw.performClick();
        assertFalse(JPushInterface.isPushStopped(MyApplication.getInstance()));
        assertTrue(MyApplication.getSharedAppInfo().getBoolean(Constants.IsNotify, false));
    }

    @Test
    public void blacklistRowUnblocksOnServer() throws Exception {
        JsonObject me = Host.register("13901100002", "abc123"), other = Host.register("13901100003", "abc123");
        // Gives the blocked user a nickname so the row can be identified by name below.
        Host.call("POST", "users/detail", token(other), "nickname=Hei&gender=0&age=30");
        Host.call("POST", "users/blocks", token(me), "followUserId=" + id(other));
        BlackListActivity list = open(settings(me), R.id.rl3, BlackListActivity.class);
        View root = list.getWindow().getDecorView();
        // Waits up to 10 s for the list to load and show a row with its delete button.
        assertTrue(Host.await(() -> find(root, R.id.tv_delete) != null, 10000));
        assertEquals("Hei", ((TextView) find(root, R.id.tv_name)).getText().toString());
        find(root, R.id.tv_delete).performClick();
        assertTrue(Host.await(() -> "已移除黑名单".equals(toast()), 10000));
        // The row must leave the list after the success toast, not just on the server.
        assertTrue(Host.await(() -> find(root, R.id.tv_delete) == null, 2000));
        // Confirms on the server that the block was removed, so the toast alone is not taken as
        // proof.
        assertEquals(0, Host.call("GET", "users/blocks?page=0&size=50", token(me), null).getAsJsonArray("data").size());
    }

    @Test
    public void hiddenUserShownAgainAndEmptyImageWhenNone() throws Exception {
        JsonObject me = Host.register("13901100004", "abc123"), other = Host.register("13901100005", "abc123");
        Host.call("POST", "users/detail", token(other), "nickname=Yin&gender=1&age=25");
        // The unique description lets yinPosts count this user's post among those of other tests.
        Host.call("POST", "topics/create", token(other), "description=b11yin&topicType=1&photos=a.png&anonymous=false");
        Host.call("POST", "users/unSeeItsTopics", token(me), "blockUserId=" + id(other));
        // Hiding the user must drop the post from my feed before the screen is opened at all.
        assertEquals(0, yinPosts(me));
        SettingActivity settings = settings(me);
        PingBiActivity list = open(settings, R.id.rl_pingbi, PingBiActivity.class);
        View root = list.getWindow().getDecorView();
        assertTrue(Host.await(() -> find(root, R.id.tv_delete) != null, 10000));
        assertEquals("Yin", ((TextView) find(root, R.id.tv_name)).getText().toString());
        find(root, R.id.tv_delete).performClick();
        assertTrue(Host.await(() -> "已取消屏蔽".equals(toast()), 10000));
        assertTrue(Host.await(() -> find(root, R.id.tv_delete) == null, 2000));
        // Unhiding in the app must bring the post back into the feed on the server side.
        assertEquals(1, yinPosts(me));
        // Reopens the list from the same settings screen; with no hidden users left, the
        // empty-state image must appear.
        View empty = open(settings, R.id.rl_pingbi, PingBiActivity.class).findViewById(R.id.iv_null);
        assertTrue(Host.await(() -> empty.getVisibility() == View.VISIBLE, 10000));
    }

    /** Yin's posts in my feed (other tests post too). */
    private static int yinPosts(JsonObject me) throws Exception {
        // Counts only within the first 50 feed items, since the feed is shared with every other
        // test's posts.
        int n = 0;
        for (JsonElement t : Host.call("GET", "topics/list?page=0&size=50", token(me), null).getAsJsonArray("data"))
            if ("b11yin".equals(t.getAsJsonObject().get("description").getAsString())) n++;
        return n;
    }

    /** Hidden users come 50 a page; scrolling to the end of the first page brings the rest. */
    @Test
    public void hiddenUsersPageAtTheEnd() throws Exception {
        JsonObject me = Host.register("13901100012", "abc123");
        // 51 users is one more than a page of 50. Phone numbers run from 13901100210 to
        // 13901100260, so each stays 11 digits and distinct.
        for (int i = 0; i < 51; i++) {
            Host.call("POST", "users/unSeeItsTopics", token(me), "blockUserId=" + id(Host.register("139011002" + (10 + i), "abc123")));
        }
        PingBiActivity list = open(settings(me), R.id.rl_pingbi, PingBiActivity.class);
        XListView xlv = (XListView) list.findViewById(R.id.xlv);
        assertTrue(Host.await(() -> xlv.getAdapter() != null && xlv.getCount() == 50 + 2, 10000)); // rows + header + footer
        // Positions are header 0, rows 1 to 50 and footer 51, so count - 2 = 50 is the last row.
        xlv.setSelection(xlv.getCount() - 2); // the last row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out at the next frame
        // Reporting the scroll as idle by hand is what triggers the list's end-of-page check,
        // which then requests page 1 with the 51st user.
        xlv.onScrollStateChanged(xlv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Host.await(() -> xlv.getCount() == 51 + 2, 10000));
    }

    @Test
    public void helpAndTermsPagesComeFromServer() throws Exception {
        WebViewActivity help = open(settings(Host.register("13901100006", "abc123")), R.id.rl4, WebViewActivity.class);
        assertEquals(help.getString(R.string.uing_issue), ((TextView) help.findViewById(R.id.title_tv)).getText().toString());
        String url = shadowOf((WebView) help.findViewById(R.id.wv_main)).getLastLoadedUrl();
        assertTrue(get(url).contains("使用条款与帮助"));
        LawActivity law = open(Robolectric.buildActivity(RegisterActivity.class).setup().get(), R.id.tv_law, LawActivity.class);
        assertEquals(law.getString(R.string.law), ((TextView) law.findViewById(R.id.title_tv)).getText().toString());
        url = shadowOf((WebView) law.findViewById(R.id.wv_law)).getLastLoadedUrl();
        assertTrue(get(url).contains("使用条款与帮助"));
    }

    @Test
    public void clearCacheShowsSizeThenZero() throws Exception {
        Host.signIn(Host.register("13901100007", "abc123"));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.bin"))) {
            out.write(new byte[1024 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "b.bin"))) {
            out.write(new byte[512 * 1024]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.tv_cache);
        assertEquals("1.50M", size.getText().toString());
        settings.findViewById(R.id.rl5).performClick();
        assertEquals("0.00M", size.getText().toString());
        assertFalse(new File(dir, "a.bin").exists());
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("0.00M", ((TextView) settings.findViewById(R.id.tv_cache)).getText().toString());
    }

    /** The backend stand-in started with this version code (its --version-code option), used from here on. */
    static Server version(int code) throws Exception {
        // The caller owns the returned server and must stop it, as each test does in its finally
        // block.
        Server s = new Server(0, code);
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        // Ion requests do not go through the system property, so the library's default instance is
        // pointed at the same port as well.
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", s.port());
        return s;
    }

    /** Registers on that server as Host.register does on the shared one. */
    static JsonObject register(Server s, String phone) throws Exception {
        // Requests an SMS code, then registers with the code read back from this server via
        // smsCode(). Every password is abc123.
        Host.call("GET", "sms/sendSmsValidationCode?dialingCode=86&phoneNumber=" + phone, null, null);
        return Host.call("POST", "users/register", null, "dialingCode=86&username=" + phone + "&password=abc123&validationCode="
                + s.smsCode(phone)).getAsJsonObject("data");
    }

    /** The apk file at the server's download address, as the release process puts it there. */
    static void publish(String key, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://images.example/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        // Fails at once if the server did not store the file, before any download is tried.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void settingsFindsNewerVersionAndRefusesForeignFile() throws Exception {
        Server s = version(2);
        try {
            SettingActivity settings = settings(register(s, "13901100008"));
            View dot = settings.findViewById(R.id.tv_version_new);
            // Opening settings runs a version check that shows the new-version dot once version 2
            // is seen.
            assertTrue(Host.await(() -> dot.getVisibility() == View.VISIBLE, 10000));
            // The check also stores the latest version's JSON in shared preferences, which later
            // screens read.
            assertTrue(MyApplication.getSharedAppInfo().getString(Constants.LATEST_VERSION, "").contains("\"versionCode\":2"));
            // The automatic check from this screen shows no dialog; only the button click below
            // does.
            assertNull(ShadowDialog.getLatestDialog());
            publish("umi-2.apk", "not an apk".getBytes("UTF-8"));
            settings.findViewById(R.id.rl6).performClick();
            assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog, 10000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Title is the find_new string, two spaces, then the version text 2.0.
            assertEquals(settings.getString(R.string.find_new) + "  2.0",
                    ((TextView) dialog.findViewById(R.id.dialog_textview_title)).getText().toString());
            assertEquals(Constants.UPDATE_APP_TIP, ((TextView) dialog.findViewById(R.id.dialog_textview_edt_dialog_TextView)).getText().toString());
            dialog.findViewById(R.id.dialog_textview_ok).performClick();
            // Accepting the update replaces the dialog with a download progress dialog at once.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(Host.await(() -> "下载失败".equals(toast()), 10000));
            // Progress reached 100, so the whole file was downloaded before it was checked and
            // refused.
            assertEquals(100, pd.getProgress());
            // The first log under the Download tag gives the reason for the refusal.
            assertTrue(ShadowLog.getLogsForTag("Download").get(0).msg.endsWith("package signature mismatch"));
            // A refused file is not kept in external storage, and no installer activity is
            // started.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "umi-2.apk").exists());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            s.stop();
        }
    }

    @Test
    public void mainChecksAtStartAndRefusesUnsignedFile() throws Exception {
        Server s = version(2);
        try {
            JsonObject me = register(s, "13901100009");
            // Replaces the registration's user object with the filled-in detail, so the signed-in
            // user has a nickname, gender and age.
            me.add("user", Host.call("POST", "users/detail", token(me), "nickname=Xin&gender=1&age=20").get("data"));
            Host.signIn(me);
            publish("umi-2.apk", Files.readAllBytes(Paths.get("target/resources.ap_"))); // this app's package, unsigned
            MainActivity main = (MainActivity) Start.launch();
            // The update dialog appears at launch without any click.
            assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog, 10000));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview_ok).performClick();
            // A real but unsigned package produces a different toast and log message than the
            // plain-text file above.
            assertTrue(Host.await(() -> "文件下载错误".equals(toast()), 10000));
            assertEquals("upgrade file package or signature does not match", ShadowLog.getLogsForTag("Download").get(0).msg);
            assertFalse(new File(Environment.getExternalStorageDirectory(), "umi-2.apk").exists());
            main.getTabWidget().getChildTabViewAt(4).performClick(); // "me", then its settings button
            Host.await(() -> false, 300);
            // MainActivity hosts its tabs as local activities, so the settings click is made on
            // the current tab's activity.
            SettingActivity settings = open(main.getLocalActivityManager().getCurrentActivity(), R.id.frag_uc_msg_tv, SettingActivity.class);
            // The dot shows on arrival without waiting, since the latest version was already
            // stored by the check at launch.
            assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_version_new).getVisibility());
        } finally {
            s.stop();
        }
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        // Version 1 on the server is treated as no update; the manual check must only toast.
        Server s = version(1);
        try {
            SettingActivity settings = settings(register(s, "13901100010"));
            assertNull(toast()); // the check on opening is silent
            settings.findViewById(R.id.rl6).performClick();
            assertTrue(Host.await(() -> "已经是最新版本".equals(toast()), 10000));
            assertEquals(View.GONE, settings.findViewById(R.id.tv_version_new).getVisibility());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            s.stop();
        }
    }

    @Test
    public void kefuMailsSupportAndQqNeedsTheApp() throws Exception {
        KefuCenterActivity kefu = open(settings(Host.register("13901100011", "abc123")), R.id.rl7, KefuCenterActivity.class);
        kefu.findViewById(R.id.rl_email).performClick();
        // The started activity is a chooser; the mail intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("service@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("您的建议", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        kefu.findViewById(R.id.rl_qq).performClick();
        // With the package absent, the click only toasts and starts nothing.
        assertEquals("本机未安装QQ应用", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Registers the package named above with the shadow package manager so the same click now
        // finds it installed.
        shadowOf(kefu.getPackageManager()).installPackage(qq);
        kefu.findViewById(R.id.rl_qq).performClick();
        // Once installed, the click starts an intent whose data uses the mqqwpa scheme.
        assertEquals("mqqwpa", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
    }
    /** Hidden users: a page that came back empty keeps the list, and a failed pull ends its spinner so the next pull works. */
    @Test
    public void hiddenUsersKeepListOnEmptyPageAndPullAgainAfterFailure() throws Exception {
        JsonObject me = Host.register("13901100013", "abc123");
        String[] hid = new String[51];
        for (int i = 0; i < 51; i++) {
            // Phone numbers run from 13901100310 to 13901100360, kept apart from the other paging
            // test's range.
            hid[i] = id(Host.register("139011003" + (10 + i), "abc123"));
            Host.call("POST", "users/unSeeItsTopics", token(me), "blockUserId=" + hid[i]);
        }
        PingBiActivity list = open(settings(me), R.id.rl_pingbi, PingBiActivity.class);
        XListView xlv = (XListView) list.findViewById(R.id.xlv);
        assertTrue(Host.await(() -> xlv.getAdapter() != null && xlv.getCount() == 50 + 2, 10000));
        Host.call("POST", "users/seeItsTopics", token(me), "blockUserId=" + hid[0]);
        // Two hidden users are removed on the server after page 0 was loaded, so the screen still
        // shows 50 rows.
        Host.call("POST", "users/seeItsTopics", token(me), "blockUserId=" + hid[1]); // 49 left: the second page is empty
        xlv.setSelection(xlv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        xlv.onScrollStateChanged(xlv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.await(() -> false, 1500);
        // An empty next page must neither hide the list nor clear its 50 rows.
        assertEquals(View.VISIBLE, xlv.getVisibility());
        assertEquals(50 + 2, xlv.getCount());

        try {
            // offline(false) sits in finally, so later tests are back online even if a step here
            // throws.
            FindTest.offline(true);
            // Back at the top of the list so the pull applies to the first row.
            xlv.setSelection(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            FindTest.pull(xlv);
            Host.await(() -> false, 1500); // the request fails
        } finally {
            FindTest.offline(false);
        }
        // Back online, a second pull must work, which it can only do if the failed one ended its
        // spinner. It reloads page 0 with 49 rows plus header and footer.
        FindTest.pull(xlv);
        assertTrue(Host.await(() -> xlv.getCount() == 49 + 2, 10000));
    }
}
