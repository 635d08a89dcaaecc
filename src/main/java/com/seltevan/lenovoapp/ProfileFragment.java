/*
 * Shows the signed-in user's profile and password form, fills it from the app's shared
 * preferences, and posts changes to the REST server. Any click on the form goes to onClick. Gender
 * buttons only change local state. The two submit buttons validate the fields and then open a
 * ConfirmDialog targeted at this fragment. Its result comes back through onActivityResult under
 * request code 4001 or 4002 and triggers the matching POST. The nested date picker writes the
 * chosen birthday straight into this fragment's fields, and a successful profile update copies the
 * form back into preferences.
 */
package com.seltevan.lenovoapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.seltevan.lenovoapp.dialog.ConfirmDialog;
import com.seltevan.lenovoapp.model.EnumGender;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ProfileFragment";

	/**
	 * Set in onCreateView rather than onCreate, so anything using it (onResume, validation toasts,
	 * network callbacks) relies on the view having been created first.
	 */
	private MyApp app;
	/**
	 * Cast in onCreate, so hosting this fragment in any activity other than MainActivity throws
	 * ClassCastException there.
	 */
	private MainActivity mainActivity;

	private EditText fieldCurrentPassword, fieldNewPassword, fieldConfirmPassword;
	private Button buttonChangePassword;

	private EditText fieldName, fieldBirthday, fieldEmail, fieldPhoneNumber;
	private Button buttonMale, buttonFemale, buttonUpdateProfile;

	/**
	 * Stays null until a positive stored value is loaded or the picker sets it; it is sent as-is
	 * on update and saved only when non-null.
	 */
	private Date birthday;
	/**
	 * Null until loaded from preferences or chosen with a button; null is passed to the update
	 * request unchanged.
	 */
	private EnumGender gender;
	
	/**
	 * Used both to show the stored birthday and to parse the picker's string, so both must follow
	 * day-month-year order.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

	public ProfileFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume ");

		// The reload check in the base class is skipped while a request's progress dialog is on
		// screen.
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		app = (MyApp) getActivity().getApplication();

		// Change password
		fieldCurrentPassword = (EditText) view.findViewById(R.id.profile_field_current_password);
		fieldNewPassword = (EditText) view.findViewById(R.id.profile_field_new_password);
		fieldConfirmPassword = (EditText) view.findViewById(R.id.profile_field_confirm_new_password);

		buttonChangePassword = (Button) view.findViewById(R.id.profile_button_change_password);

		// Edit profile
		fieldName = (EditText) view.findViewById(R.id.profile_field_name);
		fieldBirthday = (EditText) view.findViewById(R.id.profile_field_birthday);
		fieldEmail = (EditText) view.findViewById(R.id.profile_field_email);
		fieldPhoneNumber = (EditText) view.findViewById(R.id.profile_field_phone_number);

		buttonMale = (Button) view.findViewById(R.id.profile_button_male);
		buttonFemale = (Button) view.findViewById(R.id.profile_button_female);
		buttonUpdateProfile = (Button) view.findViewById(R.id.profile_button_update_profile);

		// Missing keys fall back to empty text, so a fresh install shows a blank form.
		fieldName.setText(app.getPrefs().getString("name", ""));
		fieldEmail.setText(app.getPrefs().getString("email", ""));
		// The birthday is stored as epoch milliseconds; 0 or a missing key both mean "unset",
		// leaving the field and the birthday field empty.
		if (app.getPrefs().getLong("birthday", 0) > 0) {
			birthday = new Date(app.getPrefs().getLong("birthday", 0));
			fieldBirthday.setText(dateFormat.format(birthday));
		}
		fieldPhoneNumber.setText(app.getPrefs().getString("phoneNumber", ""));

		if (app.getPrefs().getString("gender", null) != null) {
			// valueOf throws IllegalArgumentException if the stored string is not an exact
			// EnumGender constant name.
			gender = EnumGender.valueOf(app.getPrefs().getString("gender", null));

			// The selected side gets the filled drawable and the other the outline one; text stays
			// black in both states.
			if (EnumGender.M == gender) {
				buttonMale.setBackgroundResource(R.drawable.button_left_fill);
				buttonMale.setTextColor(getResources().getColor(R.color.black));
				buttonFemale.setBackgroundResource(R.drawable.button_right);
				buttonFemale.setTextColor(getResources().getColor(R.color.black));
			} else if (EnumGender.F == gender) {
				buttonMale.setBackgroundResource(R.drawable.button_left);
				buttonMale.setTextColor(getResources().getColor(R.color.black));
				buttonFemale.setBackgroundResource(R.drawable.button_right_fill);
				buttonFemale.setTextColor(getResources().getColor(R.color.black));
			}
		}

		// All five views share one listener and are told apart by id in onClick.
		buttonChangePassword.setOnClickListener(this);
		fieldBirthday.setOnClickListener(this);
		buttonMale.setOnClickListener(this);
		buttonFemale.setOnClickListener(this);
		buttonUpdateProfile.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.profile_button_male) {
			// Tapping the already selected button does nothing; there is no way to return gender
			// to null.
			if (EnumGender.M != gender) {
				buttonMale.setBackgroundResource(R.drawable.button_left_fill);
				buttonMale.setTextColor(getResources().getColor(R.color.black));
				buttonFemale.setBackgroundResource(R.drawable.button_right);
				buttonFemale.setTextColor(getResources().getColor(R.color.black));
				gender = EnumGender.M;
			}
		} else if (v.getId() == R.id.profile_button_female) {
			if (EnumGender.F != gender) {
				buttonMale.setBackgroundResource(R.drawable.button_left);
				buttonMale.setTextColor(getResources().getColor(R.color.black));
				buttonFemale.setBackgroundResource(R.drawable.button_right_fill);
				buttonFemale.setTextColor(getResources().getColor(R.color.black));
				gender = EnumGender.F;
			}
		} else if (v.getId() == R.id.profile_button_change_password) {
			// Request codes 4001 and 4002 are passed to showDialog and come back unchanged in
			// onActivityResult, which is where the actual submit happens.
			if (validateChangePassword()) {
				showDialog(4001);
			}
		} else if (v.getId() == R.id.profile_button_update_profile) {
			if (validateProfile()) {
				showDialog(4002);
			}
		} else if (v.getId() == R.id.profile_field_birthday) {
			// Show the date picker for choosing the birthday
			DialogFragment newFragment = new DatePickerFragment();
			// The target fragment is what lets DatePickerFragment.onDateSet reach this fragment's
			// birthday fields.
			newFragment.setTargetFragment(this, 0);
			newFragment.show(getFragmentManager(), "datePicker");
		}
	}

	/**
	 * Checks run in order and only the first failure is reported. For example, a new password of
	 * five characters that matches its confirmation still fails on length before the match is
	 * checked.
	 */
	private boolean validateChangePassword() {
		String currentPassword = fieldCurrentPassword.getText().toString();
		String newPassword = fieldNewPassword.getText().toString();
		String confirmPassword = fieldConfirmPassword.getText().toString();

		if (currentPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
			Toast.makeText(app, getString(R.string.profile_toast_change_password_field_empty), Toast.LENGTH_LONG).show();
		} else if (newPassword.length() < 6) {
			Toast.makeText(app, getString(R.string.profile_toast_change_password_length), Toast.LENGTH_LONG).show();
		} else if (!confirmPassword.equals(newPassword)) {
			Toast.makeText(app, getString(R.string.profile_toast_change_password_mismatch), Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Only the email is checked: it is required and must pass MyApp.isValidEmailAddress, and both
	 * an empty and a malformed address show the same toast. Name, phone and birthday are not
	 * validated.
	 */
	private boolean validateProfile() {
		if (fieldEmail.getText().toString().length() > 0) {
			if (!MyApp.isValidEmailAddress(fieldEmail.getText().toString())) {
				Toast.makeText(app, getString(R.string.profile_toast_invalid_email_address), Toast.LENGTH_LONG).show();
			} else {
				return true;
			}
		} else {
			Toast.makeText(app, getString(R.string.profile_toast_invalid_email_address), Toast.LENGTH_LONG).show();
		}

		return false;
	}

	private void submitChangePassword() {
		// Field text is read now, after confirmation, not when the button was pressed; the uuid is
		// null if it was never stored.
		JSONObject jsonObject = JSONHelper.getChangePassword(app.getPrefs().getString("uuid", null), fieldCurrentPassword.getText().toString(), fieldNewPassword.getText().toString());

		// The progress dialog goes up before the POST; the handler receives mainActivity, and each
		// override calls super first.
		mainActivity.showProgressDialog();
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_change_password), jsonObject, new HttpResponseHandler(mainActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log(TAG, "1 " + statusCode + " " + response);
				// A "status" of "ok" clears the three fields. Any other value is treated as a
				// wrong current password, a missing key gives the general server error, and a
				// JSONException is only printed.
				if (response.has("status")) {									
					try {
						String status = response.getString("status");
						if ("ok".equals(status)) {
							fieldCurrentPassword.setText("");
							fieldNewPassword.setText("");
							fieldConfirmPassword.setText("");
							
							Toast.makeText(app, R.string.profile_toast_change_password_success, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(app, R.string.profile_toast_change_password_invalid_password, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				Logger.log(TAG, "4 " + statusCode);
				super.onFailure(statusCode, headers, throwable, jsonObject);
				Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void submitUpdateProfile() {
		// Birthday and gender may be null here if the user never set them.
		JSONObject jsonObject = JSONHelper.getUpdateProfile(app.getPrefs().getString("uuid", null), fieldName.getText().toString(), birthday, fieldEmail.getText().toString(), fieldPhoneNumber.getText().toString(), gender);

		mainActivity.showProgressDialog();
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_update_profile), jsonObject, new HttpResponseHandler(mainActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log(TAG, "1 " + statusCode + " " + response);
				if (response.has("status")) {
					try {
						String status = response.getString("status");
						// Preferences are written only after the server answers "ok", each key in
						// its own synchronous commit.
						if ("ok".equals(status)) {
							Toast.makeText(app, R.string.profile_toast_update_profile_success, Toast.LENGTH_LONG).show();
							
							app.getPrefs().edit().putString("name", fieldName.getText().toString()).commit();
							app.getPrefs().edit().putString("email", fieldEmail.getText().toString()).commit();
							// Birthday, phone and gender are saved only when set, so clearing the
							// phone field leaves the old stored number in place.
							if (birthday != null) {
								app.getPrefs().edit().putLong("birthday", birthday.getTime()).commit();
							}
							if (fieldPhoneNumber.getText().toString().length() > 0) {
								app.getPrefs().edit().putString("phoneNumber", fieldPhoneNumber.getText().toString()).commit();
							}
							if (gender != null) {
								app.getPrefs().edit().putString("gender", gender.toString()).commit();
							}
						} else {
							Toast.makeText(app, R.string.profile_toast_update_profile_failed, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				Logger.log(TAG, "4 " + statusCode);
				super.onFailure(statusCode, headers, throwable, jsonObject);
				Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Any fragment already tagged "dialog" is removed in the same transaction, so at most one
	 * confirmation is shown. Adding to the back stack lets Back undo it.
	 */
	private void showDialog(int type) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment dialogFrag;
		// Only 4001 and 4002 open a dialog. The code is used both as the ConfirmDialog argument
		// and as the request code echoed back to onActivityResult.
		switch (type) {
		case 4001:
			dialogFrag = ConfirmDialog.newInstance(4001);
			dialogFrag.setTargetFragment(this, 4001);
			dialogFrag.show(ft, "dialog");
			break;
		case 4002:
			dialogFrag = ConfirmDialog.newInstance(4002);
			dialogFrag.setTargetFragment(this, 4002);
			dialogFrag.show(ft, "dialog");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4001 leads to the password request and 4002 to the profile request; result codes other
		// than OK and CANCELED are ignored.
		if (requestCode == 4001) {
			if (resultCode == Activity.RESULT_OK) {
				Logger.log(TAG, "profile result ok");
				submitChangePassword();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log(TAG, "profile result cancel");
			}
		} else if (requestCode == 4002) {
			if (resultCode == Activity.RESULT_OK) {
				Logger.log(TAG, "profile result2 ok");
				submitUpdateProfile();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log(TAG, "profile result2 cancel");
			}
		}
	}

	/**
	 * Static, so it holds no implicit reference to ProfileFragment; it reaches the form only
	 * through getTargetFragment, which onClick sets before showing it.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * The picker's month is zero-based, hence the +1. For example, day 5 and month index 2
		 * give "5-3-" followed by the year. The dd and MM fields still parse this because
		 * SimpleDateFormat ignores pattern letter counts when parsing numbers separated by dashes.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Logger.log(TAG, "calendar " + year + month + day);
			String dateString = day + "-" + (month + 1) + "-" + year;
			try {
				// This dialog writes straight into its target fragment's birthday and
				// fieldBirthday. If parsing fails, both keep their previous values.
				ProfileFragment profile = (ProfileFragment) getTargetFragment();
				profile.birthday = profile.dateFormat.parse(dateString);
				// The field then shows the unpadded picker string, while a birthday loaded from
				// preferences is shown zero-padded by dateFormat.
				profile.fieldBirthday.setText(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
