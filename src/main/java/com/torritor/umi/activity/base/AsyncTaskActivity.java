/*
 * Gives activities helpers that build Apache HttpClient GET and POST requests from a parameter
 * map, add authorization headers and queue them with the application's task manager under a
 * caller-chosen request code. Each builder first adds app version, OS type and OS version to the
 * caller's map. It queues the request only when the network is connected; otherwise it shows a
 * toast and hides the progress bar. When a task finishes, onTaskFinish parses the "Content" extra
 * as JSON. A true "success" flag goes to the overridable parseData, and failures become toasts.
 * Auth state lives in the shared user-info preferences: login removes the stored access token, and
 * an "invalid_token" error clears every stored entry.
 */
package com.torritor.umi.activity.base;

import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.torritor.android.http.ExtendNameValuePair;
import com.torritor.android.tasks.TaskManager;
import com.torritor.android.util.UrlUtils;
import com.torritor.enjoy.network.HttpRequestProcessCookieTask;
import com.torritor.enjoy.network.HttpsManager;
import com.torritor.enjoy.util.Utils;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.util.NetWorkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for activities that issue HTTP requests. It is also the TaskFinishListener passed with each
 * request it queues, so every result comes back through onTaskFinish.
 */
public class AsyncTaskActivity extends BaseActivity implements
		TaskManager.TaskFinishListener {
	public String result = null;
	public HashMap<String, Object> mMap = new HashMap<String, Object>();
	public HashMap<String, Object> paramMap2 = new HashMap<String, Object>();
	public HashMap<String, Object> paramMap3 = new HashMap<String, Object>();
	public HashMap<String, Object> paramMap4 = new HashMap<String, Object>();

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	/**
	 * Posts the form-encoded map to loginUrl, always with Basic authorization and never with the
	 * stored token. The token is removed first, so header-choosing builders called afterwards fall
	 * back to Basic until a new token is stored.
	 */
	public void login(int requestCode, HashMap<String, Object> map,
			String loginUrl) {

		// Putting a null string removes the key in SharedPreferences, so later getString calls
		// with a null default return null.
		MyApplication.getSharedUserInfo().edit()
				.putString("access_token", null).commit();

		showProgressBar();
		// getNameValuePairs writes the device fields into the caller's own map, so they remain
		// there after the call.
		List<NameValuePair> param = getNameValuePairs(map);

		HttpEntity p_entity = null;
		try {
			p_entity = new UrlEncodedFormEntity(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost httpRequest = new HttpPost(loginUrl);
		// Connection and socket timeouts are in milliseconds, 10 seconds each, and are set through
		// the legacy HttpParams keys.
		httpRequest.getParams().setParameter("http.connection.timeout", 10000);
		httpRequest.getParams().setParameter("http.socket.timeout", 10000);

		String auth = "CLIENT_ID:CLIENT_SECRET";
		// NO_WRAP keeps the Base64 output on one line, as a header value cannot contain line
		// breaks.
		auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
		httpRequest.setHeader("Authorization", "Basic " + auth);

		httpRequest.setHeader("Accept", "application/json");
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpRequest.setEntity(p_entity);
		System.out.println("post url :" + httpRequest.getURI());
		// The task carries the request, and HttpsManager supplies the client it runs on.
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Chooses authorization from preferences: the Bearer token if one is stored, otherwise the
	 * Basic header plus an explicit form Content-Type. Its timeouts are 100000 ms, ten times those
	 * of the other builders.
	 */
	public void postWithHeader(int requestCode, HashMap<String, Object> map,
			String methodUrl) {
		showProgressBar();
		List<NameValuePair> param = getNameValuePairs(map);

		HttpEntity p_entity = null;
		try {
			p_entity = new UrlEncodedFormEntity(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost httpRequest = new HttpPost(methodUrl);
		httpRequest.getParams().setParameter("http.connection.timeout", 100000);
		httpRequest.getParams().setParameter("http.socket.timeout", 100000);

		String accessToken = MyApplication.getSharedUserInfo().getString(
				"access_token", null);
		// The Bearer branch sets no Content-Type header; UrlEncodedFormEntity supplies the form
		// content type itself.
		if (accessToken != null) {
			httpRequest.setHeader("Authorization", "Bearer " + accessToken);
			httpRequest.setHeader("Accept", "application/json");
		} else {
			String auth = "CLIENT_ID:CLIENT_SECRET";
			auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			httpRequest.setHeader("Authorization", "Basic " + auth);
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		}

		httpRequest.setEntity(p_entity);
		System.out.println("post url :" + httpRequest.getURI());
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Sends the same request as postWithHeader, but with 10-second timeouts and without showing
	 * the progress bar; onTaskFinish still calls hideProgressBar.
	 */
	public void postWithHeaderNoPb(int requestCode,
			HashMap<String, Object> map, String methodUrl) {
		List<NameValuePair> param = getNameValuePairs(map);

		HttpEntity p_entity = null;
		try {
			p_entity = new UrlEncodedFormEntity(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost httpRequest = new HttpPost(methodUrl);
		httpRequest.getParams().setParameter("http.connection.timeout", 10000);
		httpRequest.getParams().setParameter("http.socket.timeout", 10000);

		String accessToken = MyApplication.getSharedUserInfo().getString(
				"access_token", null);
		if (accessToken != null) {
			httpRequest.setHeader("Authorization", "Bearer " + accessToken);
			httpRequest.setHeader("Accept", "application/json");
		} else {
			String auth = "CLIENT_ID:CLIENT_SECRET";
			auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			httpRequest.setHeader("Authorization", "Basic " + auth);
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		}

		httpRequest.setEntity(p_entity);
		System.out.println("post url :" + httpRequest.getURI());
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Plain POST without Authorization or Accept headers; the entity's own content type describes
	 * the body.
	 */
	public void post(int requestCode, HashMap<String, Object> map,
			String methodUrl) {
		showProgressBar();
		List<NameValuePair> param = getNameValuePairs(map);

		HttpEntity p_entity = null;
		try {
			p_entity = new UrlEncodedFormEntity(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpPost httpRequest = new HttpPost(methodUrl);
		httpRequest.getParams().setParameter("http.connection.timeout", 10000);
		httpRequest.getParams().setParameter("http.socket.timeout", 10000);

		httpRequest.setEntity(p_entity);
		System.out.println("post url :" + httpRequest.getURI());
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Encodes the map plus the device fields into a query string. For example, {page=1} yields
	 * page=1, appVersion, osType=android and osVersion set to the SDK level, in HashMap iteration
	 * order, which is not fixed.
	 */
	public void getWithHeader(int requestCode, HashMap<String, Object> map,
			String methodUrl) {
		showProgressBar();
		GetHttpParam httpParam = new GetHttpParam(map).invoke();
		ExtendNameValuePair[] pairs = httpParam.getPairs();
		// methodUrl is expected to have no query part of its own, since "?" is always appended.
		methodUrl += "?" + UrlUtils.encodeParameters(pairs);
		System.out.println(" ** get url ** : " + methodUrl);
		HttpGet httpRequest = new HttpGet(methodUrl);
		httpRequest.getParams().setParameter("http.connection.timeout", 10000);
		httpRequest.getParams().setParameter("http.socket.timeout", 10000);

		String accessToken = MyApplication.getSharedUserInfo().getString(
				"access_token", null);
		// GET requests carry only the Authorization header here, with no Accept header.
		if (accessToken != null) {
			httpRequest.setHeader("Authorization", "Bearer " + accessToken);
		} else {
			String auth = "CLIENT_ID:CLIENT_SECRET";
			auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			httpRequest.setHeader("Authorization", "Basic " + auth);
		}
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Sends the same request as getWithHeader without showing the progress bar.
	 */
	public void getWithHeaderNoPb(int requestCode,
			HashMap<String, Object> map, String methodUrl) {
		GetHttpParam httpParam = new GetHttpParam(map).invoke();
		ExtendNameValuePair[] pairs = httpParam.getPairs();
		methodUrl += "?" + UrlUtils.encodeParameters(pairs);
		System.out.println(" ** get url ** : " + methodUrl);
		HttpGet httpRequest = new HttpGet(methodUrl);
		httpRequest.getParams().setParameter("http.connection.timeout", 10000);
		httpRequest.getParams().setParameter("http.socket.timeout", 10000);

		String accessToken = MyApplication.getSharedUserInfo().getString(
				"access_token", null);
		if (accessToken != null) {
			httpRequest.setHeader("Authorization", "Bearer " + accessToken);
		} else {
			String auth = "CLIENT_ID:CLIENT_SECRET";
			auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			httpRequest.setHeader("Authorization", "Basic " + auth);
		}
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Unauthenticated GET that shows the progress bar.
	 */
	public void get(int requestCode, HashMap<String, Object> map,
			String methodUrl) {
		showProgressBar();
		GetHttpParam httpParam = new GetHttpParam(map).invoke();
		ExtendNameValuePair[] pairs = httpParam.getPairs();
		methodUrl += "?" + UrlUtils.encodeParameters(pairs);
		System.out.println(" ** get url ** : " + methodUrl);
		HttpGet httpRequest = new HttpGet(methodUrl);
		httpRequest.getParams().setParameter("http.connection.timeout", 10000);
		httpRequest.getParams().setParameter("http.socket.timeout", 10000);
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Unauthenticated GET without the progress bar.
	 */
	public void getNoPb(int requestCode, HashMap<String, Object> map,
			String methodUrl) {
		GetHttpParam httpParam = new GetHttpParam(map).invoke();
		ExtendNameValuePair[] pairs = httpParam.getPairs();
		methodUrl += "?" + UrlUtils.encodeParameters(pairs);
		System.out.println(" ** get url ** : " + methodUrl);
		HttpGet httpRequest = new HttpGet(methodUrl);
		httpRequest.getParams().setParameter("http.connection.timeout", 10000);
		httpRequest.getParams().setParameter("http.socket.timeout", 10000);
		HttpRequestProcessCookieTask task = new HttpRequestProcessCookieTask(this,
				httpRequest);
		task.setHttpClient(HttpsManager.getHttpsClient());
		onAddTask(requestCode, task, this);
	}

	/**
	 * Hook for subclasses, empty here. It receives the whole JSON object when "success" is true,
	 * and also when that flag is missing or unreadable.
	 */
	public void parseData(int requestCode, JSONObject jsonObject) {

	}

	/**
	 * Adds the three device fields to the caller's map, overwriting any keys with those names, and
	 * turns every entry into a string pair. Values are stringified by concatenation, so a null
	 * value becomes the text "null".
	 */
	private List<NameValuePair> getNameValuePairs(HashMap<String, Object> map) {
		map.put("appVersion", Utils.getAppVersionName(this));
		map.put("osType", "android");
		map.put("osVersion", Build.VERSION.SDK_INT);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey().toString();
			Object val = entry.getValue();
			param.add(new BasicNameValuePair(key, "" + val));
		}
		return param;
	}

	/**
	 * Builds the same device fields and string values as getNameValuePairs, but into an
	 * ExtendNameValuePair array for UrlUtils. invoke must run before getPairs, which returns null
	 * until then.
	 */
	private class GetHttpParam {
		private HashMap<String, Object> map;
		private ExtendNameValuePair[] pairs;

		public GetHttpParam(HashMap<String, Object> map) {
			this.map = map;
			map.put("appVersion", Utils.getAppVersionName(AsyncTaskActivity.this));
			map.put("osType", "android");
			map.put("osVersion", Build.VERSION.SDK_INT);
		}

		public ExtendNameValuePair[] getPairs() {
			return pairs;
		}

		public GetHttpParam invoke() {
			// The array is sized after the constructor's puts, so it includes the three added
			// fields. The map must not change between construction and invoke.
			pairs = new ExtendNameValuePair[map.size()];
			Iterator<Map.Entry<String, Object>> iter = map.entrySet()
					.iterator();
			int i = 0;
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String key = entry.getKey().toString();
				Object val = entry.getValue();
				this.pairs[i++] = new ExtendNameValuePair(key, "" + val);
			}

			return this;
		}
	}

	/**
	 * Every builder passes through here. When connected, it queues the task with the app-wide
	 * TaskManager keyed by requestCode. Otherwise it toasts and hides any progress bar the caller
	 * showed, and finishListener is never called.
	 */
	private void onAddTask(int requestCode, TaskManager.AsyncTask.IAsyncTask iAsyncTask,
			TaskManager.TaskFinishListener finishListener) {
		if (NetWorkUtils.isNetworkConnected(this)) {
			MyApplication.getTaskManager().addTask(requestCode, iAsyncTask,
					finishListener);
		} else {
			showToast(R.string.network_error_try_again);
			hideProgressBar();
		}
	}

	/**
	 * Hides the progress bar first for every outcome. On OK, the "Content" body must parse as a
	 * JSON object; if it does not, only a stack trace is printed and neither parseData nor a toast
	 * runs. Any other result code goes to parseError.
	 */
	@Override
	public void onTaskFinish(int requestCode, int resultCode, Intent data,
			Object extraData) {
		hideProgressBar();
		if (resultCode == TaskManager.AsyncTask.ResultCode.OK) {
			// This local variable shadows the public result field, which is left unchanged.
			String result = data.getStringExtra("Content");
			System.out.println("result : " + result);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				doResponseResult(requestCode, result, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			parseError(requestCode, resultCode, data, extraData);
		}
	}

	/**
	 * Absent or empty content gives a generic network toast. A JSON body whose "error" is
	 * "invalid_token" clears all stored user info, token included. Content that is not JSON only
	 * prints a stack trace, with no toast.
	 */
	public void parseError(int requestCode, int resultCode, Intent data,
			Object extraData) {
		String content;
		try {
			content = data.getStringExtra("Content");

			if (content == null || content.equals("")) {
				showToast(R.string.network_error_try_again);
			} else {
				JSONObject jsonO = new JSONObject(content);
				// optString returns an empty string when the key is absent, so the equals call
				// never sees null.
				String errorCodeStr = jsonO.optString("error");
				if (errorCodeStr.equals("invalid_token")) {
					// 如果access_ token 过期就清空本地用户信息
					showToast(R.string.refreshtoken);
					MyApplication.getSharedUserInfo().edit().clear().commit();
				} else {

					showToast(R.string.network_error_try_again);
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the "success" flag. Error codes "3000" and "1005" map to fixed string
	 * resources; any other error shows the server's "error_description", which is empty text if
	 * absent.
	 */
	private void doResponseResult(int requestCode, String result,
			JSONObject jsonObject) {
		try {
			boolean success = jsonObject.getBoolean("success");

			if (success) {
				parseData(requestCode, jsonObject);
			} else {
				String errorCodeStr = jsonObject.optString("error");
				if (errorCodeStr.equals("3000")) {
					showToast(R.string.e3000);
				} else if (errorCodeStr.equals("1005")) {
					showToast(R.string.e1005);
				} else {
					String message = jsonObject.optString("error_description");
					showToast(message);
				}
			}
		} catch (JSONException e) {
			// Reached when "success" is missing or cannot be read as a boolean, so subclasses also
			// receive responses without that flag.
			parseData(requestCode, jsonObject);
			e.printStackTrace();
		}
	}

	/**
	 * Reads any key from the shared user info, returning an empty string when the key is absent.
	 */
	public String getStringInfo(String key) {
		return MyApplication.getSharedUserInfo().getString(key,
				"");
	}
}
