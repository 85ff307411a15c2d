/*
 * Opens every activity declared in the app's manifest under Robolectric as a signed-in user and
 * records each one that throws. One intent carries the extras the screens read, so the test fails
 * once, with every failing class listed, rather than at the first one.
 */
package com.torritor.umi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Runs once before the class, so the backend from Host.server() is up before any screen sends
     * a request.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Host.server();
    }

    /** Every activity of the manifest opens for a signed-in user: its layout inflates and has the views the code looks up. */
    @Test
    public void everyActivityOpens() throws Exception {
        Host.signIn(Host.register("13900000021", "abc123"));
        MyApplication.getInstance().setSharedObject(new ArrayList<>()); // SelectCityActivity's cities for SelectCity2Activity
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.torritor.umi", PackageManager.GET_ACTIVITIES).activities) {
            try {
                Intent intent = new Intent(); // the extras that each screen's callers send
                intent.putExtra("topicId", 1L);
                intent.putExtra("zhanghao", "13900000021");
                intent.putExtra("isPhoto", "photo2");
                intent.putStringArrayListExtra("ParcelList", new ArrayList<>(Arrays.asList("http://images.example/a.png")));
                intent.putExtra("type", "PRIVATE").putExtra("targetId", "13900000021").putExtra("title", "umi");
                // setup() runs create, start and resume and makes the window visible, so layout
                // inflation and the view lookups in those callbacks all happen here.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
                e.printStackTrace();
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
