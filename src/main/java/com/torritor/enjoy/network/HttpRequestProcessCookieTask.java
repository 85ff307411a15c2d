/*
 * Runs one Apache HttpClient request as a TaskManager task and shares the application-wide cookie
 * store, MyApplication.cookieStore. Cookies in that store are sent with the request, and the
 * client's store is written back afterwards. doLoading performs the request, copies the status
 * code, result code, body text and exception message into an Intent as extras, and signals success
 * only for HTTP 200. The body is read fully into memory, decompressed when Content-Encoding
 * mentions gzip, and decoded with the platform default charset. Callers read the outcome through
 * getResultData after doLoading has run.
 */
package com.torritor.enjoy.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torritor.android.http.HttpResponseContent;
import com.torritor.android.tasks.TaskManager;
import com.torritor.umi.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestProcessCookieTask implements com.torritor.android.tasks.TaskManager.AsyncTask.IAsyncTask {
	private Intent mResult = new Intent();

	private HttpUriRequest request;
	private Context context;
	private DefaultHttpClient mHttpClient;

	public HttpRequestProcessCookieTask(Context context, HttpUriRequest request) {
		this.context = context;
		this.request = request;
	}

	/**
	 * Returns OK only when the recorded status is 200; a null request yields FAILED and leaves the
	 * Intent without extras.
	 */
	public int doLoading() {
		if (request != null) { 
			HttpResponseContent responseContent = request(context, request);
			mResult.putExtra("StatusCode", responseContent.getStatusCode());
			mResult.putExtra("ResultCode", responseContent.getResultCode());
			mResult.putExtra("Content", responseContent.getContent());
			mResult.putExtra("ExceptionMessage", responseContent.getExceptionMsg());
			if (responseContent.getStatusCode() == HttpStatus.SC_OK) {
				return TaskManager.AsyncTask.ResultCode.OK;
			} 
		} 
		return TaskManager.AsyncTask.ResultCode.FAILED;
	}

	@SuppressLint("DefaultLocale")
	private HttpResponseContent request(Context context,
			HttpUriRequest uriRequest) {
		String content = "";
		HttpResponseContent responseContent = new HttpResponseContent();

		// The client is created lazily, so a client supplied earlier through setHttpClient is used
		// instead.
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		try {
			Log.i("Http", uriRequest.getURI().toString());  

			// Installs the shared store before executing so that existing session cookies are
			// sent, then reads it back so that cookies set by this response reach later requests.
			mHttpClient.setCookieStore(MyApplication.cookieStore);
			HttpResponse httpResponse = mHttpClient.execute(uriRequest);
			MyApplication.cookieStore=mHttpClient.getCookieStore();
			
			HttpEntity entity = httpResponse.getEntity();
			// A response without an entity is treated as an empty body instead of failing.
			InputStream stream = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			Header header = httpResponse.getFirstHeader("Content-Encoding");
			if (header != null) {
				String value = header.getValue();
				// Matches case-insensitively anywhere in the header value, so "GZIP" and "x-gzip"
				// also trigger decompression.
				if (value.toLowerCase().indexOf("gzip") > -1) {
					stream = new GZIPInputStream(stream);
				}
			}
			byte[] sBuffer = new byte[512];
			int readBytes = 0;
			while ((readBytes = stream.read(sBuffer)) != -1) {
				byteArrayOutputStream.write(sBuffer, 0, readBytes);
			}
			stream.close();
			// The status code is recorded only after the body has been read, so a read failure
			// leaves it unset and stores the exception message instead.
			responseContent.setStatusCode(httpResponse.getStatusLine()
					.getStatusCode());
			content = new String(byteArrayOutputStream.toByteArray());
			responseContent.setContent(content);
		} catch (ClientProtocolException e) {
			responseContent.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			responseContent.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			responseContent.setExceptionMsg(e.getMessage());
			e.printStackTrace();
		}  finally {
			// Runs on success and on failure alike, releasing the client's connections after this
			// single request.
			mHttpClient.getConnectionManager().shutdown();
		}

		return responseContent;
	}
	

	public Object getExtraData() {
		return null;
	}

	/**
	 * Holds the extras written by doLoading; the Intent is empty until doLoading has run with a
	 * request.
	 */
	public Intent getResultData() {
		return mResult;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setHttpClient(DefaultHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

}
