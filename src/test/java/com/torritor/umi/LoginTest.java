/*
 * Covers logging in from the guide screen. A registered user with a profile reaches MainActivity
 * with the user and token stored, a wrong password shows the server's message and stays put, and
 * an empty password is refused on the field. The login helper walks the real path: it launches the
 * app, clicks the guide's login button, builds LoginActivity from the queued intent, then types
 * and sends. Replies arrive on the main looper, so tests wait with Host.await before checking
 * toasts, started activities or stored state.
 */
package com.torritor.umi;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torritor.umi.activity.GuideActivity;
import com.torritor.umi.activity.LoginActivity;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.model.JsonResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    /** GuideActivity's login button, then the phone and password typed and sent. */
    static LoginActivity login(String phone, String password) throws Exception {
        Activity guide = Start.launch();
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.tv_login).performClick();
        // getNextStartedActivity removes the intent that the click queued, and nothing starts it,
        // so LoginActivity is built from that intent by hand.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        // The activity is returned with its request possibly still in flight, so callers wait with
        // Host.await until the reply has been handled.
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    @Test
    public void registeredUserLandsOnMain() throws Exception {
        // Registering and then filling in the profile gives a user with a nickname, so the login
        // should land on MainActivity rather than on profile completion.
        String token = Host.register("13900000012", "abc123").getAsJsonObject("token").get("access_token").getAsString();
        Host.call("POST", "users/detail", token, "nickname=Mei&gender=1&age=22");
        login("13900000012", "abc123");
        final Intent[] started = new Intent[1];
        // started[0] is set inside the lambda because each getNextStartedActivity call removes the
        // intent it returns, so a second call would find nothing.
        assertTrue(Host.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("13900000012", MyApplication.getCurrentUser().getUsername());
        assertTrue(MyApplication.getAccessToken() != null);
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() throws Exception {
        Host.register("13900000013", "abc123");
        LoginActivity login = login("13900000013", "wrong1");
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null, 10000));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("手机号或密码错误", ((TextView) toast.getView()).getText().toString());
        // No started activity, an unfinished screen and no stored token show that the failed reply
        // left the app as it was.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getAccessToken());
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        // The empty password is caught on the screen, which puts the error on the password field,
        // and no activity is started.
        LoginActivity login = login("13900000014", "");
        assertEquals("请填写密码", ((EditText) login.findViewById(R.id.et_pwd)).getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A reply with an error but no error_description (an expired token's) is an error all the same: the screen closes. */
    @Test
    public void errorReplyWithoutDescriptionIsAnError() throws Exception {
        LoginActivity login = login("13900000015", ""); // refused on the screen: no request of its own
        JsonObject reply = new JsonObject();
        reply.addProperty("error", "invalid_token");
        // The callback is fed a reply with only an error field, and onSuccess stays empty because
        // the test checks only that the activity passed to the callback is finishing.
        new JsonResponseCallback(login) {
            @Override
            protected void onSuccess(JsonObject result) {
            }
        }.onCompleted(null, reply);
        assertTrue(login.isFinishing());
    }
}
