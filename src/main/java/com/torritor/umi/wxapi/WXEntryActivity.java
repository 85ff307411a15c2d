/*
 * Handles WeChat SDK callbacks: onCreate and onNewIntent pass the incoming intent to IWXAPI, which
 * calls onReq or onResp with this activity as handler. A successful login response starts a chain
 * of asynchronous Ion requests, first exchanging the code for access_token and openid and then
 * reading the WeChat profile; each failure shows a toast and finishes the activity. Share results
 * and errors only show a toast and finish. bindUserInBackend posts a profile to the backend and,
 * on success, stores the returned token and user before opening MainActivity.
 */
package com.torritor.umi.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torritor.umi.MyApplication;
import com.torritor.umi.activity.MainActivity;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.User;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler{
	public static final String LOG_TAG = "WXEntryActivity";
	/**
	 * Compared with resp.getType() in onResp to tell login from share responses.
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	private static final String BASE_URL = "http://api.example:8011/umiclient";

	private IWXAPI mApi;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// handleIntent must follow creating and registering mApi; it is what dispatches to onReq
		// or onResp.
		mApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
		mApi.registerApp(WECHAT_APP_ID);
		mApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		System.out.println("");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent matched to the newest callback intent when the activity is
		// reused.
		setIntent(intent);
		mApi.handleIntent(intent, this);//必须调用此句话
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(LOG_TAG, "wx onReq " + req.openId);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(LOG_TAG, resp.errStr);
		Log.d(LOG_TAG, "错误码 : " + resp.errCode);

		// The default label shares the failure block with denied and cancel, so every code except
		// ERR_OK lands there.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
			default:
				// Any type other than share is reported as a login failure.
				if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
					Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				}
				finish();
				break;

			case BaseResp.ErrCode.ERR_OK:
				// Under ERR_OK, types other than login and share do nothing and leave the activity
				// open.
				switch (resp.getType()) {
					case RETURN_MSG_TYPE_LOGIN:
						Toast.makeText(this, "微信登陆成功", Toast.LENGTH_SHORT).show();
						//拿到了微信返回的code,立马再去请求access_token
						String code = ((SendAuth.Resp) resp).code;
						Log.d(LOG_TAG, "code received");
						//https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
						getWXAccessToken(code);
						break;

					case RETURN_MSG_TYPE_SHARE:
						Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
						finish();
						break;

				}
				break;
		}


	}

	private void getWXAccessToken(String code) {
		//拿这个code请求access_token
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WECHAT_APP_ID + "&secret=" + WECHAT_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
		Ion.with(this)
				.load(url)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						Log.d(LOG_TAG, "access_token response received");
						// Any error, missing body or missing field ends the flow the same way;
						// only with both openid and access_token present does it go on to
						// getUserMesg.
						if (e != null || result == null || result.get("openid") == null || result.get("access_token") == null) {
							Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						//解析返回的json拿到access_tokent和openid
						String openid = result.get("openid").getAsString().trim();
						String access_token = result.get("access_token").getAsString().trim();


						Toast.makeText(WXEntryActivity.this, "微信授权成功", Toast.LENGTH_SHORT).show();
						getUserMesg(access_token, openid);
					}
				});
	}

	/**
	 * Gender is sent as 0 when it equals 男 and as 1 for any other value; gender must be non-null
	 * because equals is called on it.
	 */
	private void bindUserInBackend(String openId, String accessToken, String nickname, String avatarUrl, String gender, String pf) {
		Ion.with(this)
				.load(BASE_URL + "/users/loginByQQ")
				.setBodyParameter("openId", openId)
				.setBodyParameter("accessToken", accessToken)
				.setBodyParameter("pf", pf)
				.setBodyParameter("nickname", nickname)
				.setBodyParameter("avatar", avatarUrl)
				.setBodyParameter("gender", gender.equals("男") ? 0 + "": 1 + "")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						JsonResponse<JsonObject> response = new JsonResponse<JsonObject>(result);

						// On success data.token.access_token is stored under access_token in
						// shared preferences and data.user is saved as the User before
						// MainActivity opens; otherwise nothing happens and the activity stays
						// open.
						if (response.isSuccess()) {
							JsonObject data = result.get("data").getAsJsonObject();
							JsonObject token = data.get("token").getAsJsonObject();
							String access_token = token.get("access_token").getAsString();
							SharedPreferences sp = MyApplication.getSharedUserInfo();
							sp.edit().putString("access_token", access_token).apply();
							JsonObject userResponse = data.get("user").getAsJsonObject();
							Gson gson = new Gson();
							User user = gson.fromJson(userResponse, User.class);
							MyApplication.getInstance().saveUser(user);
							Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});

	}

	/**
	 * Only nickname is checked before use; on success the nickname is shown in a toast and logged,
	 * and the activity is not finished on this path.
	 */
	private void getUserMesg(String access_token, String openid) {
		String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;

		Ion.with(this).load(path).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null || result == null || result.get("nickname") == null) {
					Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				String nickname = result.get("nickname").getAsString();
				Toast.makeText(WXEntryActivity.this, "nickname == " + nickname, Toast.LENGTH_SHORT).show();
				result.get("sex").getAsInt();
				result.get("headimgurl").getAsString();
				Log.e(LOG_TAG, "getUserMesg 拿到了用户Wx基本信息.. nickname:" + nickname);
			}
		});
	}

}
