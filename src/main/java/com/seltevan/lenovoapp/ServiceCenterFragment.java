/*
 * Loads the service center list from a REST endpoint, parses each JSON entry into a ServiceCenter,
 * and lays the entries out grouped by state. onCreateView inflates the root view, stores the
 * activity and application, and starts the request. On success the parsed list is kept in
 * serviceCenterList, and loadData appends one block per distinct state, in first-seen order,
 * listing the address and phone of each center in that state. A progress dialog is shown before
 * the request, and onResume runs the base class check only while none is showing. The button opens
 * a fixed web page, and the nested adapter pairs a row view per center with a state filter.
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
import android.widget.LinearLayout;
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

public class ServiceCenterFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = "ServiceCenterFragment";
	
	private Spinner spinnerState;
	private ListView listView;
	private Button buttonViewAll;
	private MyApp app;
	private MainActivity mainActivity;
	/**
	 * Replaced with a new list by each successful response; loadData reads it to fill every state
	 * block, so it must be set before loadData runs.
	 */
	private List<ServiceCenter> serviceCenterList;

    private LinearLayout linearLayout;
    /**
     * Root view from onCreateView; loadData finds its container through it, so loadData depends on
     * onCreateView having run first.
     */
    private View view;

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
		// loadServiceCenterList shows the progress dialog before each request, so while one is
		// showing the base class check is skipped.
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_service_center, container, false);
		// Both fields are set here, before loadServiceCenterList uses them and before onResume,
		// which the fragment lifecycle calls after onCreateView.
		mainActivity = (MainActivity) getActivity();
		app = (MyApp)getActivity().getApplication();
		
		buttonViewAll = (Button)view.findViewById(R.id.service_center_button);
		buttonViewAll.setOnClickListener(this);
		
		// The request starts on each view creation, so a recreated view fetches the list again.
		loadServiceCenterList();
		
		return view;
	}
	
	/**
	 * Builds a filterable adapter over serviceCenterList and a spinner whose first entry is the
	 * all label, followed by the distinct states. Picking an entry runs the adapter filter: for
	 * states [A, B, A] the spinner shows [all, A, B], and picking position 2 filters on B.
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
		
		// Raw ArrayAdapter over the deduplicated labels; spinner_text draws the closed spinner and
		// the platform layout draws the drop-down rows.
		ArrayAdapter<String> adapterState = new ArrayAdapter(mainActivity, R.layout.spinner_text, stateList);
		adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(adapterState);
		spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
				Logger.log(TAG, "apply filter " + pos);
				// the first entry stands for all states
				if (pos == 0) {
					adapter.getFilter().filter("%");
				} else {
					// The filter matches by substring, so a selected name that is contained in
					// another state's name also matches that state's centers.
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
		
		// Shown before the request is sent.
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
				
				// Without the key, a server error toast is shown and serviceCenterList keeps its
				// previous value.
				if (response.has("serviceCenterList")) {
					
					try {
						// The field is replaced before parsing, so if an entry fails it keeps the
						// entries parsed up to that point while loadData is skipped.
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
							// createdDate is read as epoch milliseconds. Every field is required;
							// a missing or mistyped one throws JSONException, which drops the
							// whole list and skips loadData with the server error toast.
							serviceCenter.setCreatedDate(new Date(jsonObject.getLong("createdDate")));

							serviceCenterList.add(serviceCenter);
						}
						// Collects each center's state, then dedupes keeping first-seen order:
						// [Perak, Johor, Perak] becomes [Perak, Johor]. Unlike loadView, no all
						// label is added.
						ArrayList<String> stateList = new ArrayList<String>();

                        for (ServiceCenter serviceCenter : serviceCenterList) {
                            stateList.add(serviceCenter.getState());
                        }

                        // drop duplicate states, keeping their order
                        LinkedHashSet hs = new LinkedHashSet();
                        hs.addAll(stateList);
                        stateList.clear();
                        stateList.addAll(hs);

                        loadData(stateList);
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
				// The network error toast is shown after the base handler's onFailure returns.
				Toast.makeText(app, R.string.toast_general_network_error , Toast.LENGTH_LONG).show();
			}
		});
	}



    /**
     * Appends one inflated block per entry of stateList to the container. Each block is titled
     * with the state and holds an address and phone pair for every center in serviceCenterList
     * with exactly that state. Each state scans the whole list, so work grows as states times
     * centers. Children already in the container are left in place.
     */
    protected void loadData(final List stateList) {
        LinearLayout linearLayout = (LinearLayout)  view.findViewById(R.id.linearLayout);

        for(int j=0; j<stateList.size(); j++) {
            // Inflated with no parent, so the block gets layout params only when it is added to
            // linearLayout below.
            LinearLayout displayBlock = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.service_center_list, null);
            String state = stateList.get(j).toString();

            TextView textView = (TextView) displayBlock.findViewById(R.id.textView);
            textView.setText(state);

            // Eight fixed state names get their own title color; any other state keeps the color
            // from the block layout.
            if (state.equals("Perak")) {
                textView.setTextColor(getResources().getColor(R.color.lenovo_orange));
            }
            else if (state.equals("Selangor")) {
                textView.setTextColor(getResources().getColor(R.color.lenovo_style_blue));
            }
            else if (state.equals("Pahang")) {
                textView.setTextColor(getResources().getColor(R.color.lenovo_gray));
            }
            else if (state.equals("Kelantan")) {
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            else if (state.equals("Johor")) {
                textView.setTextColor(getResources().getColor(R.color.lenovo_green));
            }
            else if (state.equals("Wilayah Persekutuan")) {
                textView.setTextColor(getResources().getColor(R.color.lenovo_pink));
            }
            else if (state.equals("Melaka")) {
                textView.setTextColor(getResources().getColor(R.color.lenovo_blue));
            }
            else if (state.equals("Penang")) {
                textView.setTextColor(getResources().getColor(R.color.lenovo_red));
            }

            // Matching uses equals, so only centers whose state text is identical to the title
            // land in this block.
            for(int i=0; i<serviceCenterList.size(); i++) {
                LinearLayout layout = (LinearLayout)displayBlock.findViewById(R.id.linearLayout2);
                if (state.equals(serviceCenterList.get(i).getState())){

                    LinearLayout serLayout = new LinearLayout(displayBlock.getContext());
                    serLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView address = new TextView(displayBlock.getContext());
                    address.setTextColor(getResources().getColor(R.color.black));
                    address.setText(serviceCenterList.get(i).getAddress());

                    TextView phone = new TextView(displayBlock.getContext());
                    phone.setTextColor(getResources().getColor(R.color.black));
                    // The phone line is the service_center_tel string followed by the number as
                    // sent.
                    phone.setText(getString(R.string.service_center_tel) + serviceCenterList.get(i).getPhoneNumber());

                    serLayout.addView(address);
                    serLayout.addView(phone);

                    layout.addView(serLayout);

                    // The params exist only after addView; the LinearLayout parent supplies a
                    // MarginLayoutParams subtype, which this cast needs. The bottom margin is 20
                    // pixels.
                    ViewGroup.MarginLayoutParams serMarLayout = (ViewGroup.MarginLayoutParams)serLayout.getLayoutParams();
                    serMarLayout.setMargins(0, 0, 0, 20);
                    serLayout.setLayoutParams(serMarLayout);

                }
            }
            linearLayout.addView(displayBlock);

            // As with each center entry, the margin is set after addView, because only then does
            // the block have params from its LinearLayout parent.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) displayBlock.getLayoutParams();
            lp.setMargins(0,0,0,20);
            displayBlock.setLayoutParams(lp);

        }
    }

    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.service_center_button) {
			// startActivity throws ActivityNotFoundException when no installed app can view the
			// link.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.lenovo.com/my/ms/contactus/findaprovider/service-provider-list?countrycode=my"));
			startActivity(browserIntent);
		}
	}
	
	/**
	 * Keeps the full list and a filtered list, which starts as the same list object. getCount,
	 * getItem and getView read only the filtered list, so every position refers to it. The base
	 * class gets no resource id and holds no items of its own.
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
			// Reuses a recycled row when given one, binding fresh values into it.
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
		 * Filter runs performFiltering on a worker thread and publishResults on the main thread,
		 * where filteredData is swapped and the list redrawn.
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
						// Case-sensitive substring match on state: filtering on Johor keeps every
						// center whose state text contains Johor.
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
				// Replaces filteredData with the result and notifies observers, so the list view
				// redraws with the new count.
				filteredData = (ArrayList<ServiceCenter>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}
