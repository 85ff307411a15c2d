/*
 * Shows a web page in a full-screen WebView. The launching Intent supplies the URL in the "path"
 * extra, the header text in "title", and an optional "hideHead" flag. onCreate reads all three
 * extras first, then binds the views in initView, then sets header visibility, and loads the URL
 * last, once wv_main has been assigned. The header's back button uses this activity as its click
 * listener, and onClick closes the screen.
 */
package com.torritor.umi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;

@SuppressLint("DefaultLocale")
public class WebViewActivity extends AsyncTaskActivity {

	private String path;
	private String title;
	private boolean hideHead = false;
	private WebView wv_main;
	private TextView title_tv;
	private ImageView title_left_btn;
	private ProgressDialog mDialog;
	private RelativeLayout rl_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		path = getIntent().getStringExtra("path");
		title = getIntent().getStringExtra("title");
		// The default of false keeps the header visible when the caller leaves this extra out.
		hideHead = getIntent().getBooleanExtra("hideHead", false);
		rl_title = (RelativeLayout) findViewById(R.id.head);
		// This must run after title is read, because initView copies it into title_tv. It must
		// also run before loadUrl, because it assigns wv_main.
		initView();
		if(hideHead){
			rl_title.setVisibility(View.GONE);
		}else{
			rl_title.setVisibility(View.VISIBLE);
		}
		wv_main.loadUrl(path);
	}
	
	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		wv_main = (WebView) findViewById(R.id.wv_main);
		title_tv.setText(title);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setVisibility(View.VISIBLE);
		// The activity itself receives the click, which is routed to onClick below.
		title_left_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header back button is handled, and it ends this screen.
		case R.id.title_left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
}
