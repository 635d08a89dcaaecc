/*
 * Keeps one progress dialog for the activity. showProgressDialog builds it on the first call and
 * shows it on every call, and hideProgressDialog dismisses it.
 */
package com.seltevan.lenovoapp;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Activity with the progress dialog that is shown while a request runs.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	public void showProgressDialog() {
		// The dialog is built once and reused, so a second show after a hide brings back the same
		// instance, still with the loading message and still not closed by a touch outside.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.dialog_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
