/*
 * Runs a stock-in screen where the user collects pairs of IMEI numbers, by camera scan or manual
 * entry, and submits them with a chosen model. onCreateView wires the views and calls
 * loadPermission; a granted permission leads to loadModelList when the app's cached model list is
 * empty, or straight to initializeAdapter otherwise, which fills the model spinner. Accepted pairs
 * are kept in imeiList1 and imeiList2 in parallel, mirrored row by row in the adapter and numbered
 * by numberCount, and all three are reset together after a submit, a confirmed clear or the app's
 * clear flag. Confirm dialogs and the scanner return to onActivityResult under request codes 2001,
 * 2002, 7001 and 7002.
 */
package com.seltevan.lenovoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.dialog.ConfirmDialog;
import com.seltevan.lenovoapp.model.Model;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockInFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = "StockInFragment";
	private MainActivity mainActivity;
    private MyApp app;
    /**
     * Spinner labels, where index 0 is the hint and index i is the model at app list index i-1.
     */
    private ArrayList<CharSequence> modelListFromServerList;
    private ArrayList<String> modelList;
	private TextView textNoPermission;
    private RelativeLayout relativeLayout;
	
    private ImageView buttonScan;
    private Spinner spinnerModel;
    private LinearLayout layoutCheckout;
    private ListView listCheckout;
    private Button buttonClear;
    private Button buttonSubmit;
    private Button buttonManualInput;
    
    private CheckoutAdapter adapter;
    private int numberCount = 1;
    /**
     * Parallel lists: index i of each holds the first and second IMEI of pair i, matching adapter
     * row i.
     */
    private ArrayList<String> imeiList1;
    private ArrayList<String> imeiList2;
    private HashMap<Integer, String> modelHashMap;
    /**
     * Spinner position minus one, so it indexes app.getModelList() directly, and -1 means the hint
     * is selected.
     */
    private int modelSelected;
    private long outletId;
    
    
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
		// While a request is pending, its success handler calls checkFragmentToBeloaded itself, so
		// it is skipped here.
		if (!mainActivity.isProgressDialogShowing())	{
			checkFragmentToBeloaded(mainActivity, app);
		}
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView ");
		View rootView = inflater.inflate(R.layout.fragment_stock_in, container, false);
		app = (MyApp) getActivity().getApplication();
		textNoPermission = (TextView) rootView.findViewById(R.id.stock_in_no_permission);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.stock_in_layout);

		buttonScan = (ImageView) rootView.findViewById(R.id.main_image_scan);
		layoutCheckout = (LinearLayout) rootView.findViewById(R.id.main_layout_checkout);
		listCheckout = (ListView) rootView.findViewById(R.id.main_list);
		buttonClear = (Button) rootView.findViewById(R.id.main_button_clear);
		buttonSubmit = (Button) rootView.findViewById(R.id.main_button_submit);
		buttonManualInput = (Button) rootView.findViewById(R.id.main_button_manual_input);
        spinnerModel = (Spinner) rootView.findViewById(R.id.stock_in_spinner_model);
		
		buttonScan.setOnClickListener(this);
		// The null checks keep the adapter and lists when only the view is rebuilt, so collected
		// pairs survive returning to this screen.
		if (adapter == null) 	adapter = new CheckoutAdapter(getActivity());
		listCheckout.setAdapter(adapter);
		buttonClear.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		buttonManualInput.setOnClickListener(this);
		
		if (imeiList1 == null) 	imeiList1 = new ArrayList<String>();
		if (imeiList2 == null) 	imeiList2 = new ArrayList<String>();
		if (modelList == null) 	modelList = new ArrayList<String>();
		if (modelHashMap == null) 	modelHashMap = new HashMap<Integer, String>();

		// The app-level flag forces a full reset once and is then lowered, so the next view
		// creation keeps the data.
		if (app.isClearResult()) {
			imeiList1.clear();
			imeiList2.clear();
			modelList.clear();
			modelHashMap.clear();
			adapter.clear();
			app.setClearResult(false);
			numberCount = 1;
		}
		
		loadPermission();
		return rootView;
	}
    
    private void initializeAdapter() {
    	ArrayAdapter<CharSequence> adapter = null;

    	if (app.getModelList() != null) {
	    	// The label list is built once and then reused; one that holds only the hint, built
	    	// before any model came, is built again.
	    	if (modelListFromServerList == null || modelListFromServerList.size() == 1) {
	    		modelListFromServerList = new ArrayList<CharSequence>();
	    		modelListFromServerList.add(0, getString(R.string.stock_in_choose_one));
	    		for (Model model : app.getModelList()) {
	    			// Each label drops the SKU's first six characters, so every SKU must be at
	    			// least six characters long or substring throws.
	    			modelListFromServerList.add(model.getSku().substring(6));
	    			
	    		}
	    	}
	    	adapter = new ArrayAdapter<CharSequence>(mainActivity, R.layout.spinner_text, modelListFromServerList);

    	} else {
	    	if (modelListFromServerList == null) {
	    		modelListFromServerList = new ArrayList<CharSequence>();
	    		modelListFromServerList.add(0, getString(R.string.stock_in_choose_one));
	    	}
	    	// Without a model list the spinner holds only the hint and uses a separate row layout.
	    	adapter = new ArrayAdapter<CharSequence>(mainActivity, R.layout.spinner_text2, modelListFromServerList);

    	}

    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(adapter);
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,	long id) {
				// first entry is the "choose one" hint, so -1 means no model selected
				modelSelected = pos-1;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
    }
    
	private void loadPermission() {
		mainActivity.showProgressDialog();
		// The request body is built from the uuid saved in the app preferences; the same helper
		// builds the body for the model request.
		JSONObject json = JSONHelper.getSalesHistory(app.getPrefs().getString("uuid", null));
		
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_get_permission), json, new HttpResponseHandler(mainActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The user may have left the screen, detaching this fragment, before the reply came.
				if (getActivity() == null) {
					return;
				}
				Logger.log(TAG, "1 " + statusCode + " " + response);
				// A reply without a "permission" key counts as a server error, and neither layout
				// is made visible.
				if (response.has("permission"))	{
					try	{
						int permission = response.getInt("permission");
						// Only the value 1 reveals the stock-in layout; any other value shows the
						// no-permission text instead.
						if (permission == 1)	{
							relativeLayout.setVisibility(View.VISIBLE);
							
							// The model list is fetched only while the app's list is empty.
							// Otherwise the cached list fills the spinner directly.
							if (app.getModelList().isEmpty())	{
								loadModelList();
							} else {
								initializeAdapter();
							}

						} else {
							textNoPermission.setVisibility(View.VISIBLE);
						}
						checkFragmentToBeloaded(mainActivity, app);
					} catch (JSONException e)	{
						// A malformed value is only printed, so the screen stays with neither
						// layout shown.
						e.printStackTrace();
					}

				} 
				else {
					Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				Logger.log(TAG, "4 " + statusCode);
				super.onFailure(statusCode, headers, error, errorResponse);
				Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
			}
		});
    }
    
	private void loadModelList() {
		mainActivity.showProgressDialog();
		JSONObject json = JSONHelper.getSalesHistory(app.getPrefs().getString("uuid", null));
		
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_get_models), json, new HttpResponseHandler(mainActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The user may have left the screen, detaching this fragment, before the reply came.
				if (getActivity() == null) {
					return;
				}
				Logger.log(TAG, "1 " + statusCode + " " + response);
				if (response.has("modelList"))	{
					try	{
						JSONArray jsonArray = response.getJSONArray("modelList");
						// The list is replaced before parsing, so an empty array leaves an empty
						// cached list and the next permission check fetches models again.
						app.setModelList(new ArrayList<Model>());
						if (jsonArray.length() > 0)	{
							for (int i=0; i < jsonArray.length(); i++)	{
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								
								Model model = new Model();
								model.setSku(jsonObject.getString("modelSku"));
								model.setName(jsonObject.getString("modelName"));
								model.setStatus(jsonObject.getString("modelStatus"));
						
								// Only models whose status is ACTIVE, in any letter case, are
								// cached and shown; the others are parsed and dropped.
								if ("ACTIVE".equalsIgnoreCase(model.getStatus()))	{
									app.getModelList().add(model);
								}
							}
						}
						initializeAdapter();
						checkFragmentToBeloaded(mainActivity, app);
					} catch (JSONException e)	{
						e.printStackTrace();
					}

				} else {
					Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
				}
				// Runs on every successful reply, so even a reply without "modelList" leaves the
				// spinner holding at least the hint.
				initializeAdapter();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				Logger.log(TAG, "4 " + statusCode);
				super.onFailure(statusCode, headers, error, errorResponse);
				Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
			}
		});
    }

	private void submitFormToServer() {
		// modelSelected indexes the cached model list, so onClick must already have ruled out -1.
		JSONObject json = JSONHelper.getStockIn(app.getPrefs().getString("uuid", null),imeiList1, imeiList2, app.getModelList().get(modelSelected).getSku());
		mainActivity.showProgressDialog();
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_stock_in), json, new HttpResponseHandler(mainActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.log(TAG, "1 " + statusCode + " " + response);
				super.onSuccess(statusCode, headers, response);
				// Any reply holding a "status" key counts as accepted; the pairs are cleared, but
				// the model list and spinner selection stay.
				if (response.has("status"))	{
					Toast.makeText(app, R.string.stock_in_toast_imei_submitted, Toast.LENGTH_LONG).show();
					imeiList1.clear();
					imeiList2.clear();
					adapter.clear();
					numberCount = 1;

				} else {
					Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				Logger.log(TAG, "4 " + statusCode);
				super.onFailure(statusCode, headers, error, errorResponse);
				Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
			}
		});
	}
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_image_scan) {
			Intent i = new Intent(getActivity(), ContinuousCaptureActivity.class);
			startActivityForResult(i, 2001);

		} else if (v.getId() == R.id.main_button_clear) {
			showDialog(2002, null);

		} else if (v.getId() == R.id.main_button_submit) {
			// Submitting needs at least one collected pair and a real model; only then is the
			// confirm dialog shown, and its result, code 7002, sends the form.
			if (imeiList1.size() == 0) {	// no imei available
				Toast.makeText(app, R.string.stock_in_toast_no_imei, Toast.LENGTH_LONG).show();
			} else if (modelSelected == -1) {
				Toast.makeText(app, R.string.stock_in_toast_select_model, Toast.LENGTH_LONG).show();
			} else {
				showDialog(7002, null);
			}
		} else if (v.getId() == R.id.main_button_manual_input) {
			Logger.log(TAG, "button input");
			showDialog(7001, null);
		}
	}
	
	 /**
	  * Removes any fragment already tagged "dialog" so only one is open, and adds the transaction
	  * to the back stack so Back closes the dialog.
	  */
	 private void showDialog(int id, String[] message) {
         FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
         Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
         if (prev != null) {
             ft.remove(prev);
         }
         ft.addToBackStack(null);

         if (message == null)	{
        	 DialogFragment dialogFrag = ConfirmDialog.newInstance(id);
        	 // Making this fragment the target, with the dialog id as request code, routes the
        	 // dialog's answer to onActivityResult below.
        	 dialogFrag.setTargetFragment(this, id);
        	 dialogFrag.show(ft, "dialog");
         }
     }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner must return at least two strings; the first two become the pair and any
		// extra are ignored.
		if (requestCode == 2001) {
			if (resultCode == Activity.RESULT_OK) {
				List<String> list = data.getStringArrayListExtra("result");
				Logger.log(TAG, "imei:"+list);
				if (list != null)	{
					if (list.size() >= 2)	{
						String imei1 = list.get(0);
						String imei2 = list.get(1);
						addItemToList(imei1, imei2);
					} else {
						Toast.makeText(mainActivity, R.string.stock_in_toast_2_imei, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mainActivity, R.string.stock_in_toast_2_imei, Toast.LENGTH_LONG).show();
				}
				
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log(TAG, "RESULT_CANCELED");
			}
		} else if (requestCode == 2002) {
			if (resultCode == Activity.RESULT_OK) {
				imeiList1.clear();
				imeiList2.clear();
				adapter.clear();
				numberCount = 1;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log(TAG, "mainDialog1");
			}
		} 
		else if (requestCode == 7002)	{
			if (resultCode == Activity.RESULT_OK) {
				submitFormToServer();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log(TAG, "mainDialog2");
			}
		} 
		else if (requestCode == 7001)	{
			if (resultCode == Activity.RESULT_OK) {
				String imei1 = data.getStringExtra("ManualInput1");
				String imei2 = data.getStringExtra("ManualInput2");
				Logger.log(TAG, "imei:"+imei1 + " " + imei2);
				// Empty fields are rejected here; addItemToList then enforces the exact length.
				if (imei1.length() > 0 && imei2.length() > 0)	{
					addItemToList(imei1, imei2);
				} else {
					Toast.makeText(mainActivity, R.string.stock_in_toast_input_2_imei, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Adds a pair only if both trimmed IMEIs are exactly 15 characters, differ from each other,
	 * and appear nowhere in either list. Example: with pair (A, B) already stored, a new pair (C,
	 * A) is rejected, because the first loop finds A in imeiList1.
	 */
	private void addItemToList(String imeiStr1, String imeiStr2) {
		
		imeiStr1 = imeiStr1.trim();
		imeiStr2 = imeiStr2.trim();
		
		boolean found = false;	// for same imei number
		// Length is checked after trimming, so padded input of 15 digits still passes.
		if (imeiStr1.length() != 15) {
			Toast.makeText(mainActivity, R.string.stock_in_imei_1_length, Toast.LENGTH_LONG).show();
		} else if (imeiStr2.length() != 15) {
			Toast.makeText(mainActivity, R.string.stock_in_imei_2_length, Toast.LENGTH_LONG).show();
		} else {
			// check for same imei1 and imei2
			if (imeiStr1.equalsIgnoreCase(imeiStr2)) {
				found = true;
			}
			// check for duplicate IMEI within same list
			for (String str : imeiList1)	{
				if (imeiStr1.equals(str))	{
					found = true;
					break;
				}
				if (imeiStr2.equals(str))	{
					found = true;
					break;
				}
			}
			// check for duplicate IMEI within same other list
			for (String str : imeiList2)	{
				if (imeiStr1.equals(str))	{
					found = true;
					break;
				}
				if (imeiStr2.equals(str))	{
					found = true;
					break;
				}
			}
			// add to list
			if (!found)	{
				imeiList1.add(imeiStr1);
				imeiList2.add(imeiStr2);
				// Numbering starts at 1 and grows with each accepted pair: after three pairs the
				// next row is numbered 4, and every reset sets it back to 1.
				adapter.add(new CheckoutItem(numberCount++, imeiStr1, imeiStr2));
			} else {
				Toast.makeText(app, R.string.main_toast_duplicate_item, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Shows each pair as a numbered row; it is also the only record of row numbers, since the IMEI
	 * lists hold no numbers.
	 */
	public class CheckoutAdapter extends ArrayAdapter<CheckoutItem> {
		
		public CheckoutAdapter(Context context) {
			// The resource id is 0 because getView inflates its own row layout rather than using
			// the default text view.
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the views cached in their tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_stock_in, null);
				holder = new ViewHolder();
				holder.textNumber = (TextView) convertView.findViewById(R.id.row_stock_in_text_number);
				holder.textImei1 = (TextView) convertView.findViewById(R.id.row_stock_in_text_imei_1);
				holder.textImei2 = (TextView) convertView.findViewById(R.id.row_stock_in_text_imei_2);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.textNumber.setText(getItem(position).number + ".");
			holder.textImei1.setText(getItem(position).imei1);
			holder.textImei2.setText(getItem(position).imei2);

			return convertView;
		}
	}
	
	private class ViewHolder{
		TextView textNumber;
		TextView textImei1;
		TextView textImei2;
	}
	
	/**
	 * One displayed row: its fixed display number and the two IMEIs as they were stored after
	 * trimming.
	 */
	private class CheckoutItem{
		public CheckoutItem(int number, String imei1Str, String imei2Str) {
			this.number = number;
			this.imei1 = imei1Str;
			this.imei2 = imei2Str;
		}
		public int number;
		public String imei1;
		public String imei2;
	}
	
}
