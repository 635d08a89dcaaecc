/*
 * Shows one message from the arguments, such as an error text from the backend, with an OK button
 * that just closes the dialog.
 */
package com.seltevan.lenovoapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.seltevan.lenovoapp.R;

/**
 * Shows a message, such as the backend's errorMessage, with an OK button.
 */
public class MessageDialog extends DialogFragment {

	/**
	 * The text is kept in the arguments, so a recreated dialog can rebuild its message.
	 */
	public static MessageDialog newInstance(String message) {
		MessageDialog f = new MessageDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(R.string.dialog_ok, null)
				.create();
	}
}
