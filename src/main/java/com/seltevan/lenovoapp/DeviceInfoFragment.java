/*
 * Lists the active devices fetched from the server and opens a detail screen for the tapped one.
 * onCreateView wires the item click and starts the GET request. The success callback keeps only
 * entries whose status is "ACTIVE", stores them in deviceInfoList and sets a new
 * DeviceInfoAdapter. That adapter's getCount and getItem read deviceInfoList directly, so this one
 * list drives both the rows and the click handler. A tap packs the chosen device's name, image and
 * description into a bundle for DeviceInfoDetailFragment.
 */
package com.seltevan.lenovoapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.model.DeviceInfo;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener{
	
	private static final String TAG = "DeviceInfoFragment";
	
	private ListView listView;
	/**
	 * Null until the first successful reply. Because of the status filter, positions in it count
	 * active entries only.
	 */
	private List<DeviceInfo> deviceInfoList;
	private MyApp app;
	private MainActivity mainActivity;
	private DeviceInfoAdapter adapter;
	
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
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		app = (MyApp) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_device_info,container,false);
		listView = (ListView) view.findViewById(R.id.device_info_listview);
		// Taps can only arrive once an adapter is set, and that happens after deviceInfoList is
		// filled, so proceedToDetailFragment always has a list to read.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Logger.log(TAG, "click "+ position+ " " + id);
				proceedToDetailFragment(position);
			}
		});
	
		loadDeviceInfo();
		
		return view;
	}

	@Override
	public void onClick(View v) {
	}

	private void loadDeviceInfo() {
		mainActivity.showProgressDialog();
		RestClient.get(getString(R.string.rest_url) + getString(R.string.rest_url_get_device_info), null,
				new HttpResponseHandler(mainActivity) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The user may have left the screen, detaching this fragment, before the reply came.
						if (getActivity() == null) {
							return;
						}
						Logger.log(TAG, "loadDeviceInfo " + statusCode + " " + response);
						if (response.has("deviceInfo")) {
							try {
								JSONArray deviceInfoArray = response.getJSONArray("deviceInfo");
								deviceInfoList = new ArrayList<DeviceInfo>();

								for (int i = 0; i < deviceInfoArray.length(); i++) {
									JSONObject jsonObject = deviceInfoArray.getJSONObject(i);
									// The filter ignores case. Example: for entries with statuses
									// ACTIVE, inactive and Active, the list keeps the first and
									// third, at positions 0 and 1. An entry with no status key
									// throws JSONException.
									if ("ACTIVE".equalsIgnoreCase(jsonObject.getString("deviceInfoStatus"))) {
										DeviceInfo deviceInfo = new DeviceInfo();

										deviceInfo.setName(jsonObject.getString("deviceInfoName"));
										deviceInfo.setDescription(jsonObject.getString("deviceInfoDescription"));
										deviceInfo.setImage(jsonObject.getString("deviceInfoImage"));
										// Dates are read as epoch milliseconds. A missing or
										// non-numeric value throws JSONException, and the catch
										// then skips setting a new adapter.
										deviceInfo.setCreatedDate(new Date(jsonObject.getLong("deviceInfoCreatedDate")));
										deviceInfo.setUpdatedDate(new Date(jsonObject.getLong("deviceInfoUpdatedDate")));
										deviceInfo.setStatus(jsonObject.getString("deviceInfoStatus"));

										deviceInfoList.add(deviceInfo);
									}
								}
								
								// The adapter is created empty. It shows deviceInfoList through
								// its overrides, not through items added to it.
								adapter = new DeviceInfoAdapter(getActivity());

								listView.setAdapter(adapter);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
						Logger.log(TAG, "loadDeviceInfo failed " + statusCode);
						super.onFailure(statusCode, headers, throwable, jsonObject);
						Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
					}

		});
	}

	private void proceedToDetailFragment(int position) {
		// position indexes the filtered list, which matches the adapter's rows one to one.
		DeviceInfo deviceInfo = deviceInfoList.get(position);
		Bundle bundle = new Bundle();

		bundle.putString("name", deviceInfo.getName());
		bundle.putString("image", deviceInfo.getImage());
		bundle.putString("description", deviceInfo.getDescription());

		// The bundle carries no "id", so the target is the detail screen that only displays these
		// three values.
		DeviceInfoDetailFragment fragment = new DeviceInfoDetailFragment();
		fragment.setArguments(bundle);

		mainActivity.changeFragment(fragment, false);
	}

	public class DeviceInfoAdapter extends ArrayAdapter<DeviceInfo> {

		public DeviceInfoAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * The size and the items come from deviceInfoList rather than from the adapter's own
		 * storage.
		 */
		@Override
		public int getCount() {
			return deviceInfoList.size();
		}

		@Override
		public DeviceInfo getItem(int position) {
			return deviceInfoList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. Only the name text is set, since the row shows
			// nothing else.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_info_row, null);

			}

			TextView textName = (TextView) convertView.findViewById(R.id.device_info_row_name);

			DeviceInfo deviceInfo = getItem(position);

			textName.setText(deviceInfo.getName());
			return convertView;

		}
	}
}
