/*
 * Wraps HTTP access for the app through one shared instance: an Apache DefaultHttpClient for GET,
 * form POST and file download, and HttpURLConnection for multipart uploads. Response bodies are
 * read as UTF-8 by readStream, and each request method maps status codes differently: some return
 * null or a marker string, others throw. downloadFile streams to a file, reports progress through
 * ProgressLisnter and stops early when the public isDownLoad flag is cleared.
 */
package com.torritor.enjoy.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class Net {
	DefaultHttpClient client;
	private static final String newline = "\r\n";
	private static final String hyphens = "--";

	public Net() {
		client = new DefaultHttpClient();
		// Connection attempts give up after 30 s, and reads fail after 40 s without data.
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 40000);
	}

	public HttpClient getClient() {
		return client;
	}

	/**
	 * Eagerly built singleton; every caller of getInstance shares the same client and the same
	 * isDownLoad flag.
	 */
	private final static Net net = new Net();

	public static Net getInstance() {
		return net;
	}

	public boolean checkNetwork(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
			// Returns true only when an active network exists and is fully connected; a connecting
			// or absent network yields false.
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	
	
	public String get(String URL) throws Exception {
		Log.w("URL", "" + URL);
		String result = null;
		HttpGet sourceaddr = new HttpGet(URL);
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(sourceaddr);
			Log.w("httpResponse.getStatusLine().getStatusCode()", ""
					+ httpResponse.getStatusLine().getStatusCode());
			// Status 200 returns the body, 500 returns null without throwing, and any other code
			// throws.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = readStream(httpResponse.getEntity().getContent())
						.toString();
				
			} else if (httpResponse.getStatusLine().getStatusCode() == 500) {
				// a server error yields a null result
			} else {
				throw new Exception("与服务器连接失败!");
			}
		} catch (Exception e) {
			throw e;
		}

		return result;
	}
    //网络请求post
	public String post(String url, List<NameValuePair> params) throws Exception {
		Log.w("url", "" + url);
		String result = null;
		HttpResponse resp = null;
		HttpPost req = new HttpPost(url);
		if (params != null && params.size() > 0) {
			req.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		resp = client.execute(req);
		Log.w("resp.getStatusLine().getStatusCode()", ""
				+ resp.getStatusLine().getStatusCode());
		// Any status other than 200 throws, unlike get and post2.
		if (resp.getStatusLine().getStatusCode() == 200) {
			result = readStream(resp.getEntity().getContent());
			
		} else {
			throw new Exception("与服务器连接出错!");
		}
		return result;
	}
   //网络请求post
	public String post2(String url, List<NameValuePair> params) throws Exception {
		Log.w("url", "" + url);
		String result = null;
		HttpResponse resp = null;
		HttpPost req = new HttpPost(url);
		if (params != null && params.size() > 0) {
			req.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		resp = client.execute(req);
		
		Log.w("resp.getStatusLine().getStatusCode()", ""
				+ resp.getStatusLine().getStatusCode());
		if (resp.getStatusLine().getStatusCode() == 200) {
			result = readStream(resp.getEntity().getContent());
			
		} else if (resp.getStatusLine().getStatusCode() == 404) {
			result = "404";
		} else {
			throw new Exception("与服务器连接出错!");
		}
		return result;
	}

	public String post(String url, File file) throws Exception {
		return post(url, new File[] { file });
	}

	public String post(String url, File[] file) throws Exception {
		return post(url, null, file);
	}

	public String post(String posturl, Map<String, String> params, File[] files)
			throws Exception {
		// A random UUID serves as the boundary, so it is unlikely to occur inside the payload.
		final String MPboundary = UUID.randomUUID().toString();
		final String endline = "--" + MPboundary;
		URL url = new URL(posturl);
		String result = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + MPboundary);
			DataOutputStream ds = new DataOutputStream(
					connection.getOutputStream());

			if (params != null) {
				Set<Entry<String, String>> paramsSet = params.entrySet();
				for (Entry<String, String> entry : paramsSet) {
					writeParams(endline, ds, entry);
				}
			}
			// files must not be null; the single-file and file-array overloads always supply an
			// array, while a null here fails before any response is read.
			for (File file : files) {
				writeFile(endline, ds, file);
			}
			// The closing delimiter is the boundary line followed by an extra "--", marking the
			// end of the multipart body.
			ds.writeBytes(endline + hyphens + newline);
			ds.flush();
			Log.w("---url", connection.getURL().toString());
			int code = connection.getResponseCode();
			Log.e("response code:", code + "");
			// The body is read whatever the status; HttpURLConnection throws from getInputStream
			// on error statuses, and the finally block still disconnects.
			InputStream is = connection.getInputStream();
			result = readStream(is);
			is.close();
		} finally {

			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	private void writeParams(String endline, DataOutputStream os,
			Entry<String, String> entry) throws Exception {
		// Each part opens with the boundary line; the blank line after the header separates it
		// from the value.
		os.writeBytes(endline + newline);

		os.writeBytes("Content-Disposition:form-data; name=\""
				+ entry.getKey() + "\"" + newline + newline);

		// The value is sent as UTF-8, the charset the request declares.
		os.write(entry.getValue().getBytes("UTF-8"));
		os.writeBytes(newline);
	}

	private void writeFile(String endline, DataOutputStream os, File file)
			throws Exception {
		os.writeBytes(endline + newline);
		os.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
				+ file.getName() + "\"" + newline);
		// Every file part is labelled image/jpeg regardless of the file's actual type.
		os.writeBytes("Content-Type:" + "image/jpeg" + newline + newline);

		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// Copies the file in 1 KB chunks straight into the request stream.
			byte[] buffer = new byte[1024];
			int index;
			while ((index = is.read(buffer)) != -1) {
				os.write(buffer, 0, index);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}

		os.writeBytes(newline);

	}

	private String readStream(InputStream is) throws Exception {
		StringBuffer sb = new StringBuffer();
		BufferedReader buf = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		while (true) {
			String data = buf.readLine();
			if (data != null) {
				// A newline is prepended before every line, so the result starts with one and CRLF
				// endings are normalized: "a\r\nb" becomes "\na\nb"; an empty body gives an empty
				// string.
				sb.append('\n');
				sb.append(data);
				Log.e("", data);
			} else {
				break;
			}
		}
		return (sb.toString());
	}

	/**
	 * Set true when a download starts; clearing it makes the running downloadFile loop stop after
	 * the current chunk.
	 */
	public boolean isDownLoad;

	public String downloadFile(File destDir, String url,
			ProgressLisnter progressLisnter) throws Exception {
		FileOutputStream fout = null;
		InputStream is = null;
		Log.w("myurl", "" + url);
		HttpResponse resp = null;
		HttpGet get = new HttpGet(url);
		resp = client.execute(get);

		Log.w("StatusCode", "" + resp.getStatusLine().getStatusCode());
		// Non-200 statuses throw before any file is created, so callers see an exception rather
		// than null.
		if (resp.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("下载连接失败!");
		}

		is = resp.getEntity().getContent();
		if (progressLisnter != null) {
			// The content length may be -1 when the server sends none; it is passed on unchanged.
			progressLisnter.onFileSize(resp.getEntity().getContentLength());
		}
		try {
			fout = new FileOutputStream(destDir);
			byte[] buf = new byte[2048];
			int len = 0;
			long downLoadFileSize = 0;
            isDownLoad=true;
			do {

				if ((len = is.read(buf)) == -1) {

					break;
				}
				fout.write(buf, 0, len);
				if (progressLisnter != null) {
					downLoadFileSize += len;
					progressLisnter.onDownLoadFileSize(downLoadFileSize);
				}
				// cancelled: drop the partial file
				if(!isDownLoad){
					fout.close();
					destDir.delete();
					return null;
				}

			} while (true);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e2) {
			}
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e2) {
			}

		}
		// On success only the file's name, not its path, is returned.
		return destDir.getName();
	}
}
