/*
 * Shows the app's version name and a list of apps fetched from the server, and opens an entry's
 * store page when its row is tapped. onCreateView fills the version text and starts the request.
 * The success callback parses the reply's "lenovoAppList" array into lenovoAppList and only then
 * calls loadView, which builds the adapter and click listener over that same list. The click
 * handler indexes lenovoAppList by row position, so the list and the adapter must keep the same
 * order, which loadView ensures by adding items in list order.
 */
package com.seltevan.lenovoapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.model.LenovoApp;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "AboutFragment";

	private MyApp app;
	private MainActivity mainActivity;
	private TextView textVersion;
	private ListView listView;
	private List<LenovoApp> lenovoAppList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume ");
		// The check may swap this fragment for the news screen. It is not run while MainActivity
		// reports a progress dialog showing.
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		mainActivity = (MainActivity) getActivity();
		app = (MyApp) getActivity().getApplication();

		listView = (ListView) view.findViewById(R.id.about_lenovo_list);
		textVersion = (TextView) view.findViewById(R.id.about_version);
		// show version
		PackageInfo pInfo = null;
		// If this app's own package can't be found, the exception is only printed and the version
		// text keeps whatever the layout gives it.
		try {
			pInfo = mainActivity.getPackageManager().getPackageInfo(
					mainActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pInfo != null) {
			textVersion.setText(pInfo.versionName);
		}

		// The list view has no adapter until the success callback has parsed the reply and called
		// loadView.
		loadLenovoAppList();
		return view;
	}

	/**
	 * Needs lenovoAppList already filled by the success callback. Each call builds a fresh
	 * adapter, so the rows mirror the most recently parsed list.
	 */
	private void loadView() {
		LenovoAppAdapter adapter = new LenovoAppAdapter(mainActivity);
		for (int i = 0; i < this.lenovoAppList.size(); i++) {
			adapter.add(this.lenovoAppList.get(i));
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LenovoApp lenovoApp = lenovoAppList.get(position);
				// Entries with a null or empty link ignore taps.
				if (lenovoApp.getLink() != null && lenovoApp.getLink().length() > 0) {
					// The link is used as the store package id. If no app handles the market: URI,
					// startActivity throws ActivityNotFoundException and the same id is opened as
					// a web store page instead.
					Uri uri = Uri.parse("market://details?id=" + lenovoApp.getLink());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + lenovoApp.getLink())));
					}

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	private void loadLenovoAppList() {
		JSONHelper.getSalesHistory(app.getPrefs().getString("uuid", null));
		mainActivity.showProgressDialog();
		// The callbacks below arrive after this method has returned, so nothing after this call
		// may rely on the list being loaded.
		RestClient.get(getString(R.string.rest_url) + getString(R.string.rest_url_get_lenovo_apps), null,
				new HttpResponseHandler(mainActivity) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Logger.log(TAG, "loadLenovoAppList success " + statusCode + " " + response);
						super.onSuccess(statusCode, headers, response);
						if (response.has("lenovoAppList")) {
							try {
								// A fresh list is made on each success, so a repeated load
								// replaces the entries rather than appending to them.
								lenovoAppList = new ArrayList<LenovoApp>();
								
								JSONArray jsonArray = response.getJSONArray("lenovoAppList");
								for (int i = 0; i < jsonArray.length(); i++) {
									LenovoApp lenovoApp = new LenovoApp();
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									
									// If any entry lacks name, description or link, getString
									// throws JSONException. The catch then skips loadView, so the
									// list view gets no rows from this reply.
									lenovoApp.setName(jsonObject.getString("name"));
									lenovoApp.setDescription(jsonObject.getString("description"));
									lenovoApp.setLink(jsonObject.getString("link"));
									
									lenovoAppList.add(lenovoApp);
								}
								
								loadView();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A reply without the lenovoAppList key counts as a server error,
							// which gets a different toast from the network failure in onFailure.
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
	 * Rows may be recycled through convertView, so getView sets both text views on every call
	 * rather than only on inflation.
	 */
	public class LenovoAppAdapter extends ArrayAdapter<LenovoApp> {

		public LenovoAppAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.lenovo_app_row, null);

			}

			TextView textName = (TextView) convertView.findViewById(R.id.lenovo_app_name);
			TextView textDescription = (TextView) convertView.findViewById(R.id.lenovo_app_description);

			LenovoApp lenovoApp = getItem(position);

			textName.setText(lenovoApp.getName());
			// Only rows with a link get the appended store prompt. These are the same rows the
			// click handler reacts to.
			if (lenovoApp.getLink() != null && lenovoApp.getLink().length() > 0) {
				SpannableString content = new SpannableString(lenovoApp.getDescription() + " " + AboutFragment.this.getString(R.string.about_open_in_play_store));
				// The underline starts one character past the description, skipping the space, and
				// runs to the end, so only the prompt is underlined. Example: a description
				// "Notes" has 5 characters, so the span starts at 6.
				content.setSpan(new UnderlineSpan(), lenovoApp.getDescription().length() + 1, content.length(), 0);
				textDescription.setText(content);
			} else {
				textDescription.setText(lenovoApp.getDescription());
			}

			return convertView;

		}
	}
}
