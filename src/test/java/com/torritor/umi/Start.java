/*
 * Runs the app from its launcher under Robolectric and records the screen it settles on. main runs
 * the Launch test class through JUnitCore, prints each failure's trace and exits with 0 on success
 * or 1 otherwise. Launch first prints the port of Host.server(). Its test then calls launch to
 * follow the started activities, gathers visible texts with texts, and draws the window into
 * target/screen.png.
 */
package com.torritor.umi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritor.umi.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user would: the backend stand-in, the proxy setting, the manifest's launcher under Robolectric. */
public class Start {
    public static void main(String[] args) {
        // Robolectric reads this when its runner starts, so it must be set before runClasses;
        // false makes it instrument the Android jars at run time instead of using prebuilt
        // instrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Follows the started activities from the launcher, then reports the screen that shows. */
    public static Activity launch() throws Exception {
        Activity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper's clock by 1.1 s and runs whatever falls due, so work the
        // welcome screen posts with a shorter delay happens before the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next;
        // getNextStartedActivity removes the intent it returns, and each activity set up here may
        // start another, so the loop ends on an empty queue with shown as the last one built; each
        // intent must name an Activity class explicitly.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        Host.await(() -> false, 1500);
        return shown;
    }

    static void texts(View v, List<String> out) {
        // Visits parents before children; isShown also checks every ancestor's visibility, and
        // TextView subclasses such as Button count too.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * The qualifiers give a 360x640 dp screen at 2 px per dp (720x1280 px), and native graphics
     * make draw produce real pixels for the screenshot.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @BeforeClass
        public static void backend() throws Exception {
            System.out.println("backend stand-in on 127.0.0.1:" + Host.server().port());
        }

        @Test
        public void launch() throws Exception {
            Activity shown = Start.launch();
            View root = shown.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            // createBitmap throws if the decor view has zero width or height, so setup must
            // already have laid it out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + shown.getClass().getName());
            System.out.println("texts: " + texts);
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }
}
