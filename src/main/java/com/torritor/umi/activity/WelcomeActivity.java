/*
 * Splash screen that shows a welcome image with a tappable timer label and then moves on to the
 * next screen. It moves on about one second after start, or at once if the label is tapped. toMain
 * picks the target from MyApplication's current user. With no user it opens the guide. A user with
 * an empty nickname or incomplete info goes to EditInformationActivity with the
 * firstCompleteDetail flag. Anyone else goes to MainActivity. onDestroy releases the image and
 * cancels the timer.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.android.util.StringUtils;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.model.User;

public class WelcomeActivity extends AsyncTaskActivity {
	private ImageView iv_main;
	private TextView tv_timer;
	private CountDownTimer count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Swipe-back dismissal is switched off for this screen.
		getSwipeBackLayout().setEnableGesture(false);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	private void initView() {
		iv_main = (ImageView) findViewById(R.id.iv_main);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		iv_main.setImageResource(R.drawable.bg_welcome);
		// Drawable alpha runs from 0 to 255, so 125 makes the label background roughly half
		// transparent.
		tv_timer.getBackground().setAlpha(125);
		tv_timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMain();
			}
		});
	}
	
	private void initData() {
		// The timer runs 1010 ms with a 1000 ms tick, and onTick is empty. Only onFinish matters,
		// and it fires about one second after start.
		count = new CountDownTimer(1010, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
            	// toMain starts activities, so it is posted to the UI thread.
            	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toMain();
					}
				});
            }
        };
        count.start();
	}
	
	private void toMain() {
		if (MyApplication.getCurrentUser() != null) {
			User user = MyApplication.getCurrentUser();
			// For example, a user with a nickname set but isInfoCompleted() false still goes to
			// the editor.
			if(StringUtils.isNullOrEmpty(user.getNickname()) || !user.isInfoCompleted()){
				Intent it = new Intent(this, EditInformationActivity.class);
				it.putExtra("firstCompleteDetail", true);
				startActivity(it);
			}else{
				startActivity(new Intent(this, MainActivity.class));
			}
		} else {
			startActivity(new Intent(this, GuideActivity.class));
		}
		finish2();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every image reference on the view so the welcome drawable is no longer held by
		// it.
		iv_main.setBackgroundResource(0);
		iv_main.setImageBitmap(null);
		iv_main.setImageDrawable(null);
		// Cancelling stops a pending onFinish from calling toMain after the screen is gone.
		if(count != null){
			count.cancel();
			count = null;
		}
	}
}
