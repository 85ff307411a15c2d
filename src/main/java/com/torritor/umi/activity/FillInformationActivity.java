/*
 * Shows a first-time profile form. It finds the form's views and makes the activity the click
 * listener for the add button, primary button, gender buttons, region views and locate view.
 * onClick acts only on the region views, which open city selection, and the primary button, which
 * opens the main screen. The typed or selected values are not read by this code.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;

public class FillInformationActivity extends AsyncTaskActivity {
    private RoundImageView iv_avatar;
    private RoundImageView iv_add;
    private EditText et_name;
    private EditText et_sign;
    private TextView tv_main;
    private TextView tv_man;
    private TextView tv_women;
    private TextView tv_locale;
    private TextView tv_locale_detail;
    private TextView tv_locate;
    private TextView tv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_fill_information);
        initView();
    }

    private void initView() {
        iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        iv_add = (RoundImageView) findViewById(R.id.iv_add);
        et_name = (EditText) findViewById(R.id.et_name);
        et_sign = (EditText) findViewById(R.id.et_sign);
        tv_main = (TextView) findViewById(R.id.tv_main);
        tv_man = (TextView) findViewById(R.id.tv_man);
        tv_women = (TextView) findViewById(R.id.tv_women);
        tv_locale = (TextView) findViewById(R.id.tv_locale);
        tv_locale_detail = (TextView) findViewById(R.id.tv_locale_detail);
        tv_locate = (TextView) findViewById(R.id.tv_locate);
        tv_count = (TextView) findViewById(R.id.tv_count);

        // Only the region views and the primary button have cases in onClick. Clicks on the other
        // views registered here match no case.
        iv_add.setOnClickListener(this);
        tv_main.setOnClickListener(this);
        tv_man.setOnClickListener(this);
        tv_women.setOnClickListener(this);
        tv_locale.setOnClickListener(this);
        tv_locale_detail.setOnClickListener(this);
        tv_locate.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_locale:
            case R.id.tv_locale_detail:
                // Started with startActivity rather than for a result, so a city chosen there does
                // not come back to this screen.
                intent = new Intent(this, SelectCityActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_main:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }
}
