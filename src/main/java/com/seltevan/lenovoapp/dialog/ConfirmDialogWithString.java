/*
 * Builds a yes-or-no dialog whose message is a format string filled with the strings given to
 * newInstance. It answers the target fragment's onActivityResult with RESULT_OK or RESULT_CANCELED
 * and null data.
 */
package com.seltevan.lenovoapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.seltevan.lenovoapp.R;

/**
 * A confirmation that shows text it is given: 2005 the IMEIs claimed before, 5001 the IMEI of the
 * sale to delete. Answers the target fragment as ConfirmDialog does.
 */
public class ConfirmDialogWithString extends DialogFragment {

	public static ConfirmDialogWithString newInstance(int type, String[] strings) {
		ConfirmDialogWithString f = new ConfirmDialogWithString();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putStringArray("strings", strings);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Type 2005 picks the duplicated-IMEI message, and any other type gets the delete-sale
		// one. The array is spread as varargs into getString, so its first element fills the first
		// placeholder, its second element the second, and so on.
		int message = getArguments().getInt("type") == 2005 ? R.string.confirm_duplicated_imei
				: R.string.confirm_delete_sale;
		return new AlertDialog.Builder(getActivity())
				.setMessage(getString(message, (Object[]) getArguments().getStringArray("strings")))
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No Intent is sent, so the receiver must tell the answers apart by result
						// code and request code alone.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
					}
				})
				.create();
	}
}
