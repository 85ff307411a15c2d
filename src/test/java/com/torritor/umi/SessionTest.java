/*
 * Checks that the signed-in user is rebuilt from stored preferences after the in-memory copy is
 * cleared, and that logout removes both the user and the access token.
 */
package com.torritor.umi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    /** The signed-in user and token outlive the process (only the preferences stay) and are gone after logout. */
    @Test
    public void sessionSurvivesRestartAndEndsAtLogout() throws Exception {
        Host.signIn(Host.register("13900000031", "abc123"));
        // Nulling the cached field mimics a fresh process, so the next getCurrentUser() must
        // rebuild the user from storage instead of returning the object set at sign-in.
        ReflectionHelpers.setField(MyApplication.getInstance(), "currentUser", null);
        assertEquals("13900000031", MyApplication.getCurrentUser().getUsername());
        assertNotNull(MyApplication.getAccessToken());
        MyApplication.getInstance().logout();
        assertNull(MyApplication.getCurrentUser());
        assertNull(MyApplication.getAccessToken());
    }
}
