/*
 * Hosts the signed-in screen as a sliding-menu layout, with MenuListFragment behind the content
 * and MenuListMainFragment, tagged "mainFragment", in the main container. On a fresh start both
 * fragments are added; after recreation both are looked up from the fragment manager. A broadcast
 * receiver counts incoming push broadcasts in the "newsFeed" preference and makes both menus
 * reload. changeFragment swaps the main content onto the back stack and styles the action bar,
 * while Back on the main fragment only sends the task to the background. onResume checks for
 * Google Play Services, and the GCM helpers store the registration id together with the app
 * version code it was obtained under.
 */
package com.seltevan.lenovoapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.MenuItem;
import com.seltevan.lenovoapp.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SlidingFragmentActivity supplies toggle, showContent, getSlidingMenu and setBehindContentView
 * used below.
 */
@SuppressLint("NewApi")
public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "MainActivity";

	/**
	 * Static and applied in onCreate before super.onCreate, so any change to it affects activities
	 * created afterwards.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private Context context;
	private ProgressDialog progressDialog;
	private BroadcastReceiver receiver;
	private MyApp app;
	private GoogleCloudMessaging gcm;
	private String regid;
	private AtomicInteger msgId = new AtomicInteger();

	protected MenuListMainFragment menuFragmentMain;
	protected MenuListFragment menuFragment;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
		// The home button opens or closes the sliding menu and hides the soft keyboard of
		// whichever view has focus.
		if (item.getItemId() == android.R.id.home) {
			Logger.log(TAG, "home clicked");
			toggle();

			View v = getCurrentFocus();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			value = true;
		} else {
			// Item id 1 finishes the activity, yet the item is still passed on to super for the
			// return value.
			if (item.getItemId() == 1) {
				finish();
			}
			value = super.onOptionsItemSelected(item);
		}

		return value;
	}

	/**
	 * The dialog is created in onCreate, so this and the two methods below may only be called
	 * after onCreate has run.
	 */
	public void showProgressDialog() {
		progressDialog.show();
	}

	public void hideProgressDialog() {
		progressDialog.dismiss();
	}

	public boolean isProgressDialogShowing() {
		return progressDialog.isShowing();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that views inflated afterwards use it.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Logger.log(TAG, "on create");
		app = (MyApp) getApplication();

		context = getApplicationContext();

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(MainActivity.this);
		}
		progressDialog.setMessage(getString(R.string.dialog_loading));
		progressDialog.setCanceledOnTouchOutside(false);

		setBehindContentView(R.layout.menu_frame);
		// Wraps the app name in an HTML font tag so the title renders white.
		getActionBar()
				.setTitle(
						Html.fromHtml("<font color='#ffffff'>"
								+ getString(R.string.lenovo_app_name)
								+ "</font>"));

		// On a fresh start the menu fragment is added by a new transaction; on recreation the
		// fragment manager has restored it, so it is looked up by container id.
		if (savedInstanceState == null) {
			System.out.println("menu1");

			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();

			getActionBar().hide();
			menuFragment = new MenuListFragment();
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();

			toggle();
		} else {
			getActionBar().hide();
			System.out.println("menu");

			menuFragment = (MenuListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);

			toggle();
		}

		getSlidingMenu();
		// Launch Application Hide ActionBar
		getActionBar().hide();

		if (findViewById(R.id.main_fragment_container) != null) {

			// On recreation the main fragment is restored, so it is looked up instead of added.
			if (savedInstanceState != null) {
				menuFragmentMain = (MenuListMainFragment) this.getSupportFragmentManager()
						.findFragmentByTag("mainFragment");
			} else {
				menuFragmentMain = new MenuListMainFragment();

				// Intent extras, such as those passed along from LoginActivity, become the main
				// fragment's arguments.
				menuFragmentMain.setArguments(getIntent().getExtras());
				this.getSupportFragmentManager().beginTransaction()
						.add(R.id.main_fragment_container, menuFragmentMain, "mainFragment")
						.commit();
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("ParsePushBroadcast");

		// Each broadcast raises the stored counter by one, from 3 to 4 for example, then reloads
		// both menus so they show the new value.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.log(TAG, "receive push broadcast ");
				int newsFeed = app.getPrefs().getInt("newsFeed", 0);
				newsFeed++;
				app.getPrefs().edit().putInt("newsFeed", newsFeed).commit();
				reloadMenu();
			}
		};

		// Registered in every onCreate and unregistered in onDestroy. An IllegalArgumentException
		// there, thrown when the receiver is not registered, is only logged.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPlayServices();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Logger.log(TAG, e.getMessage());
		}
	}

	/**
	 * Either fragment reference can be null, for example when the main container is absent from
	 * the layout, so each is checked separately.
	 */
	public void reloadMenu() {
		if (menuFragment != null) {
			menuFragment.loadMenu();
		}
		if(menuFragmentMain != null){
			menuFragmentMain.loadMenu();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Every call adds the replacement to the back stack regardless of cleanStack, then shows the
	 * content pane and a visible red action bar whose menu icon works as the home button.
	 */
	public void changeFragment(Fragment f, boolean cleanStack) {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_fragment_container, f);

		transaction.addToBackStack(null);
		transaction.commit();
		System.out.println("to " + cleanStack);
		this.showContent();
		getActionBar().show();
		getSupportActionBar().setIcon(R.drawable.button_menu);
		// set button as clickable
		getSupportActionBar().setHomeButtonEnabled(true);
		ColorDrawable c = new ColorDrawable();
		c.setColor(getResources().getColor(R.color.login_red));
		getSupportActionBar().setBackgroundDrawable(c);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(
				"mainFragment");

		// While the main fragment is visible, Back moves the whole task to the background instead
		// of destroying the activity; otherwise the back stack is popped.
		if (mainFragment.isVisible()) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void showContent() {
		getSlidingMenu().showContent();

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Any result other than SUCCESS returns false. Recoverable errors show the Play Services
		// dialog with request code 9000, and unrecoverable ones finish the activity.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		boolean status;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Logger.log(TAG, "This device is not supported.");
				finish();
			}
			status = false;
		} else {
			status = true;
		}

		return status;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The version code is saved with the id so getRegistrationId can reject an id obtained
		// under another build.
		final int appVersion = getAppVersion(context);
		Logger.log(TAG, "Saving regId on app version " + appVersion);

		app.getPrefs().edit().putString(PROPERTY_REG_ID, regId).commit();
		app.getPrefs().edit().putInt(PROPERTY_APP_VERSION, appVersion).commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		// An empty string is both the stored-id default and the not-registered result.
		String registrationId = app.getPrefs().getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			Logger.log(TAG, "Registration not found.");
			return "";
		}
		// A registration ID stored under another app version is not used.
		int registeredVersion = app.getPrefs().getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// With no stored version, the MIN_VALUE default differs from any real version code; with
		// stored 5 and current 6, the id is likewise discarded and "" is returned.
		if (registeredVersion != currentVersion) {
			Logger.log(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					// The GCM instance is created on first use and then reused by later
					// registrations.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks on network I/O, which is why this runs in doInBackground. On
					// IOException nothing is stored and only the message string is set.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					sendRegistrationIdToBackend();

					// Persist the regID
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	private void sendRegistrationIdToBackend() {

	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// The versionCode of this app's own installed package, read with no extra flags.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The checked lookup exception is rethrown unchecked, so callers need no handling.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

}
