/*
 * Static app helpers: directory creation, dp-to-pixel conversion, package version lookup,
 * date-string parsing and short toasts. The helpers without a Context parameter read the
 * application object from MyApplication.getInstance().
 */
package com.torritor.enjoy.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import com.torritor.umi.MyApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True if the path already is a directory or mkdirs created it along with any missing
        // parents; false if a file occupies the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; example: 3 dp at density 1.5
        // is 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2pxFinal(float dp) {
        // Resources.getSystem() needs no Context and uses the system display metrics.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is expected to be found, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return packageInfo(MyApplication.getInstance()).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getVersion() {
        return getAppVersionName(MyApplication.getInstance());
    }

    /**
     * Directory of the app's SQLite files.
     */
    public static String getPath() {
        return MyApplication.getInstance().getFilesDir().getPath();
    }

    private static long parse(String pattern, String date) {
        if (date == null) {
            // Null and unparseable input both give 0, the same value as the epoch instant.
            return 0;
        }
        try {
            // A new SimpleDateFormat per call avoids sharing the non-thread-safe formatter; it
            // uses the default locale and time zone, so the result depends on the device zone, and
            // parse ignores any text after a match.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long transDateStringToLong5(String date) {
        return parse("yyyy-MM-dd", date);
    }

    public static long transDateStringToLong6(String date) {
        return parse("yyyy-MM-dd HH:mm:ss", date);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
