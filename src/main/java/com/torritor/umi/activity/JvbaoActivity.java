/*
 * Lets the user submit a text report about the user whose id arrives in the "targetUserId" intent
 * extra. The submit button rejects blank input with a warning toast. Otherwise tipOff posts the
 * trimmed text and the target id, and on a successful response it shows a toast and closes the
 * screen.
 */
package com.torritor.umi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.util.TastyToast;

public class JvbaoActivity extends AsyncTaskActivity {

	private ImageView title_left_btn;
	private TextView title_tv,tv_jvbao;
	private EditText et;
	private String targetUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jvbao);
		// Read once here; tipOff sends this value unchanged as the targetUserId body parameter.
		targetUserId = getIntent().getStringExtra("targetUserId");
		initView();
	}

	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.jvbao);
		tv_jvbao = (TextView) findViewById(R.id.tv_jvbao);
		et = (EditText) findViewById(R.id.et);
		tv_jvbao.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		// Input is trimmed before the check, so text made only of spaces, such as "   ", counts as
		// empty and triggers the warning without a request.
		case R.id.tv_jvbao:
			//在这里 发请求，弹框
			if(et.getText().toString().trim().equals("")){
				TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请输入举报内容", TastyToast.LENGTH_SHORT, TastyToast.WARNING);	
			}else{	
			tipOff();
			}
			break;
		default:
			break;
		}
	}

	private void tipOff() {
		String reason = et.getText().toString().trim();
		// The text is copied into reason before the field is cleared, so the request still carries
		// what the user typed.
		et.setText("");
		showProgressBar();
		String url = "http://www.server.example:8011/umiclient/users/tipOff";
		getAuthoriedIon(url)
			.setBodyParameter("targetUserId", targetUserId)
			.setBodyParameter("reason", reason)
			.asJsonObject()
			.setCallback(new JsonResponseCallback(this){
				@Override
				public void onSuccess(JsonObject result) {
					hideProgressBar();
					System.out.print("");
					JsonResponse jsonResponse = new JsonResponse<>(result);
					if (jsonResponse.isSuccess()) {
						TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "举报成功", TastyToast.LENGTH_SHORT, 1);	
						// The screen closes only when the response reports success; on any other
						// response it stays open with the field already cleared.
						finish();
					}
				}
			});
	}
	

}
