/*
 * Settings screen that sends each row to another screen or action, shows the cache size and app
 * version, and handles logout and update checks. On creation it fills the views and runs a quiet
 * version check. Both version checks compare the server's version code with the installed one;
 * when the server's is newer, they show the new-version marker and save the server version as JSON
 * under Constants.LATEST_VERSION in shared app info. onStart reads that saved JSON back, so the
 * marker reflects the last known server version before any check finishes. Logout needs
 * confirmation in a dialog, then asks the server, and on success clears the session and restarts
 * at the guide screen.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torritor.enjoy.util.Utils;
import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.Constants;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.dialog.UpdateAppDialog;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Version;
import com.torritor.umi.util.DataCleanManager;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.MyAlertDialog;

public class SettingActivity extends AsyncTaskActivity {
    public static final String TAG = "SettingActivity";

    private TextView tv_logout, tv_cache, tv_version, titlle_tv, tv_version_bottom;
    private ImageView title_left_btn, tv_version_new;
    private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl_pingbi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_u);
        initView();
        checkVersionQuietly();
    }

    private void initView() {
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        // Measuring the cache size may throw. The exception is only printed, and tv_cache keeps
        // its layout text.
        try {
            String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
            // A null or empty size is shown as "0.00M".
            if (!"".equals(totalCacheSize) && totalCacheSize != null) {
                tv_cache.setText(totalCacheSize);
            } else {
                tv_cache.setText("0.00M");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText(getString(R.string.version) + " " + Utils.getVersion());
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(this);
        titlle_tv = (TextView) findViewById(R.id.title_tv);
        titlle_tv.setVisibility(View.VISIBLE);
        titlle_tv.setText(R.string.setting);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.VISIBLE);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_left_btn.setOnClickListener(this);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl1.setOnClickListener(this);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setOnClickListener(this);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl3.setOnClickListener(this);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl4.setOnClickListener(this);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rl5.setOnClickListener(this);
        rl6 = (RelativeLayout) findViewById(R.id.rl6);
        rl6.setOnClickListener(this);
        rl7 = (RelativeLayout) findViewById(R.id.rl7);
        rl_pingbi = (RelativeLayout) findViewById(R.id.rl_pingbi);
        rl_pingbi.setOnClickListener(this);
        rl7.setOnClickListener(this);
        tv_version_bottom = (TextView) findViewById(R.id.tv_version_bottom);
        tv_version_bottom.setText("版本" + Utils.getVersion());
        tv_version_new = (ImageView) findViewById(R.id.tv_version_new);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so a version saved by either check shows up
        // without a new request. With nothing saved, the marker stays hidden.
        String ver = MyApplication.getSharedAppInfo()
                .getString(Constants.LATEST_VERSION, null);
        if (ver != null) {
            Version version = new GsonBuilder().create().fromJson(ver, Version.class);
            // For example, installed code 12 with saved code 13 shows the marker, and a saved code
            // of 12 or lower hides it.
            if (Utils.getVersionCode() < version.getVersionCode()) {
                tv_version_new.setVisibility(View.VISIBLE);
            } else {
                tv_version_new.setVisibility(View.GONE);
            }
        } else {
            tv_version_new.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl1:
                intent = new Intent(SettingActivity.this, NotifyModeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl2:
                intent = new Intent(SettingActivity.this, ChangePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.rl3:
                intent = new Intent(SettingActivity.this, BlackListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl4:
                intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("path", "http://www.app-server.example:8011/umiclient/wrd.html");
                intent.putExtra("title", getString(R.string.uing_issue));
                startActivity(intent);
                break;
            case R.id.rl5:
                // The label is set to "0.00M" straight away rather than measured again after
                // clearing.
                DataCleanManager.clearAllCache(this);
                tv_cache.setText("0.00M");
                break;
            case R.id.rl6:
                // false marks this as a check the user asked for, so an up-to-date result also
                // gets a toast.
                checkVersion(false);
                break;
            case R.id.rl7:
                intent = new Intent(SettingActivity.this, KefuCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_pingbi:
                intent = new Intent(SettingActivity.this, PingBiActivity.class);
                startActivity(intent);
                break;
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.tv_logout:
                // Logout runs only from the positive button; the negative button's listener has an
                // empty body.
                new MyAlertDialog(this).builder()
                        .setMsg(getString(R.string.islogout)).setPositiveButton(getString(R.string.commit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

                break;
        }

    }

    private void logout() {
        getAuthoriedIon("http://www.app-server.example:8011/umiclient/logoutget")
                .asJsonObject().setCallback(new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JsonObject result) {
                JsonResponse response = new JsonResponse(result);
                if (response.isSuccess()) {
                    // Only a success response clears the local session. The guide screen then
                    // starts with CLEAR_TOP and CLEAR_TASK, so the task is emptied and earlier
                    // screens can't be reached with back. MainActivity's static instance is also
                    // finished when one exists.
                    MyApplication.getInstance().logout();
                    Intent intent = new Intent(SettingActivity.this, GuideActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                }
            }
        });

    }


    /**
     * Asks the server for the latest version. When its code is higher than the installed one, this
     * marks it, saves it and offers an UpdateAppDialog whose OK button calls download with the
     * version's download URL. autoCheck only controls the up-to-date toast: false shows it and
     * true stays silent. A failed request (e not null) or an unsuccessful response changes nothing
     * on screen.
     */
    public void checkVersion(final boolean autoCheck) {
        String path = "http://www.app-server.example:8011/umiclient/checkVersion";
        Ion.with(this)
                .load(path)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject
                            result) {
                        hideProgressBar();
                        if (e == null) {
                            JsonResponse<Version> response = new JsonResponse<Version>(result, Version.class);
                            if (response.isSuccess()) {

                                final Version version = response.getData();
                                if (version.getVersionCode() > Utils.getVersionCode()) {
                                    tv_version_new.setVisibility(View.VISIBLE);
                                    Gson gson = new GsonBuilder().create();
                                    // Saved as Gson JSON so that onStart can rebuild the Version
                                    // with the same Gson mapping. commit() writes synchronously
                                    // before the dialog is built.
                                    MyApplication.getSharedAppInfo().edit().putString
                                            (Constants.LATEST_VERSION, gson.toJson
                                                    (version)).commit();
                                    final UpdateAppDialog dialog = new UpdateAppDialog
                                            (SettingActivity.this);
                                    dialog.setText(getString(R.string.find_new) + "  " + version.getVersionName(),
                                            Constants.UPDATE_APP_TIP);
                                    dialog.setOk_linster(new DbtnLinster() {

                                        @Override
                                        public void onClick(View view) {

                                            // version is final, so this listener can still read
                                            // its download URL after the callback has returned;
                                            // the dialog closes once download is called.
                                            download(version.getDownloadUrl());
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setCancle_linster(new DbtnLinster() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    tv_version_new.setVisibility(View.GONE);
                                    // Only a check the user asked for reports that the app is
                                    // current; the automatic path just hides the marker.
                                    if (!autoCheck)
                                        TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "已经是最新版本", TastyToast.LENGTH_SHORT, 4);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends the same request and makes the same comparison as checkVersion, but never shows a
     * dialog or toast. It only updates the marker and the saved version, so it can run on creation
     * without interrupting the user.
     */
    public void checkVersionQuietly() {
        String path = "http://www.app-server.example:8011/umiclient/checkVersion";
        Ion.with(this)
                .load(path)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject
                            result) {
                        hideProgressBar();
                        if (e == null) {
                            JsonResponse<Version> response = new JsonResponse<Version>(result, Version.class);
                            if (response.isSuccess()) {

                                final Version version = response.getData();
                                if (version.getVersionCode() > Utils.getVersionCode()) {
                                    tv_version_new.setVisibility(View.VISIBLE);
                                    Gson gson = new GsonBuilder().create();
                                    MyApplication.getSharedAppInfo().edit().putString
                                            (Constants.LATEST_VERSION, gson.toJson
                                                    (version)).commit();
                                } else {
                                    tv_version_new.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }


}
