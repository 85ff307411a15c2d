/*
 * Lets the user pick a birthday and returns it together with the age derived from it. onCreate
 * fills both labels from the incoming extras. A tap on the birthday row opens a DatePickerUtils
 * dialog whose OK handler updates the myAge and birthday fields and their labels. The right title
 * button sends those two fields back, so the result is whatever was passed in or last picked.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.util.DatePickerUtils;
import com.torritor.enjoy.widget.DbtnLinster;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;

import java.util.Calendar;

/**
 * Birthday picker of EditInformationActivity: returns "myAge2" ("NN岁") and "birthday" (yyyy-MM-dd)
 * with result code 300.
 */
public class SelectAgeActivity extends BaseActivity {
    private TextView tv_age, tv_birthday;
    private String myAge, birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_age);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            myAge = bundle.getString("myAge");
            birthday = bundle.getString("birthday");
        }
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        // Labels are filled only when a birthday came in, and the age is shown as passed rather
        // than recomputed.
        if (!StringUtils.isNullOrEmpty(birthday)) {
            tv_birthday.setText(birthday);
            tv_age.setText(myAge);
        }
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        findViewById(R.id.tv_right_btn).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                // Back closes without setResult, so the caller gets RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.rl_birthday:
                final DatePickerUtils picker = new DatePickerUtils(this);
                picker.setOk_linster(new DbtnLinster() {
                    @Override
                    public void onClick(View view) {
                        birthday = picker.getDate();
                        // age() needs the picker's text as year, month and day joined by '-'. The
                        // 岁 suffix gives the "NN岁" form the caller reads.
                        myAge = age(birthday) + "岁";
                        tv_birthday.setText(birthday);
                        tv_age.setText(myAge);
                        picker.dismiss();
                    }
                });
                picker.show();
                break;
            case R.id.tv_right_btn:
                Intent data = new Intent();
                data.putExtra("myAge2", myAge);
                data.putExtra("birthday", birthday);
                // If nothing was passed in or picked, both extras are null.
                setResult(300, data);
                finish();
                break;
        }
    }

    /** Whole years from a yyyy-MM-dd date to today. */
    private static int age(String date) {
        String[] ymd = date.split("-");
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
        // Calendar.MONTH is zero-based, so 1 is added to compare it with the one-based month in
        // the string.
        int month = now.get(Calendar.MONTH) + 1;
        // One year is taken off while this year's birthday is still ahead. With a year difference
        // of 30, a birth month of 7 and a current month of 5, the result is 29. In the same month
        // it only counts as ahead when today's day is smaller, so on the birthday itself 30 is
        // kept.
        if (month < Integer.parseInt(ymd[1])
                || (month == Integer.parseInt(ymd[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(ymd[2]))) {
            age--;
        }
        return age;
    }
}
