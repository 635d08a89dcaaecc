/*
 * Acts as the app's entry gate. When the app preferences already hold a "uuid", it copies any
 * "type" intent extra into preferences as "pushType", opens MainActivity and finishes itself.
 * Otherwise it builds the login form, whose submit button posts the credentials and app version as
 * JSON to the login endpoint. A reply that contains a "uuid" is written into preferences field by
 * field, and its push channels are subscribed before MainActivity opens. The reset-password button
 * opens an ActivityDialog, which returns an email through onChoose; onChoose checks that email
 * before resetPassword posts it and shows a toast for the server's answer.
 */
package com.seltevan.lenovoapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.dialog.ActivityDialog;
import com.seltevan.lenovoapp.dialog.MessageDialog;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyDialogInterface so that the reset-password ActivityDialog can hand the entered
 * email back through onChoose.
 */
public class LoginActivity extends BaseFragmentActivity implements
		ActivityDialog.MyDialogInterface {
	private static final String TAG = "LoginActivity";

	private TextView textHeader;
	private EditText fieldUsername;
	private EditText fieldPassword;
	private Button buttonSubmit;
	private Button buttonResetPassword;
	private TextView textRegister;
	private TextView textGuide;

	/**
	 * Application object cast once in onCreate; it supplies the shared preferences, the app
	 * version sent on login and push-channel subscription.
	 */
	private MyApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Logger.log(TAG, "on create");

		app = (MyApp) getApplication();

		// A stored "uuid" marks a logged-in user, so the form is never built in this branch and
		// the view fields below stay null.
		if (app.getPrefs().getString("uuid", null) != null) {

			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				Logger.log(TAG, "test 0");
				if (extras != null) {
					Logger.log(TAG, "test 1");
					String type = extras.getString("type");
					Logger.log(TAG, "test 2 " + type);
					// Stores whichever push type launched the activity so MainActivity can read it
					// later; if the extras hold no "type", getString returns null and null is what
					// gets written.
					app.getPrefs().edit().putString("pushType", type).commit();
				}
			}
			Intent i = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(i);
			// Finishing removes the login screen from the back stack, so Back from MainActivity
			// does not return here.
			finish();
		} else {
			textHeader = (TextView) findViewById(R.id.login_text_header);
			fieldUsername = (EditText) findViewById(R.id.login_field_username);
			fieldPassword = (EditText) findViewById(R.id.login_field_password);
			buttonSubmit = (Button) findViewById(R.id.login_button_submit);
			buttonResetPassword = (Button) findViewById(R.id.login_button_reset_password);
			textRegister = (TextView) findViewById(R.id.login_text_register);
			textGuide = (TextView) findViewById(R.id.login_text_guide);

			Typeface tf = Typeface.createFromAsset(getAssets(),
					"HelveticaNeueLTStd-Hv.otf");
			textHeader.setTypeface(tf);

			SpannableString ssRegister = new SpannableString(
					getString(R.string.login_register));
			// The underline spans the whole string, from index 0 to its length, so the text reads
			// as a link.
			ssRegister.setSpan(new UnderlineSpan(), 0, ssRegister.length(), 0);

			SpannableString ssGuide = new SpannableString(
					getString(R.string.login_guide));
			ssGuide.setSpan(new UnderlineSpan(), 0, ssGuide.length(), 0);
			textRegister.setText(ssRegister);

			textRegister.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(LoginActivity.this,
							RegisterActivity.class);
					startActivity(i);
				}
			});

			// ssGuide was built and underlined above but is only attached here, after the register
			// link is wired.
			textGuide.setText(ssGuide);

			textGuide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String guideUrl = "https://docs.google.com/viewer?url=http://docs.example/document/training_deck.pdf";
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Hands the guide address to whatever installed app handles ACTION_VIEW for
					// this data and type.
					i.setDataAndType(Uri.parse(guideUrl), "text/html");
					startActivity(i);
				}
			});

			buttonSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Both fields must be non-empty, and whitespace counts toward the length;
					// otherwise the warning dialog in the else branch is shown and nothing is
					// sent.
					if (fieldUsername.length() > 0
							&& fieldPassword.length() > 0) {
						JSONObject requestParams = new JSONObject();
						try {
							requestParams.put("username", fieldUsername
									.getText().toString());
							requestParams.put("password", fieldPassword
									.getText().toString());
							requestParams.put("appVersion", app.getAppVersion());
						} catch (JSONException e) {
							// If a put fails, the exception is only printed and the request still
							// goes out with whatever keys were added before the failure.
							e.printStackTrace();
						}

						// The progress dialog is shown before the asynchronous post; each handler
						// below first calls its super method with the result.
						showProgressDialog();
						RestClient.post(
								LoginActivity.this,
								getString(R.string.rest_url)
										+ getString(R.string.rest_url_login),
								requestParams, new HttpResponseHandler(
										LoginActivity.this) {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);
										Logger.log(TAG, "1 " + statusCode);
										// A "uuid" key is the only sign of a successful login;
										// otherwise the reply is checked for "errorCode", and
										// failing that a generic error dialog is shown.
										if (response.has("uuid")) {
											try {
												// Each value is committed on its own. "name" and
												// "email" are read with getString, which throws when
												// the key is absent, so the catch below then skips
												// every later field while the uuid already stays
												// saved.
												app.getPrefs()
														.edit()
														.putString(
																"uuid",
																response.getString("uuid"))
														.commit();

												app.getPrefs()
														.edit()
														.putString(
																"name",
																response.getString("name"))
														.commit();
												app.getPrefs()
														.edit()
														.putString(
																"email",
																response.getString("email"))
														.commit();
												// Optional fields are written only when present, so
												// a value saved by an earlier login stays in
												// preferences when the new reply omits it.
												if (response.has("birthday")) {
													app.getPrefs()
															.edit()
															.putLong(
																	"birthday",
																	response.getLong("birthday"))
															.commit();
												}
												if (response
														.has("phoneNumber")) {
													app.getPrefs()
															.edit()
															.putString(
																	"phoneNumber",
																	response.getString("phoneNumber"))
															.commit();
												}

												// The server's "sex" field is stored under the
												// preference key "gender".
												if (response.has("sex")) {
													app.getPrefs()
															.edit()
															.putString(
																	"gender",
																	response.getString("sex"))
															.commit();
												}

												// Every channel is subscribed as it is read, then
												// the whole set is saved. For example, ["a","b","a"]
												// gives three subscribe calls but stores the set {a,
												// b}.
												if (response.has("channels")) {
													JSONArray channels = response
															.getJSONArray("channels");
													Set<String> newChannels = new HashSet<String>();
													for (int i = 0; i < channels
															.length(); i++) {
														newChannels
																.add(channels
																		.getString(i));
														app.subscribePushChannel(channels
																.getString(i));
													}
													app.getPrefs()
															.edit()
															.putStringSet(
																	"channels",
																	newChannels)
															.commit();

												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

											// Reached after any JSONException in the block above
											// as well, so MainActivity opens even when only some
											// fields were saved.
											Intent i = new Intent(
													LoginActivity.this,
													MainActivity.class);
											startActivity(i);
											finish();
										} else if (response.has("errorCode")) {
											try {
												DialogFragment dialogFrag = MessageDialog
														.newInstance(response
																.getString("errorMessage"));
												dialogFrag
														.show(getSupportFragmentManager(),
																"dialogError");
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											DialogFragment dialogFrag = ActivityDialog
													.newInstance(1002);
											dialogFrag.show(
													getSupportFragmentManager(),
													"dialogError");
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable throwable,
											JSONObject errorResponse) {
										// Called for network and HTTP failures; it shows the same
										// dialog code as an unrecognised success reply.
										Logger.log(TAG, "4 " + statusCode);
										super.onFailure(statusCode, headers,
												throwable, errorResponse);
										DialogFragment dialogFrag = ActivityDialog
												.newInstance(1002);
										dialogFrag.show(
												getSupportFragmentManager(),
												"dialogError");
									}
								});
					} else {
						DialogFragment dialogFrag = ActivityDialog
								.newInstance(1001);
						dialogFrag.show(getSupportFragmentManager(),
								"dialogWarning");
					}
				}
			});

			// The dialog gathers an email and calls back onChoose, which decides whether
			// resetPassword runs.
			buttonResetPassword
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							DialogFragment dialogFrag = ActivityDialog
									.newInstance(1003);
							dialogFrag.show(getSupportFragmentManager(),
									"dialogResetPassword");
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request code; no result is acted on here.
		Logger.log(TAG, "activityResult " + requestCode);
	}

	/**
	 * Posts the JSON built by JSONHelper for the given email. The email is final so the handler
	 * can put it into the toast text.
	 */
	private void resetPassword(final String email) {
		JSONObject requestParams = JSONHelper.getResetPassword(email);
		showProgressDialog();
		RestClient.post(LoginActivity.this, getString(R.string.rest_url)
				+ getString(R.string.rest_url_reset_password), requestParams,
				new HttpResponseHandler(LoginActivity.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Logger.log(TAG, "2 " + statusCode + " " + response);
						if (response.has("status")) {
							try {
								String status = response.getString("status");
								// Only the exact string "ok" counts as sent; any other status
								// shows the not-found toast with the same email.
								if ("ok".equals(status)) {
									Toast.makeText(
											app,
											getString(
													R.string.login_toast_reset_password,
													email), Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(
											app,
											getString(
													R.string.login_toast_reset_password_not_found,
													email), Toast.LENGTH_LONG)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A reply without "status" is treated as a server error, distinct from
							// the network-error toast in onFailure.
							Toast.makeText(app,
									R.string.toast_general_server_error,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Logger.log(TAG, "4 " + statusCode);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(app,
								R.string.toast_general_network_error,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onChoose(String email) {
		Logger.log(TAG, "onchoose ");
		// Invalid addresses never reach the network; the user only sees a toast.
		if (MyApp.isValidEmailAddress(email)) {
			resetPassword(email);
		} else {
			Toast.makeText(app, R.string.login_toast_invalid_email_address,
					Toast.LENGTH_LONG).show();
		}
	}

}
