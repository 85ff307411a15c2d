/*
 * Lets the user change their password. The commit button runs validateInput over the three fields.
 * Only when every check passes does changePwd send the old and new passwords to the server, show a
 * toast on success and close the screen. isValidPassword is the public static format rule that
 * validateInput applies last, after the emptiness and match checks.
 */
package com.torritor.umi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.android.util.StringUtils;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePwdActivity extends AsyncTaskActivity
{
    private EditText et_new_pwd, et_old_pwd, et_pwd_again;
    private ImageView iv_back;
    private TextView title_tv, tv_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers the screen with the application singleton.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_change_pwd);
        initView();
    }

    private void initView()
    {
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.change_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
        // The back arrow is found through the common title bar id title_left_btn, which onClick
        // matches on.
        iv_back = (ImageView) findViewById(R.id.title_left_btn);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setImageResource(R.drawable.bt_back);
        tv_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_commit:
                changePwd();
                break;
            case R.id.title_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void changePwd()
    {
        if (validateInput())
        {
            // Reads the values again after validation and trims them the same way, so the server
            // gets exactly what was checked.
            String newPwd = et_new_pwd.getText().toString().trim();
            String oldPwd = et_old_pwd.getText().toString().trim();
            showProgressBar();
            // Sends both passwords as body parameters in one authorized request.
            getAuthoriedIon("http://www.service-host.example/umiclient/users/updatePwd").setBodyParameter("oldPwd", oldPwd)
                    .setBodyParameter("newPwd", newPwd).asJsonObject().setCallback(new JsonResponseCallback(ChangePwdActivity.this)
            {
                @Override
                public void onSuccess(JsonObject jsonObject)
                {
                    hideProgressBar();
                    JsonResponse<String> data = new JsonResponse<>(jsonObject);
                    // The screen stays open if the server reports a failure.
                    if (data.isSuccess())
                    {
                        showToast("修改密码成功");
                        finish();
                    }
                }
            });
        }
    }

    @Nullable
    private boolean validateInput()
    {
        // Runs the checks in field order and stops at the first failure, so only one field gets an
        // error and focus at a time.
        boolean isValid = false;
        String newPwd = et_new_pwd.getText().toString().trim();
        String oldPwd = et_old_pwd.getText().toString().trim();
        // Trims all three inputs, so spaces around a password are ignored and a field holding only
        // spaces counts as empty.
        String newPwdAgain = et_pwd_again.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(oldPwd))
        {
            et_old_pwd.setError("请填写旧密码");
            et_old_pwd.requestFocus();
        } else if (StringUtils.isNullOrEmpty(newPwd))
        {
            et_new_pwd.setError("请填写新密码");
            et_new_pwd.requestFocus();
        } else if (StringUtils.isNullOrEmpty(newPwdAgain))
        {
            et_pwd_again.setError("请确认新密码");
            et_pwd_again.requestFocus();
        } else if (!newPwd.equals(newPwdAgain))
        {
            // Reports a mismatch on the new-password field, not on the confirmation field.
            et_new_pwd.setError("两次输入的密码不匹配");
            et_new_pwd.requestFocus();
        } else if (!isValidPassword(newPwd))
        {
            // The format check comes after the match check, so it is only reached when both
            // entries agree.
            et_new_pwd.setError("密码须包含英文字母和数字，长度为6~12个字符");
            et_new_pwd.requestFocus();
        } else
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 验证密码格式<br>
     * /^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$/；（数字、字母， 6-12位）
     */
    public static boolean isValidPassword(String password)
    {
        // The two lookaheads reject an all-digit or all-letter string, and the character class
        // allows only ASCII letters and digits, 6 to 12 long. So "abc123" passes, "123456" and
        // "abcdef" fail, and "abc_123" fails on the underscore.
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
