/*
 * Builds a yes-or-no dialog whose message and optional text fields depend on an integer type in
 * the arguments. The answer goes to the fragment set with setTargetFragment, by a direct call to
 * its onActivityResult. Each field is an EditText tagged with its extra key. On OK, each field's
 * text is copied into the result Intent under that key, so the receiver reads it with
 * getStringExtra.
 */
package com.seltevan.lenovoapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seltevan.lenovoapp.R;

/**
 * Asks the user to confirm, and answers the target fragment's onActivityResult with RESULT_OK or
 * RESULT_CANCELED. Types 2004, 2006 and 7001 also ask for text, handed back as extras.
 */
public class ConfirmDialog extends DialogFragment {

	public static ConfirmDialog newInstance(int type) {
		ConfirmDialog f = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int type = getArguments().getInt("type");
		// Both buttons share one Intent, and only the OK listener fills it, so a cancel sends it
		// without extras.
		final Intent data = new Intent();
		// Fields are stacked vertically in this layout, which is the dialog's view even when it
		// has no children.
		final LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		int message;
		switch (type) {
		case 2002:
			message = R.string.confirm_clear;
			break;
		case 2003:
			message = R.string.confirm_submit;
			break;
		case 2004:
			message = R.string.confirm_manual_input;
			// Type 2004 adds a single field, so OK returns the typed text under the extra
			// ManualInput.
			addField(layout, "ManualInput", R.string.confirm_hint_imei);
			break;
		case 2006:
			message = R.string.confirm_registration;
			addField(layout, "registration", R.string.confirm_hint_registration);
			addField(layout, "hqAddress", R.string.confirm_hint_hq_address);
			break;
		case 2007:
			message = R.string.confirm_app_update;
			break;
		case 3001:
			message = R.string.confirm_purchase;
			break;
		case 4001:
			message = R.string.confirm_change_password;
			break;
		case 4002:
			message = R.string.confirm_update_profile;
			break;
		case 6001:
			message = R.string.confirm_feedback;
			break;
		case 6002:
			message = R.string.confirm_feedback_thanks;
			break;
		case 7001:
			message = R.string.confirm_manual_input_2;
			addField(layout, "ManualInput1", R.string.confirm_hint_imei_1);
			addField(layout, "ManualInput2", R.string.confirm_hint_imei_2);
			break;
		default:
			// Every type not listed falls back to the stock-in message with no fields.
			message = R.string.confirm_stock_in;
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setView(layout)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < layout.getChildCount(); i++) {
							// The cast holds because addField is the only code that adds children
							// to this layout.
							EditText field = (EditText) layout.getChildAt(i);
							data.putExtra((String) field.getTag(), field.getText().toString());
						}
						sendResult(Activity.RESULT_OK, data);
					}
				});
		// Type 6002, the thanks message, has no cancel button, so OK is the only answer it can
		// send.
		if (type != 6002) {
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendResult(Activity.RESULT_CANCELED, data);
				}
			});
		}
		return builder.create();
	}

	private void addField(LinearLayout layout, String extra, int hint) {
		EditText field = new EditText(getActivity());
		field.setTag(extra);
		field.setHint(hint);
		layout.addView(field);
	}

	/**
	 * A target fragment must be set before the dialog is shown; the result is delivered in the
	 * button's click handler, not through the activity result mechanism.
	 */
	private void sendResult(int resultCode, Intent data) {
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
	}
}
