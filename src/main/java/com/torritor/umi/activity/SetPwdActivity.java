/*
 * Collects a password twice and sends it to the server, either to register a new account or to
 * reset a forgotten password, depending on the resetPwd extra. The phone number, validation code
 * and dialing code arrive as extras from the previous screen and are sent along unchanged. Both
 * paths run validateInput first and send nothing if it fails. Registration stores the returned
 * access token and user, then opens EditInformationActivity. A reset opens LoginActivity,
 * prefilling the current user's name when it looks like a mobile number.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torritor.android.util.StringUtils;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.User;
import com.torritor.umi.util.TastyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPwdActivity extends AsyncTaskActivity {

    private String phoneNumber;
    private String dialingCode;


    // UI references.
    private TextView tv_commit;
    private EditText et_pwd;
    private EditText et_pwd_again;
    private ImageView iv_back;
    private String validationCode;
    private boolean isResetPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // These extras are read before the layout is set, and each is null if the starting intent
        // omitted it. resetPwd defaults to false, which selects registration.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        validationCode = getIntent().getStringExtra("validationCode");
        dialingCode = getIntent().getStringExtra("dialingCode");
        isResetPwd = getIntent().getBooleanExtra("resetPwd", false);
        setContentView(R.layout.activity_set_pwd);
        initView();
    }

    private void initView() {
        TextView middle_tv = (TextView) findViewById(R.id.tv_register);
        // The header always shows the forgot-password text, in registration mode as well as reset
        // mode.
        middle_tv.setText(R.string.forgetpassword);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                // isResetPwd picks the server call: false registers the phone number as a new
                // user, and true sets a new password for it.
                if (!isResetPwd)
                    commitRegister();
                else
                    changePwd();
                break;
        }
    }

    private void changePwd() {
        if (validateInput()) {
            // Trimmed the same way validateInput trims it, so the value sent is the one that
            // passed the checks.
            String newPwd = et_pwd.getText().toString().trim();
            showProgressBar();
            Ion.with(this)
                    .load("http://www.app-server.example:8011/umiclient/users/resetPwd")
                    .setBodyParameter("phoneNumber", phoneNumber)
                    .setBodyParameter("newPwd", newPwd)
                    .setBodyParameter("validationCode", validationCode)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            hideProgressBar();
                            // A null result means no JSON arrived, for example on a network
                            // failure. The user is asked to check the network and nothing else
                            // happens.
                            if (result == null) {
                                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"请检查网络是否正常",TastyToast.LENGTH_SHORT,TastyToast.WARNING);
                                return;
                            }
                            JsonResponse response = new JsonResponse(result);
                            if (response.isSuccess()) {
                                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"修改密码成功，请重新登录!",TastyToast.LENGTH_SHORT,1);
                                Intent intent = new Intent(SetPwdActivity.this, LoginActivity.class);
                                // The login screen gets the username as the "number" extra only
                                // when a user is still stored and its username passes isMobile.
                                // Otherwise it opens with no prefilled number.
                                if(MyApplication.getCurrentUser()!=null){
                                    boolean judge = isMobile(MyApplication.getCurrentUser().getUsername().toString());
                                    if(judge){
                                        intent.putExtra("number",MyApplication.getCurrentUser().getUsername());
                                    }
                                }
                                startActivity(intent);
                                finish();
                            } else {
                                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),response.getErrorDescription(),TastyToast.LENGTH_SHORT,TastyToast.WARNING);

                            }
                        }
                    });
        }
    }

    /**
     * Returns true only for a non-empty string of exactly 11 digits whose first digit is 1 and
     * whose second is 3, 4, 5, 7 or 8, because matches() requires the whole string to fit.
     * "13812345678" passes, while "12812345678" and "1381234567" fail.
     */
    public static boolean isMobile(final String str) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        p = Pattern.compile("[1][34578]\\d{9}");  //验证手机号
        if (TextUtils.isEmpty(str)) return false;
        else {
            m = p.matcher(str);
            b = m.matches();
        }
        return b;
    }

    private void commitRegister() {
        if (validateInput()) {
            String pwd = et_pwd.getText().toString().trim();
            Ion.with(this)
                    .load("http://www.app-server.example:8011/umiclient/users/register")
                    .setBodyParameter("username", phoneNumber)
                    .setBodyParameter("validationCode", validationCode)
                    .setBodyParameter("dialingCode", dialingCode)
                    .setBodyParameter("password", pwd)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            //这里可以根要务器返回的json判断是否登陆成功
                            if (result == null) {
                                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(),"请检查网络是否正常",TastyToast.LENGTH_SHORT,TastyToast.WARNING);
                                return;
                            }
                            JsonResponse response = new JsonResponse(result);
                            if (response.isSuccess()) {
                                // A success payload holds data.token.access_token and data.user.
                                // The token is stored under "access_token" in the shared user
                                // info, and the user object is parsed with Gson and saved on the
                                // application.
                                JsonObject data = result.get("data")
                                        .getAsJsonObject();
                                String accessToken = data.get("token")
                                        .getAsJsonObject()
                                        .get("access_token")
                                        .getAsString();
                                SharedPreferences sharedUserInfo =
                                        MyApplication.getSharedUserInfo();
                                sharedUserInfo.edit().putString("access_token",
                                        accessToken).apply();
                                JsonObject userJson = data.get("user")
                                        .getAsJsonObject();
                                Gson gson = new Gson();
                                User user = gson.fromJson(userJson,
                                        User.class);
                                MyApplication.getInstance().saveUser(user);
                                Intent intent = new Intent(SetPwdActivity.this, EditInformationActivity.class);
                                intent.putExtra("firstCompleteDetail", true);
                                startActivity(intent);
                                // Finishing after startActivity removes this screen from the back
                                // stack, so leaving the next screen does not return here.
                                finish();
                            } else {
                                showNotice(response.getErrorDescription());
                            }
                        }
                    });
        }
    }

    @Nullable
    private boolean validateInput() {
        boolean flag = false;
        String pwd = et_pwd.getText().toString().trim();
        String pwdAgain = et_pwd_again.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(pwd)) {
            et_pwd.setError("请填写密码");
        } else if (StringUtils.isNullOrEmpty(pwdAgain)) {
            et_pwd_again.setError("请确认密码");
        } else if (!pwd.equals(pwdAgain)) {
            et_pwd.setError("两次输入的密码不匹配");
        } else if (!isValidPassword(pwd)) {
            et_pwd.setError("密码须包含英文字母和数字，长度为6~12个字符");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Accepts 6 to 12 characters made only of ASCII letters and digits. The two lookaheads reject
     * strings that are all digits or all letters, so "abc123" passes while "123456", "abcdef" and
     * "ab12" fail.
     */
    public static boolean isValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;
        String PASSWORD_PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }


}
