/*
 * Holds process-wide state reached through static getters: the last created instance, a shared
 * cookie store, the logged-in user and lazily made services. onCreate must run first, because
 * every static getter reads instance. The session lives in the user_info preferences, which hold
 * the token and the user JSON; logout wipes them along with the cookies and the registered
 * activities. The app_info preferences keep settings that outlive a logout.
 */
package com.torritor.umi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.service.LocationService;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.torritor.android.tasks.TaskManager;
import com.torritor.enjoy.databaseHelper.DatabaseManager;
import com.torritor.enjoy.imageloader.ImageLoader;
import com.torritor.enjoy.model.Photo;
import com.torritor.umi.model.User;
import com.torritor.umi.service.OssService;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Application singleton: session (token and current user in the user preferences), app
 * preferences and the shared services.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public static boolean isLogin;
    public static boolean isdownload;
    /** Photos whose big bitmaps the image viewer recycles. */
    public static List<Photo> photos;
    /** Cookies shared by all HttpClient requests. */
    public static CookieStore cookieStore;

    public LocationService locationService;
    /** The list video playing now, or null. */
    public JCVideoPlayerStandard VideoPlaying;

    private static final String USER = "user";
    private User currentUser;
    private TaskManager taskManager;
    private OssService ossService;
    private ImageLoader imageLoader;
    private DatabaseManager dbManager;
    private Object sharedObject;
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so the static getters work from here on.
        instance = this;
        cookieStore = new BasicCookieStore();
        // The one network setting: the JVM proxy, when given, carries Ion's requests too.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost != null && proxyPort != null) {
            // A port that is not a number makes parseInt throw during startup.
            Ion.getDefault(this).configure().proxy(proxyHost, Integer.parseInt(proxyPort));
        }
        locationService = new LocationService(getApplicationContext());
        taskManager = new TaskManager();
        imageLoader = new ImageLoader();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getSharedUserInfo() {
        return instance.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedAppInfo() {
        return instance.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    public static String getAccessToken() {
        // Null when no login has stored a token, and again after logout.
        return getSharedUserInfo().getString("access_token", null);
    }

    /**
     * Makes the user current and keeps it, as JSON, in the user preferences.
     */
    public void saveUser(User user) {
        currentUser = user;
        // commit writes synchronously, so the JSON is on disk before this returns.
        getSharedUserInfo().edit().putString(USER, new Gson().toJson(user)).commit();
    }

    /**
     * The logged-in user, or null.
     */
    public static User getCurrentUser() {
        // Loads lazily from the stored JSON, for example after the process restarts. The cached
        // object is then returned until saveUser or logout replaces it.
        if (instance.currentUser == null) {
            String json = getSharedUserInfo().getString(USER, null);
            if (json != null) {
                instance.currentUser = new Gson().fromJson(json, User.class);
            }
        }
        return instance.currentUser;
    }

    /**
     * A copy of the logged-in user to edit, or null.
     */
    public static User copyLoginUser() {
        User user = getCurrentUser();
        // A Gson round trip builds a separate object, so edits don't touch the cached user until
        // they are passed to saveUser.
        return user == null ? null : new Gson().fromJson(new Gson().toJson(user), User.class);
    }

    /**
     * Forgets token, user and cookies, and finishes the activities registered with addActivity.
     */
    public void logout() {
        // Synchronous clear, so a following getAccessToken already sees null.
        getSharedUserInfo().edit().clear().commit();
        currentUser = null;
        cookieStore.clear();
        for (WeakReference<Activity> ref : activities) {
            // Activities that were already collected are skipped.
            if (ref.get() != null) {
                ref.get().finish();
            }
        }
        activities.clear();
    }

    public void addActivity(Activity activity) {
        // Weak, so registration never keeps a finished activity in memory.
        activities.add(new WeakReference<>(activity));
    }

    public static TaskManager getTaskManager() {
        return instance.taskManager;
    }

    public static OssService getOssService() {
        // Created on first use, and the same object is returned afterwards; getDBManager works the
        // same way.
        if (instance.ossService == null) {
            instance.ossService = new OssService(instance);
        }
        return instance.ossService;
    }

    public static ImageLoader getImageLoder() {
        return instance.imageLoader;
    }

    public static DatabaseManager getDBManager() {
        if (instance.dbManager == null) {
            instance.dbManager = new DatabaseManager();
        }
        return instance.dbManager;
    }

    public void setSharedObject(Object sharedObject) {
        // One slot: each call replaces the previous object.
        this.sharedObject = sharedObject;
    }

    public Object getSharedObject() {
        return sharedObject;
    }

    /**
     * Push stand-in: applies the saved notification choice.
     */
    public void bindRegistrationId(Context context) {
        // Push runs unless the saved setting is false; the default is on.
        if (getSharedAppInfo().getBoolean(Constants.IsNotify, true)) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }
    }
}
