/*
 * Logs in with phone and password through an OAuth password grant, stores the returned token and
 * user, and opens either the profile editor or the main screen. onClick checks the fields and
 * sends the request with code LOGIN. The base class later hands the response to parseData, which
 * ignores other codes.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.torritor.android.util.StringUtils;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.model.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AsyncTaskActivity {
    private static final int LOGIN = 1;
    private EditText et_phone;
    private EditText et_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that logout finishes this screen too.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        getSwipeBackLayout().setEnableGesture(false);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        // A phone number passed in prefills the field.
        String number = getIntent().getStringExtra("number");
        if (number != null) {
            et_phone.setText(number);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        // Shown when the caller marks the previous session as expired.
        if (getIntent().getBooleanExtra("expired_login", false)) {
            showNotice(getString(R.string.refreshtoken));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                intent.putExtra("zhanghao", et_phone.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.tv_login:
                String phone = et_phone.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                // The phone is checked first. Only the first empty field gets an error, and no
                // request is sent.
                if (StringUtils.isNullOrEmpty(phone)) {
                    et_phone.setError("请填写手机号");
                } else if (StringUtils.isNullOrEmpty(pwd)) {
                    et_pwd.setError("请填写密码");
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("username", phone);
                    map.put("password", pwd);
                    // These are the form fields of the OAuth password grant; the reply comes back
                    // through parseData with code LOGIN.
                    map.put("grant_type", "password");
                    login(LOGIN, map, "http://api.example:8011/umiclient/oauth/token");
                }
                break;
        }
    }

    @Override
    public void parseData(int requestCode, JSONObject jsonObject) {
        if (requestCode != LOGIN) {
            return;
        }
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            // Stored under the key getAccessToken reads. apply writes in the background, while the
            // user below is saved with commit.
            MyApplication.getSharedUserInfo().edit().putString("access_token",
                    data.getJSONObject("token").getString("access_token")).apply();
            User user = new Gson().fromJson(data.getJSONObject("user").toString(), User.class);
            MyApplication.getInstance().saveUser(user);
            Intent intent;
            // A user without a nickname, or with incomplete info, first goes to the profile
            // editor, flagged as the first completion.
            if (StringUtils.isNullOrEmpty(user.getNickname()) || !user.isInfoCompleted()) {
                intent = new Intent(this, EditInformationActivity.class);
                intent.putExtra("firstCompleteDetail", true);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            // Clearing the task leaves nothing behind the new screen, so Back cannot return to
            // login or the guide.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.network_error_try_again);
        }
    }
}
