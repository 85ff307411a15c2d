/*
 * Volley request that sends form parameters and parses the response body as a JSON array. The
 * four-argument constructor fixes the method to POST and stores the success listener and the
 * parameter map, which Volley reads through getParams. Parsing runs on Volley's worker thread, and
 * a successfully parsed array is handed to the listener in deliverResponse.
 */
package com.torritor.enjoy.network;

import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostRequest extends Request<JSONArray> {
	private LruCache<?, ?> lrucache;
	private Map<String, String> mMap;
	private Response.Listener<JSONArray> mListener;

	/**
	 * This constructor sets neither a success listener nor parameters, so getParams returns null
	 * and parsed arrays reach no listener.
	 */
	public JsonArrayPostRequest(int method, String url,
			Response.ErrorListener listener) {
		super(method, url, listener);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		return mMap;
	}

	public JsonArrayPostRequest(String url,

	Response.Listener<JSONArray> listener, Response.ErrorListener errorListener,
			Map<String, String> map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(
			NetworkResponse response) {

		Response<JSONArray> r = null;
		try {
			// Decodes the bytes with the charset named in the response headers and builds the
			// cache entry from the response's caching headers.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			r = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			r = Response.error(new ParseError(e));
		} catch (JSONException je) {
			r = Response.error(new ParseError(je));
		}
		return r;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

}
