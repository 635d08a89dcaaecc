/*
 * Fetches a list of device entries from a REST endpoint, shows the active ones in a ListView, and
 * opens a detail screen for the tapped entry. onCreateView wires the list and starts
 * loadDeviceInfo, which posts a request built by JSONHelper.getSalesHistory from the stored "uuid"
 * preference. On success, the reply's "deviceInfo" array is filtered into deviceInfoList, and a
 * DeviceInfoAdapter that reads that same list is attached. Item clicks index into deviceInfoList
 * by position, so the list and the adapter must stay in step. Server and network errors show as
 * toasts.
 */
package com.seltevan.lenovoapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DeviceInfoFragment2 extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "DeviceInfoFragment";
	/**
	 * Set in onCreateView and read again in onResume, which the fragment lifecycle calls after the
	 * view has been created.
	 */
	private MainActivity mainActivity;
	private MyApp app = null;
	private ListView listView;
	private DeviceInfoAdapter adapter;
	/**
	 * Stays null until a successful load fills it. The adapter and the click handler read it
	 * directly, and neither exists until the load has set the adapter.
	 */
	private List<DeviceInfo> deviceInfoList;
	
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
	    Logger.log(TAG,"onResume ");
	    // The base class check runs only when no progress dialog is up, such as the one
	    // loadDeviceInfo opens while its request is pending.
	    if (!mainActivity.isProgressDialogShowing())
	    	checkFragmentToBeloaded(mainActivity,app);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		mainActivity = (MainActivity) getActivity();
		app = (MyApp) getActivity().getApplication();
		
		View rootView = inflater.inflate(R.layout.fragment_device_info, container, false);
		listView = (ListView)rootView.findViewById(R.id.device_info_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
		    	Logger.log(TAG, "click " + position + " " + id);
		    	// position maps straight to deviceInfoList because the adapter serves that list in
		    	// the same order.
		    	proceedToDetailFragment(position);
		    }
		});
		// The request is issued each time the view is created, not once for the life of the
		// fragment.
		loadDeviceInfo();
		
		getActivity().getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.main_red)));
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {

	}
	
	private void loadDeviceInfo() {
		
		mainActivity.showProgressDialog();
		
		// If the "uuid" preference is missing, null is passed as is to JSONHelper.
		JSONObject params = JSONHelper.getSalesHistory(app.getPrefs().getString("uuid", null));
	              
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_get_device_info2), params,
                new HttpResponseHandler(mainActivity) {

                    @Override
                	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                		// The base handler runs first, even when the fragment has since been
                		// detached.
                		super.onSuccess(statusCode, headers, response);
                		// The user may have left the screen, detaching this fragment, before the reply came.
                		if (getActivity() == null) {
                			return;
                		}
                		Logger.log(TAG, "loadDeviceInfo " + statusCode + " " + response);
                		
                		try {
                			
                			if (response.has("deviceInfo")) {
                				
                				JSONArray deviceInfoArray = response.getJSONArray("deviceInfo");
                				// A fresh list replaces any earlier one, so a repeated load does
                				// not pile up duplicate entries.
                				deviceInfoList = new ArrayList<DeviceInfo>();
                				JSONObject jsonObject;
                				
                				// only active entries are listed
                				for (int i=0; i<deviceInfoArray.length(); i++) {
                					jsonObject = deviceInfoArray.getJSONObject(i);
                					// Comparing with equalsIgnoreCase on the literal lets "active"
                					// or "Active" pass too. If any key is absent, getString or
                					// getLong throws JSONException, which leaves the list partly
                					// filled and sets no adapter.
                					if ("ACTIVE".equalsIgnoreCase(jsonObject.getString("deviceInfoStatus"))) {
	                					DeviceInfo deviceInfo = new DeviceInfo();
	                					deviceInfo.setId(jsonObject.getLong("deviceInfoId"));
	                					deviceInfo.setName(jsonObject.getString("deviceInfoName"));
	                					deviceInfo.setDescription(jsonObject.getString("deviceInfoDescription"));
	                					deviceInfo.setImage(jsonObject.getString("deviceInfoImage"));
	                					// Both timestamps are read as epoch milliseconds, which is
	                					// what the Date(long) constructor expects.
	                					deviceInfo.setCreatedDate(new Date(jsonObject.getLong("deviceInfoCreatedDate")));
	                					deviceInfo.setUpdatedDate(new Date(jsonObject.getLong("deviceInfoUpdatedDate")));
	                					deviceInfo.setStatus(jsonObject.getString("deviceInfoStatus"));
	                					deviceInfoList.add(deviceInfo);
                					}
                				}
                				
                				// The adapter holds no items of its own. getCount and getItem are
                				// overridden to read deviceInfoList instead.
                				adapter = new DeviceInfoAdapter(getActivity());
                				listView.setAdapter(adapter);
                				                				
                			} else {
                				// A reply without the "deviceInfo" key leaves any earlier list and
                				// adapter in place.
                				Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
                			}
                		} catch (JSONException e) {
                			e.printStackTrace();
                		}
                    }
                    
                    @Override
    	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    	                
    					Logger.log(TAG, "loadDeviceInfo failed " + statusCode);
    					super.onFailure(statusCode, headers, throwable, errorResponse);
    					Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
                    }
       });
	}
	
	private void proceedToDetailFragment(int position) {
		DeviceInfo deviceInfo = deviceInfoList.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("name", deviceInfo.getName());
		bundle.putString("image", deviceInfo.getImage());
		bundle.putString("description", deviceInfo.getDescription());
		bundle.putLong("id", deviceInfo.getId());
		DeviceInfoDetailFragment2 fragment = new DeviceInfoDetailFragment2();
		fragment.setArguments(bundle);
		mainActivity.changeFragment(fragment, false);
	}
	
	/**
	 * Backed by the outer fragment's deviceInfoList rather than ArrayAdapter's own storage, which
	 * stays empty. As an inner class, it always sees whatever list the fragment currently holds.
	 */
	public class DeviceInfoAdapter extends ArrayAdapter<DeviceInfo> {
		public DeviceInfoAdapter(Context context) {
		    super(context, 0);
		}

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
		    
			View view = convertView;
		    if (view == null) {
		        // With a null parent, the row layout's own root layout params are not applied.
		        // Recycled rows skip inflation and only have their text replaced.
		        view = LayoutInflater.from(getContext()).inflate(R.layout.device_info_row, null);
		    }
		    
		    TextView textName = (TextView) view.findViewById(R.id.device_info_row_name);
		    textName.setText(getItem(position).getName());
		    
		    return view;
		}
	}
}
