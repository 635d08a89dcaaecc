/*
 * Base JSON response handler that dismisses the progress dialog of the activity it was built with.
 * It does so on success and on both failure callbacks, so a dialog shown before a request closes
 * whatever the outcome. A subclass that overrides one of these callbacks has to call super to keep
 * that behaviour.
 */
package com.seltevan.lenovoapp.utils;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.seltevan.lenovoapp.BaseFragmentActivity;
import com.seltevan.lenovoapp.MainActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Hides the calling activity's progress dialog once a request has been answered or has failed.
 */
public class HttpResponseHandler extends JsonHttpResponseHandler {

	private Activity activity;

	public HttpResponseHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		hideProgressDialog();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		hideProgressDialog();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		hideProgressDialog();
	}

	private void hideProgressDialog() {
		// MainActivity gets its own branch; any other activity is cast to BaseFragmentActivity, so
		// an activity of another kind would throw ClassCastException here.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).hideProgressDialog();
		} else {
			((BaseFragmentActivity) activity).hideProgressDialog();
		}
	}
}
