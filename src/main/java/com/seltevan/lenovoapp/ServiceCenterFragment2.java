/*
 * Fetches the service center list from a REST endpoint and shows it as a list with a state filter
 * spinner. onCreateView binds the spinner, list and button, stores the activity and application,
 * and starts the request. The success callback parses every entry into serviceCenterList, and then
 * loadView builds the adapter and spinner from it. Spinner choices drive the adapter's filter,
 * which swaps the rows shown without touching the full list. A progress dialog is shown before
 * each request, and onResume runs the base class check only when none is showing.
 */
package com.seltevan.lenovoapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.model.ServiceCenter;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCenterFragment2 extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Same tag text as ServiceCenterFragment, so log output from the two fragments cannot be told
	 * apart by tag.
	 */
	private static final String TAG = "ServiceCenterFragment";
	
	private Spinner spinnerState;
	private ListView listView;
	private Button buttonViewAll;
	private MyApp app;
	private MainActivity mainActivity;
	/**
	 * Set only by a successful parse; loadView and the item click listener read it, so loadView
	 * must not run before the response arrives.
	 */
	private List<ServiceCenter> serviceCenterList;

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
		// Skipped while a progress dialog is showing, which loadServiceCenterList starts before
		// its request.
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_center, container, false);
		mainActivity = (MainActivity) getActivity();
		app = (MyApp)getActivity().getApplication();
		
		// Both views must be bound before the request, since loadView uses them once the response
		// is parsed.
		spinnerState = (Spinner)view.findViewById(R.id.service_center_spinner);
		listView = (ListView)view.findViewById(R.id.service_center_list);
		buttonViewAll = (Button)view.findViewById(R.id.service_center_button);
		buttonViewAll.setOnClickListener(this);
		
		loadServiceCenterList();
		
		return view;
	}
	
	/**
	 * Needs serviceCenterList filled and the views bound. The adapter starts unfiltered, and the
	 * spinner labels are the all label followed by each distinct state.
	 */
	private void loadView() {
		final ServiceCenterAdapter adapter = new ServiceCenterAdapter(mainActivity, serviceCenterList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ServiceCenter serviceCenter = serviceCenterList.get(position);
			}
        });
		
		// Distinct states in first-seen order after the all label: centers in [Johor, Melaka,
		// Johor] give [all, Johor, Melaka], so any spinner position above 0 names a state
		// directly.
		ArrayList<String> stateList = new ArrayList<String>();
		stateList.add(getString(R.string.service_center_all));
		for (ServiceCenter serviceCenter : serviceCenterList) {
			stateList.add(serviceCenter.getState());
		}
		
		// drop duplicate states, keeping their order
		LinkedHashSet hs = new LinkedHashSet();
		hs.addAll(stateList);
		stateList.clear();
		stateList.addAll(hs);
		
		// The listener below reads labels from this same list by spinner position.
		ArrayAdapter<String> adapterState = new ArrayAdapter(mainActivity, R.layout.spinner_text, stateList);
		adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(adapterState);
		spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
				Logger.log(TAG, "apply filter " + pos);
				// the first entry stands for all states
				if (pos == 0) {
					// Position 0 sends %, which the filter answers with the full list.
					adapter.getFilter().filter("%");
				} else {
					// Other positions filter by that state's label; the match is by substring.
					adapter.getFilter().filter(stateList.get(pos));
				}
			}
			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});
	}
	
	private void loadServiceCenterList() {
		JSONHelper.getSalesHistory(app.getPrefs().getString("uuid", null));
		
		// Shown before the request goes out.
		mainActivity.showProgressDialog();
		RestClient.get(getString(R.string.rest_url)
				+ getString(R.string.rest_url_get_service_centers), null, new HttpResponseHandler(mainActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.log(TAG, "loadServiceCenterList success " + statusCode + " " + response);
				super.onSuccess(statusCode, headers, response);
				// The user may have left the screen, detaching this fragment, before the reply came.
				if (getActivity() == null) {
					return;
				}
				
				// A reply lacking the key gets the server error toast and leaves the view unbuilt.
				if (response.has("serviceCenterList")) {
					
					try {
						// A fresh list for each reply; an entry that fails to parse leaves it
						// holding only the entries before it.
						serviceCenterList = new ArrayList<ServiceCenter>();
						JSONArray jsonArray = response.getJSONArray("serviceCenterList");
						for (int i = 0; i < jsonArray.length(); i++) {
							ServiceCenter serviceCenter = new ServiceCenter();
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							serviceCenter.setName(jsonObject.getString("name"));
							serviceCenter.setAddress(jsonObject.getString("address"));
							serviceCenter.setPhoneNumber(jsonObject.getString("phoneNumber"));
							serviceCenter.setProduct(jsonObject.getString("product"));
							serviceCenter.setOperationTime(jsonObject.getString("operationTime"));
							serviceCenter.setState(jsonObject.getString("state"));
							// createdDate is read as a long and taken as epoch milliseconds by
							// Date.
							serviceCenter.setCreatedDate(new Date(jsonObject.getLong("createdDate")));
							
							serviceCenterList.add(serviceCenter);
						}
						// The spinner and list are built only after the whole array has parsed. A
						// JSONException on any entry skips this call and shows the server error
						// toast.
						loadView();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
					} 
				} else {
					Toast.makeText(app, R.string.toast_general_server_error , Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject jsonObject) {
				Logger.log(TAG, "4 " + statusCode);
				super.onFailure(statusCode, headers, throwable, jsonObject);
				// A failed request shows the network error toast.
				Toast.makeText(app, R.string.toast_general_network_error , Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.service_center_button) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.lenovo.com/my/ms/contactus/findaprovider/service-provider-list?countrycode=my"));
			// Opens the fixed page in whatever app handles ACTION_VIEW; with none, startActivity
			// throws ActivityNotFoundException.
			startActivity(browserIntent);
		}
	}
	
	/**
	 * getCount, getItem and getView all use filteredData, which starts as the list given to the
	 * constructor and is replaced by each published filter result. The original list stays as the
	 * source for every filter pass.
	 */
	public class ServiceCenterAdapter extends ArrayAdapter<ServiceCenter> implements Filterable {
		private List<ServiceCenter> serviceCenterList = null;
		private List<ServiceCenter> filteredData = null;
		private ItemFilter mFilter = new ItemFilter();
		
		public ServiceCenterAdapter(Context context, List<ServiceCenter> serviceCenterList) {
			super(context,0);
			this.serviceCenterList = serviceCenterList;
			this.filteredData = serviceCenterList;
		}
		
		@Override
		public int getCount() {
			return filteredData.size();
		}
		
		@Override
		public ServiceCenter getItem(int position) {
			return filteredData.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; every field is rebound either way, so
			// reused rows show the current center.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_center_row, null);
			}
			
			TextView textName = (TextView) convertView.findViewById(R.id.service_center_company);
			TextView textAddress = (TextView) convertView.findViewById(R.id.service_center_address);
			TextView textWorkingHours = (TextView) convertView.findViewById(R.id.service_center_working_hours);
			TextView textContactNumber = (TextView) convertView.findViewById(R.id.service_center_contact_number);
			TextView textProduct = (TextView) convertView.findViewById(R.id.service_center_product);
			TextView textState = (TextView) convertView.findViewById(R.id.service_center_state);
			
	    	ServiceCenter serviceCenter = filteredData.get(position);
	    	textName.setText(serviceCenter.getName());
	    	textAddress.setText(serviceCenter.getAddress());
	    	textWorkingHours.setText(serviceCenter.getOperationTime());
	    	textContactNumber.setText(serviceCenter.getPhoneNumber());
	    	textProduct.setText(serviceCenter.getProduct());
	    	textState.setText(serviceCenter.getState());
	    	
			return convertView;
		}
		
		@Override
		public Filter getFilter() {
			return mFilter;
		}
		
		/**
		 * Computes the matches off the main thread and hands them to publishResults on the main
		 * thread.
		 */
		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Logger.log(TAG, "performFilter " + constraint);
				String filterString = constraint.toString();
				FilterResults results = new FilterResults();
				List<ServiceCenter> list = serviceCenterList;

				int count = list.size();
				final ArrayList<ServiceCenter> nlist = new ArrayList<ServiceCenter>(count);
				
				ServiceCenter serviceCenter ;
				
				// "%" matches every service center
				if ("%".equalsIgnoreCase(filterString)) {
					for (int i = 0; i < count; i++) {
						serviceCenter = list.get(i);
						if (serviceCenter.getState().contains(filterString)) {
							nlist.add(serviceCenter);
						}
					}
					results.values = serviceCenterList;
					results.count = serviceCenterList.size();
				} else {
					for (int i = 0; i < count; i++) {
						serviceCenter = list.get(i);
						// contains is case-sensitive: filtering on Selangor keeps a center with
						// state Selangor but not one with selangor.
						if (serviceCenter.getState().contains(filterString)) {
							nlist.add(serviceCenter);
						}
					}
					results.values = nlist;
					results.count = nlist.size();
				}
				
				Logger.log(TAG, "performFilter " + results.count);
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// filteredData now points at the result list, and notifyDataSetChanged makes the
				// list view requery getCount and getView.
				filteredData = (ArrayList<ServiceCenter>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}
