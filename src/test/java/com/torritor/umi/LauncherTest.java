/*
 * Checks which screen the app opens at launch for three stored states: nothing stored, a signed-in
 * user with a nickname, and a signed-in user without one. Each test builds its state through Host,
 * which registers on the in-process server and stores the token and user as the app does, then
 * calls Start.launch and inspects the activity it returns. The class-level backend method makes
 * Host.server create the server and point the HTTP proxy properties at it before any test sends a
 * request.
 */
package com.torritor.umi;

import android.app.Activity;
import android.app.TabActivity;

import com.google.gson.JsonObject;
import com.torritor.umi.activity.EditInformationActivity;
import com.torritor.umi.activity.GuideActivity;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.activity.PostsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    @Test
    public void newInstallLandsOnGuide() throws Exception {
        assertTrue(Start.launch() instanceof GuideActivity);
    }

    @Test
    public void completeProfileOpensMainWithItsTabs() throws Exception {
        JsonObject data = Host.register("13900000001", "abc123");
        String token = data.getAsJsonObject("token").get("access_token").getAsString();
        // users/detail returns the updated user, and putting it in place of the registration's
        // user makes signIn store a user with a nickname, the case that
        // emptyNicknameOpensProfileCompletion leaves out.
        data.add("user", Host.call("POST", "users/detail", token, "nickname=Lan&gender=1&age=20").get("data"));
        Host.signIn(data);
        Activity shown = Start.launch();
        assertTrue(shown instanceof MainActivity);
        assertEquals(5, ((TabActivity) shown).getTabWidget().getTabCount());
        assertTrue(((TabActivity) shown).getLocalActivityManager().getCurrentActivity() instanceof PostsActivity);
    }

    @Test
    public void emptyNicknameOpensProfileCompletion() throws Exception {
        Host.signIn(Host.register("13900000002", "abc123"));
        Activity shown = Start.launch();
        assertTrue(shown instanceof EditInformationActivity);
        assertTrue(shown.getIntent().getBooleanExtra("firstCompleteDetail", false));
    }
}
