/*
 * Runs phone-number registration: the user picks a country, enters a number, requests an SMS code,
 * types the 4-character code and ticks the terms box. The code is then checked on the server, and
 * the number, code and dialing code are handed to SetPwdActivity. A TextWatcher on the number and
 * a finish listener on the code field gate the send and next buttons with one shared number rule.
 * Each button's "fake" twin is shown while the button is disabled and hidden when it is enabled. A
 * successful send starts a 60-second Timer countdown that blocks resending. A chosen country
 * arrives through onActivityResult and replaces dialingCode, which both the gating rule and both
 * requests read.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torritor.enjoy.widget.PayPwdEditText;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.util.TastyToast;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends AsyncTaskActivity {


    private EditText et_phone;
    private ImageView iv_back;
    private TextView tv_send,tv_send_fake;
    private TextView et_country;
    private TextView tv_country;
    private TextView tv_phone;
    private CheckBox cb;
    private TextView tv_law;
    private PayPwdEditText et_val;
    private TextView tv_next,tv_next_fake;
    /**
     * Holds the last code delivered by the code field's finish listener; it starts empty, so the
     * next button cannot be enabled until a full code has been entered.
     */
    private String val="";//验证码
    /**
     * Default country id and dialing code, used until the country picker returns a choice;
     * validateCode refuses to send anything while countryId is empty.
     */
    private String countryId="156";//国家码
    private String dialingCode="86";
    /**
     * Countdown timer for resending; it is null when no countdown runs and is replaced on every
     * successful send.
     */
    Timer timer;
    private TextView tv_ver;
    /*60秒倒计时*/
    int i=60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_register);
        getSwipeBackLayout().setEnableGesture(false);
        initView();
    }

    private void initView() {
        et_val = (PayPwdEditText) findViewById(R.id.et_val);
        et_phone = (EditText) findViewById(R.id.et_phone);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_country = (TextView) findViewById(R.id.et_country);
        et_country.setText("中国");
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send_fake = (TextView) findViewById(R.id.tv_send_fake);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_ver = (TextView) findViewById(R.id.tv_ver);
        tv_law = (TextView) findViewById(R.id.tv_law);
        tv_next_fake = (TextView) findViewById(R.id.tv_next_fake);
        tv_law.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tv_law.getPaint().setAntiAlias(true);//抗锯齿
        tv_law.setTextColor(Color.GRAY);
        cb = (CheckBox) findViewById(R.id.cb);
        tv_law.setOnClickListener(this);
        tv_country.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        // Both action buttons start disabled; only the listeners set up below enable them, once
        // the number is valid and, for next, once a 4-character code is stored.
        tv_send.setEnabled(false);
        tv_next.setEnabled(false);
        iv_back.setOnClickListener(this);
        et_country.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        et_val.initStyle(R.drawable.edit_num_bg,4,0.33f,R.color.transparent,R.color.color999999,20);
        et_val.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                val=str;
                // Because && binds tighter than ||, the rule is (non-"86" dialing code and a
                // non-empty number) or (a number starting with "1" and exactly 11 characters
                // long). For example, with "86", "12345678901" passes and "1234567890" fails,
                // while with "44" any non-empty number passes. The trimmed text is tested, so
                // surrounding spaces are ignored.
                if (val.length()==4&&(!"86".equals(dialingCode)&&et_phone.getText().toString().trim().length()>0||et_phone.getText().toString().trim().startsWith("1")&&et_phone.getText().toString().trim().length()==11)){
                    tv_next_fake.setVisibility(View.GONE);
                    tv_next.setEnabled(true);

                }else {
                    tv_next_fake.setVisibility(View.VISIBLE);
                    tv_next.setEnabled(false);
                }
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same number rule as the code listener; if the number becomes valid
                // while a 4-character code is already stored, next is enabled as well, so the two
                // fields can be filled in either order.
                if(!"86".equals(dialingCode)&&et_phone.getText().toString().trim().length()>0||et_phone.getText().toString().trim().startsWith("1")&&et_phone.getText().toString().trim().length()==11){
                    tv_send_fake.setVisibility(View.GONE);
                    tv_send.setEnabled(true);//可以点击
                    if (val.length()==4){
                        tv_next_fake.setVisibility(View.GONE);
                        tv_next.setEnabled(true);
                    }
                }else {
                    tv_send_fake.setVisibility(View.VISIBLE);
                    tv_send.setEnabled(false);//不能再点击
                }
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_country:
            case R.id.tv_country:
                // Request code 1 is what onActivityResult matches, together with result code 501,
                // to read the chosen country.
                Intent i = new Intent(RegisterActivity.this, SelectCountryActivity.class);
                startActivityForResult(i, 1);
                break;
            case R.id.tv_next:
                validateCode();
                break;
            case R.id.tv_law:
                Intent intent=new Intent(RegisterActivity.this,LawActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_send://发送验证码
                sendValidationCode();
                break;
        }
    }

    //验证验证码
    private void validateCode() {
        // A country id must be set and the terms checkbox ticked before any request is sent;
        // failing either check only shows a warning toast.
        if (countryId.equals("")){
            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请选择国家", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
        }
        else if(cb.isChecked()){
            showProgressBar();
            String url="http://api.example:8011/umiclient/sms/validatePhone";
            // Sends the dialing code, the untrimmed phone text and the stored code as query
            // parameters, and parses the reply as JSON when it completes.
            Ion.with(this)
                    .load(url)
                    .addQuery("dialingCode",dialingCode)
                    .addQuery("phoneNumber",et_phone.getText().toString())
                    .addQuery("validationCode",val)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // The progress bar is hidden whatever the outcome; when no result came
                            // back nothing else happens and the user stays on this screen.
                            hideProgressBar();
                            if (result!=null){
                                JsonResponse jsonResponse=new JsonResponse(result);
                                if (jsonResponse.isSuccess()){
                                    // On success the exact values that were just verified are
                                    // passed on, so the next screen receives the same number, code
                                    // and dialing code.
                                    Intent intent=new Intent(RegisterActivity.this,SetPwdActivity.class);
                                    intent.putExtra("phoneNumber",et_phone.getText().toString());
                                    intent.putExtra("validationCode",val);
                                    intent.putExtra("dialingCode",dialingCode);

                                    startActivity(intent);
                                }else {
                                    showNotice(jsonResponse.getErrorDescription());
                                }
                            }


                        }
                    });
        }else{
            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请阅读并同意《Uing条款》", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
        }

    }

    //发送验证码
    private void sendValidationCode() {
        // The progress bar shown here is hidden in the callback on both the success and the error
        // path.
        showProgressBar();
        String phoneNumber=et_phone.getText().toString();
        String url="http://api.example:8011/umiclient/sms/sendSmsValidationCode";
        Ion.with(this)
                .load(url)
                .addQuery("dialingCode",dialingCode)
                .addQuery("phoneNumber",phoneNumber)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        hideProgressBar();
                        // With e == null the request completed with a JSON body; the server's
                        // success flag then decides between starting the countdown and showing its
                        // error description.
                        if (e==null){
                            JsonResponse jsonResponse=new JsonResponse(result);
                            if (jsonResponse.isSuccess()){
                                showNotice("验证码已发送");
                                if (timer != null) {
                                    timer.cancel();//改号重发时停掉上一次的倒计时
                                    i=60;
                                }
                                // i is reset only when an earlier timer was still running;
                                // otherwise it already holds 60 from the reset at the end of the
                                // previous countdown.
                                timer = new Timer();//定时器显示验证码状态
                                tv_send_fake.setVisibility(View.VISIBLE);
                                tv_send.setEnabled(false);//不能再点击
                                // The label shows the full count at once, because the first tick
                                // only comes one second later.
                                tv_ver.setText("("+i+")"+"后再次发送");
                                // The task runs on a background thread after a 1-second delay and
                                // then every second, so it only decrements i and posts the label
                                // update to the UI thread. When i reaches 0, i goes back to 60,
                                // the label is cleared, the timer is cancelled and nulled, and
                                // send is enabled again. For example, the label shows "(60)" at
                                // the send and "(59)" one second later, and it is cleared after 60
                                // seconds.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        i=i-1;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                tv_ver.setText("("+i+")"+"后再次发送");
                                                if (i==0) {
                                                    i=60;//初始化
                                                    tv_ver.setText("");
                                                    timer.cancel();
                                                    timer=null;
                                                    tv_send_fake.setVisibility(View.GONE);
                                                    tv_send.setEnabled(true);//可以点击
                                                }
                                            }
                                        });
                                    }
                                }, 1000, 1000);
                            }else {
                                Toast.makeText(RegisterActivity.this, jsonResponse.getErrorDescription(), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), e.getLocalizedMessage(), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                        }

                    }
                });
    }

    /**
     * 重写选择国家返回的页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker started with request code 1 and returning 501 is handled; its
        // extras supply the display name, dialing code and id. tv_phone then shows the dialing
        // code prefixed with "+", e.g. "44" is shown as "+44".
        if (resultCode == 501 && requestCode == 1) {
            et_country.setText(data.getExtras().getString("name"));
            dialingCode = data.getExtras().getString("dialingCode");
            tv_phone.setText("+" + dialingCode);
            countryId = data.getExtras().getString("id");
        }

    }

}
