/*
 * Shows a fixed web page in a WebView with the swipe-back gesture turned off. A progress bar is
 * shown while each page loads, and the back button finishes the activity.
 */
package com.torritor.umi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.umi.R;
import com.torritor.umi.activity.base.BaseActivity;

public class LawActivity extends BaseActivity {

	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law);
		getSwipeBackLayout().setEnableGesture(false);
		initView();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.law);
		ImageView title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wv_law);
		String lawUrl = "http://www.server.example:8011/umiclient/wrd.html";
		// The bar is shown here for the first load and again in onPageStarted, so links followed
		// inside the page also show it until onPageFinished hides it.
		showProgressBar();
		webView.loadUrl(lawUrl);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressBar();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressBar();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
}
