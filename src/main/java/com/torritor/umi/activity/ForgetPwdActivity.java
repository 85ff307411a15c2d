/*
 * Lets a user reset a password by phone: the user enters a number, requests an SMS code, types the
 * 4-digit code, and the server checks it before SetPwdActivity is opened with the number, the code
 * and resetPwd set. The send button is enabled only for a trimmed number of 11 characters starting
 * with 1, and next additionally needs a 4-character code. Sending starts a 60-second countdown: a
 * Timer thread decrements the shared counter i, and the UI thread updates the label and re-enables
 * sending when it reaches 0. A failed send stops the countdown at once. The country picker,
 * started with request code 1, returns its choice through onActivityResult.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ForgetPwdActivity extends AsyncTaskActivity {
	private ImageView iv_back;
	private TextView et_country, tv_country, tv_phone, tv_send, tv_send_fake,
			tv_next, tv_ver, tv_next_fake;
	private PayPwdEditText et_val;
	private EditText et_phone;
	/**
	 * Latest code reported by the code boxes; empty until onFinish delivers one.
	 */
	private String val = "";
	/**
	 * Account name passed in by the caller; a non-empty value prefills the phone field.
	 */
	private String zhanghao;
	/**
	 * Checked before validation and replaced by the id the country picker returns.
	 */
	private String countryId = "156";
	/**
	 * Countdown for the resend button; null when no countdown runs.
	 */
	Timer timer;
	/**
	 * 验证码倒计时60秒
	 */
	int i = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forget_pwd);
		getSwipeBackLayout().setEnableGesture(false);
		// The launching intent must carry an extras bundle; the zhanghao value itself may be
		// absent or empty.
		zhanghao = getIntent().getExtras().getString("zhanghao");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_register))
				.setText(R.string.forgetpassword);

		et_val = (PayPwdEditText) findViewById(R.id.et_val);
		et_phone = (EditText) findViewById(R.id.et_phone);
		if (zhanghao != null && !"".equals(zhanghao)) {
			et_phone.setText(zhanghao);
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_country = (TextView) findViewById(R.id.et_country);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send_fake = (TextView) findViewById(R.id.tv_send_fake);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_next_fake = (TextView) findViewById(R.id.tv_next_fake);

		tv_country.setOnClickListener(this);
		tv_phone.setOnClickListener(this);

		tv_send.setEnabled(false);
		tv_next.setEnabled(false);

		iv_back.setOnClickListener(this);
		et_country.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_next.setOnClickListener(this);

		// Applies the phone rule to a prefilled number; the same rule guards send and next in the
		// listeners below.
		if (et_phone.getText().toString().trim().startsWith("1")
				&& et_phone.getText().toString().trim().length() == 11) {
			tv_send_fake.setVisibility(View.GONE);
			tv_send.setEnabled(true);
			if (val.length() == 4) {
				tv_next_fake.setVisibility(View.GONE);
				tv_next.setEnabled(true);
			}
		} else {
			tv_send_fake.setVisibility(View.VISIBLE);
			tv_send.setEnabled(false);
		}
		/**
		 * 验证码监听
		 */
		et_val.initStyle(R.drawable.edit_num_bg, 4, 0.33f,
				R.color.transparent, R.color.color999999, 20);
		// Stores the reported code and enables next only when it has 4 characters and the phone
		// rule holds; otherwise next is disabled and its placeholder shown.
		et_val.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {

			@Override
			public void onFinish(String str) {
				val = str;
				if (val.length() == 4
						&& et_phone.getText().toString().trim().startsWith("1")
						&& et_phone.getText().toString().trim().length() == 11) {
					tv_next_fake.setVisibility(View.GONE);
					tv_next.setEnabled(true);
				} else {
					tv_next_fake.setVisibility(View.VISIBLE);
					tv_next.setEnabled(false);
				}
			}
		});
		/**
		 * 手机号码监听
		 */
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				/**
				 * 手机号码有效时启用发送按钮
				 */
				if (et_phone.getText().toString().trim().startsWith("1")
						&& et_phone.getText().toString().trim().length() == 11) {
					tv_send_fake.setVisibility(View.GONE);
					tv_send.setEnabled(true);
					if (val.length() == 4) {
						tv_next_fake.setVisibility(View.GONE);
						tv_next.setEnabled(true);
					}
				} else {
					tv_send_fake.setVisibility(View.VISIBLE);
					tv_send.setEnabled(false);
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.et_country:
		case R.id.tv_country:
			intent = new Intent(this, SelectCountryActivity.class);
			// Request code 1 ties the picker's answer to onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_send:// 发送验证码
			sendValidationCode();
			break;
		case R.id.tv_next:// 下一步
			validateCode();
			break;

		}
	}

	/**
	 * 下一步
	 */
	private void validateCode() {
		// 验证国家
		if (countryId.equals("")) {
			TastyToast
					.makeText(MyApplication.getInstance()
							.getApplicationContext(), "请选择国家",
							TastyToast.LENGTH_SHORT, TastyToast.WARNING);
		} else {
			et_country.setText("中国");
			tv_phone.setText("+86");
			// 校验验证码
			showProgressBar();
			String url = "http://www.api-host.example:8011/umiclient"
					+ "/sms/validateForgotPwd?phoneNumber="
					+ et_phone.getText().toString() + "&validationCode=" + val;
			Ion.with(this).load(url).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {

						@Override
						public void onCompleted(Exception e, JsonObject result) {
							hideProgressBar();
							// A null result means no JSON arrived, for example on a network
							// failure, so the user is told to check the connection.
							if (result == null) {
								TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请检查网络是否正常", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
								return;
							}
							JsonResponse<JsonObject> jsonResponse = new JsonResponse<JsonObject>(
									result);
							// On success the phone, the checked code and resetPwd=true are passed
							// to SetPwdActivity; this screen is not finished, so it stays in the
							// back stack.
							if (jsonResponse.isSuccess()) {
								Intent intent = new Intent(
										ForgetPwdActivity.this,
										SetPwdActivity.class);
								intent.putExtra("phoneNumber", et_phone
										.getText().toString());
								intent.putExtra("validationCode", val);
								intent.putExtra("resetPwd", true);
								startActivity(intent);
							} else {
								showNotice(jsonResponse.getErrorDescription());
							}
						}
					});
		}

	}

	/**
	 * 发送验证码
	 */
	private void sendValidationCode() {

		// Cancelling a running countdown first means two timers never decrement i at the same
		// time.
		if (timer != null) {
			timer.cancel();// 改号重发时停掉上一次的倒计时
			i = 60;
		}
		timer = new Timer();
		tv_send_fake.setVisibility(View.VISIBLE);
		tv_send.setEnabled(false);
		tv_ver.setText("(" + i + ")后再次发送");
		// The first tick comes after 1 s and then one every second: i drops on the timer thread
		// and the label updates on the UI thread, so 60 ticks take i from 60 to 0, when the timer
		// is discarded and send is enabled again.
		timer.schedule(new TimerTask() {
			public void run() {
				i--;
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						tv_ver.setText("(" + i + ")后再次发送");
						if (i == 0) {
							i = 60;
							tv_ver.setText("");
							timer.cancel();
							timer = null;
							tv_send_fake.setVisibility(View.GONE);
							tv_send.setEnabled(true);
						}
					}
				});
			}
		}, 1000, 1000);

		// The request goes out after the countdown has started, so the failure branch below has to
		// undo it.
		showProgressBar();
		String url = "http://www.api-host.example:8011/umiclient" + "/sms/forgotPwd?phoneNumber="
				+ et_phone.getText().toString();
		Ion.with(this).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						hideProgressBar();
						// e is tested first, so on a network error no JsonResponse is built from a
						// null result.
						if (e != null || !new JsonResponse<JsonObject>(result).isSuccess()) {
							// 发送失败：停止倒计时，可以再次发送
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							i = 60;
							tv_ver.setText("");
							tv_send_fake.setVisibility(View.GONE);
							tv_send.setEnabled(true);
						}
						if (e != null) {
							Log.e("ForgetPwd", "send validation code failure", e);
							TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请检查网络是否正常", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
						} else {
							JsonResponse<JsonObject> jsonResponse = new JsonResponse<JsonObject>(
									result);
							if (jsonResponse.isSuccess()) {
								showNotice("验证码已发送");
							} else {
								TastyToast
										.makeText(
												MyApplication.getInstance()
														.getApplicationContext(),
												jsonResponse
														.getErrorDescription(),
												TastyToast.LENGTH_SHORT,
												TastyToast.WARNING);
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 501 for request 1 is handled; data must then carry name, dialingCode
		// and id.
		if (resultCode == 501) {
			if (requestCode == 1) {
				et_country.setText(data.getExtras().getString("name"));
				tv_phone.setText("+"
						+ data.getExtras().getString("dialingCode"));
				countryId = data.getExtras().getString("id");
			}
		}

	}

}
