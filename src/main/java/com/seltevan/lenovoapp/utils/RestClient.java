/*
 * Thin static wrapper over one asynchronous HTTP client. post sends a JSON object as the request
 * body, and get sends request parameters; both hand the response to the given handler.
 */
package com.seltevan.lenovoapp.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends the app's requests: POST with a JSON body, or GET with query parameters.
 */
public class RestClient {

	/**
	 * One client instance serves every call made through this class, so its settings apply to all
	 * of them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(Context context, String url, JSONObject json, AsyncHttpResponseHandler responseHandler) {
		// The JSON goes as the raw body, encoded as UTF-8 and labelled application/json, not as
		// form fields.
		client.post(context, url, new StringEntity(json.toString(), "UTF-8"), "application/json", responseHandler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
