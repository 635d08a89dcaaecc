/*
 * Builds the login screen's alert dialogs from an integer type kept in the arguments. Types 1001
 * and 1002 show a fixed message with an OK button. Type 1003 adds an email field, and on OK it
 * passes the field's text to the host activity through MyDialogInterface.onChoose.
 */
package com.seltevan.lenovoapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.seltevan.lenovoapp.R;

/**
 * Dialogs of the login screen: 1001 fields empty, 1002 login failed, 1003 asks the email address
 * for a password reset and hands it to the activity's onChoose.
 */
public class ActivityDialog extends DialogFragment {

	/**
	 * A host activity that shows type 1003 must implement this interface, because the OK listener
	 * casts getActivity to it.
	 */
	public interface MyDialogInterface {
		void onChoose(String email);
	}

	public static ActivityDialog newInstance(int type) {
		ActivityDialog f = new ActivityDialog();
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (getArguments().getInt("type")) {
		case 1001:
			builder.setMessage(R.string.dialog_fields_empty);
			break;
		case 1002:
			builder.setMessage(R.string.dialog_login_failed);
			break;
		case 1003:
			final EditText fieldEmail = new EditText(getActivity());
			fieldEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			builder.setMessage(R.string.dialog_reset_password)
					.setView(fieldEmail)
					.setNegativeButton(R.string.dialog_cancel, null)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MyDialogInterface) getActivity()).onChoose(fieldEmail.getText().toString());
						}
					});
			// The early return keeps 1003's own positive button instead of the plain OK set below;
			// an unknown type falls through to a dialog with no message and only OK.
			return builder.create();
		}
		builder.setPositiveButton(R.string.dialog_ok, null);
		return builder.create();
	}
}
