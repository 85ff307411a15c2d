/*
 * Entry screen without a session, with two buttons that open login or registration.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;

/**
 * Landing screen of a logged-out user: leads to login or registration.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Swipe-back is off, so this screen cannot be swiped away.
        getSwipeBackLayout().setEnableGesture(false);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // This screen is not finished, so Back from login or registration returns here.
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }
}
