/*
 * Application object that screens reach through getApplicationContext or getApplication. onCreate
 * loads the default shared preferences and initializes Parse from string resources. The object
 * then holds, for the life of the process, the lists and flags that screens share in memory.
 * Getters hand out the live lists, so a caller that changes a returned list changes the shared
 * state.
 */
package com.seltevan.lenovoapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Patterns;

import com.parse.Parse;
import com.parse.ParsePush;
import com.seltevan.lenovoapp.model.Bank;
import com.seltevan.lenovoapp.model.Model;
import com.seltevan.lenovoapp.model.NewsFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the preferences and the lists that the screens share, and sets up Parse push.
 */
public class MyApp extends Application {

	private SharedPreferences prefs;
	private List<Bank> bankList = new ArrayList<Bank>();
	/**
	 * setModelList replaces this reference, so a list fetched earlier through getModelList stays
	 * the old object.
	 */
	private ArrayList<Model> modelList = new ArrayList<Model>();
	private List<NewsFeed> newsFeedList = new ArrayList<NewsFeed>();
	private boolean clearResult;
	private Date newsRefreshDate;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Parse is configured here, before any screen can call subscribePushChannel; the
		// application id and the server address both come from string resources.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.server(getString(R.string.parse_server_url))
				.build());
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public int getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The checked exception for the app's own package name is rethrown unchecked, so
			// callers of getAppVersion need no try block.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public void subscribePushChannel(String channel) {
		ParsePush.subscribeInBackground(channel);
	}

	public static boolean isValidEmailAddress(String email) {
		// The whole string must match Android's built-in email pattern; "ravi at dealer" fails,
		// for example, as the registration test expects.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public List<Bank> getBankList() {
		return bankList;
	}

	public ArrayList<Model> getModelList() {
		return modelList;
	}

	public void setModelList(ArrayList<Model> modelList) {
		this.modelList = modelList;
	}

	public boolean isClearResult() {
		return clearResult;
	}

	public void setClearResult(boolean clearResult) {
		this.clearResult = clearResult;
	}

	public List<NewsFeed> getNewsFeedList() {
		return newsFeedList;
	}

	public void setNewsRefreshDate(Date newsRefreshDate) {
		this.newsRefreshDate = newsRefreshDate;
	}
}
