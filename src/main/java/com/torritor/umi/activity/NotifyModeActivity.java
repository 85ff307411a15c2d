/*
 * Toggles push notifications. It reads the saved IsNotify flag, defaulting to true, and shows an
 * on or off image; each tap on that image flips the flag, resumes or stops JPush, swaps the image
 * and saves the new value.
 */
package com.torritor.umi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torritor.umi.Constants;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;

public class NotifyModeActivity extends AsyncTaskActivity {

    private ImageView title_left_btn, iv1;
    private TextView titlle_tv;
    private boolean isNotify = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifymode);
        initView();

    }

    private void initView() {
        // Defaults to true when nothing has been saved yet, so push first shows as on.
        isNotify = MyApplication.getSharedAppInfo().getBoolean(Constants.IsNotify, true);
        titlle_tv = (TextView) findViewById(R.id.title_tv);
        titlle_tv.setVisibility(View.VISIBLE);
        titlle_tv.setText(R.string.notify_mode);
        iv1 = (ImageView) findViewById(R.id.iv1);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.VISIBLE);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_left_btn.setOnClickListener(this);
        iv1.setOnClickListener(this);
        if (isNotify) {
            iv1.setImageResource(R.drawable.btn_on);
        } else {
            iv1.setImageResource(R.drawable.btn_off);
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.iv1:
                triggerNotify();
                break;
            case R.id.title_left_btn:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * The field is flipped first, so the branch below acts on the new state; for example, tapping
     * while on leads to stopPush and the off image.
     */
    private void triggerNotify() {
        isNotify = !isNotify;
        if (isNotify) {
            JPushInterface.resumePush(MyApplication.getInstance());
            iv1.setImageResource(R.drawable.btn_on);
        } else {
            JPushInterface.stopPush(MyApplication.getInstance());
            iv1.setImageResource(R.drawable.btn_off);
        }
        // apply writes in the background; the next initView reads the value back from the same
        // preferences.
        MyApplication.getSharedAppInfo().edit().putBoolean(Constants.IsNotify, isNotify).apply();
    }
}
