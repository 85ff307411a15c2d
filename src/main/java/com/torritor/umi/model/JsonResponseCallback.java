/*
 * Routes a FutureCallback result to one of three outcomes. A transport exception goes to
 * onException, a body whose JsonResponse reports failure goes to onError, and anything else goes
 * to the subclass's onSuccess with the raw JsonObject. The Activity is held through a
 * WeakReference so a pending request does not keep a closed screen alive. onError, onException and
 * showToast check that reference for null before touching the UI. Failures hide the BaseActivity
 * progress bar and show a message; an invalid token also finishes the current screen and
 * MainActivity.
 */
package com.torritor.umi.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.util.TastyToast;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public abstract class JsonResponseCallback implements FutureCallback<JsonObject> {


    WeakReference<Activity> activityWeakReference;

    public JsonResponseCallback(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }


    protected abstract void onSuccess(JsonObject result);


    @Override
    public void onCompleted(Exception e, JsonObject result) {

        if (e != null) {
            onException(e);
        } else {
            // Only the single-argument JsonResponse is built here, so just the status fields are
            // parsed. A body with neither "error" nor "success" is treated as an error.
            JsonResponse response = new JsonResponse(result);
            if (!response.isSuccess()) {
                onError(response);
            } else {
                onSuccess(result);
            }
        }

    }
    /**
     * Finds the foreground task's top activity through ActivityManager.getRunningTasks(1) and
     * loads its class by name. Returns null if that class cannot be loaded in this process.
     */
    public Class<?> getTopActivity() {
        Activity activity = activityWeakReference.get();
        Class<?> topActivity=null;
        String name = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();

        try {
            topActivity = Class.forName(name);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return topActivity;
    }

    /**
     * Subclasses may override this to handle failures themselves. The toast shows
     * errorDescription, which is null when the server sent only an error code.
     */
    protected void onError(JsonResponse response) {

        Activity activity = activityWeakReference.get();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideProgressBar();
            }
            showToast(response.getErrorDescription());
            // An invalid token finishes both the calling activity and the static
            // MainActivity.instance, when that instance is set.
            if (response.isAccessTokenInvalid()) {
                activity.finish();
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }

            }
        }
    }

    protected void onException(Exception e) {
        Activity activity = activityWeakReference.get();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressBar();
        }


        // Only UnknownHostException produces a message, a short warning toast about network
        // connectivity; any other exception just hides the progress bar.
        if (e instanceof UnknownHostException) {
            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请检查网络是否正常", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            return;

        }
    }


    private void showToast(final String text) {
        final Activity activity = activityWeakReference.get();
        if (activity != null) {
            // Posting through runOnUiThread keeps view creation on the main thread whatever thread
            // delivers the callback. The toast itself is built on the application context.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context context = MyApplication.getInstance().getApplicationContext();
                    Toast toastCustom = new Toast(context);
                    TextView tv = new TextView(context);
                    tv.setText(text);
                    tv.setTextSize(20);
                    tv.setPadding(10, 2, 10, 2);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(context.getResources().getColor(R.color.white));
                    tv.setBackgroundResource(R.drawable.bg_toast);
                    toastCustom.setView(tv);
                    toastCustom.setDuration(Toast.LENGTH_SHORT);
                    toastCustom.setGravity(Gravity.CENTER, 0, 0);
                    toastCustom.show();
                }
            });
        }
    }
}
