/*
 * Lets a user build a list of 15-character IMEI strings by camera scan or manual entry, pick a
 * model for each row from a spinner, and submit them. addItemToList keeps imeiList and the adapter
 * in step. modelHashMap maps each row position to its spinner choice. Submitting posts the list to
 * the IMEI-check endpoint and, depending on the reply, opens one of several confirm dialogs. The
 * scan activity and every dialog report back through onActivityResult by request code. Accepted
 * results end in proceedToFormFragment, which hands the IMEIs and their models to a new
 * FormFragment; spinner options come from a server call made while the app-wide model list is
 * empty.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.dialog.ConfirmDialog;
import com.seltevan.lenovoapp.dialog.ConfirmDialogWithString;
import com.seltevan.lenovoapp.dialog.MessageDialog;
import com.seltevan.lenovoapp.model.Model;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = "MainFragment";
	private MainActivity mainActivity;
	private ImageView buttonScan;
	private Button buttonClear;
	private LinearLayout layoutCheckout;
	private ListView listCheckout;
	private CheckoutAdapter adapter;
	/**
	 * IMEIs in the order added; as kept by addItemToList, entry i matches adapter row i and key i
	 * of modelHashMap.
	 */
	private ArrayList<String> imeiList;
	/**
	 * Row position to the text of the option selected in that row's spinner; on submit, the
	 * placeholder text counts as no choice.
	 */
	private HashMap<Integer, String> modelHashMap;
	/**
	 * Spinner options shared by every row: the placeholder first, then each active model's SKU
	 * without its first six characters.
	 */
	private ArrayList<CharSequence> modelListFromServerList;
	/**
	 * Rebuilt from modelHashMap just before navigation, with one entry per IMEI.
	 */
	private ArrayList<String> modelList;
	/**
	 * Number shown on the next row added; starts at 1 and goes back to 1 on every clear.
	 */
	private int numberCount = 1;
	private MyApp app;
	private Button buttonSubmit;
	private Button buttonManualInput;
	/**
	 * Compared with the server's status strings: model status when loading models, IMEI status in
	 * scan replies.
	 */
	private final static String STATUS_ACTIVE = "ACTIVE";
	private final static String STATUS_CLAIMED = "CLAIMED";
	private final static String STATUS_NOT_FOUND = "NOTFOUND";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The fragment assumes a MainActivity host; any other host makes this cast throw
        // ClassCastException.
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
		// While a request's progress dialog is up, the check is deferred; loadModelList runs it
		// itself once models arrive.
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Logger.log(TAG, "onCreateView ");
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        app = (MyApp) getActivity().getApplication();

        buttonScan = (ImageView)view.findViewById(R.id.main_image_scan);
        layoutCheckout = (LinearLayout)view.findViewById(R.id.main_layout_checkout);
        listCheckout = (ListView)view.findViewById(R.id.main_list);
        buttonClear = (Button)view.findViewById(R.id.main_button_clear);
        buttonSubmit = (Button)view.findViewById(R.id.main_button_submit);
        buttonManualInput = (Button)view.findViewById(R.id.main_button_manual_input);

        buttonScan.setOnClickListener(this);

        // The adapter and lists are created only once per fragment instance, so rows survive when
        // the view is destroyed and rebuilt while the instance lives.
        if (adapter == null) {
        	adapter = new CheckoutAdapter(getActivity());
        }
        listCheckout.setAdapter(adapter);

        buttonClear.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        buttonManualInput.setOnClickListener(this);

        if (imeiList == null) {
        	imeiList = new ArrayList<>();
        }
        if (modelList == null) {
        	modelList = new ArrayList<>();
        }
        if (modelHashMap == null) {
        	modelHashMap = new HashMap<>();
        }

        // Rows kept from before the view was rebuilt keep their numbers; the next row follows them.
        numberCount = adapter.getCount() + 1;

        // A clear requested through the application object empties every row store once and resets
        // the flag, so later rebuilds keep their rows.
        if (app.isClearResult()) {
        	imeiList.clear();
        	modelList.clear();
        	modelHashMap.clear();
        	numberCount = 1;

        	adapter.clear();
        	app.setClearResult(false);
        }
        
		// Fetched whenever the app-wide list is empty, so a reply with no active models leads to
		// another fetch on the next rebuild.
		if ( app.getModelList().size() == 0 ){
			loadModelList();
		}

        return view;
    }

    
	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.main_image_scan) {
			Intent intent = new Intent(getActivity(), ContinuousCaptureActivity.class);
			// Scan results come back to onActivityResult under code 2001 as a string list extra
			// named result.
			startActivityForResult(intent, 2001);
        } else if (v.getId() == R.id.main_button_clear) {
        	// Clearing asks for confirmation first; rows are emptied only on OK under 2002.
        	showDialog(2002, null);
        } else if (v.getId() == R.id.main_button_submit) {
        	// Submitting an empty list shows a toast and sends nothing.
        	if (imeiList.size() > 0) {
        		duplicateImeiCheck();
        	}
        	else {
        		Toast.makeText(app, R.string.main_toast_no_imei, Toast.LENGTH_LONG).show();
        	}
        } else if (v.getId() == R.id.main_button_manual_input) {
        	Logger.log(TAG,"button input");
        	// The manual-input dialog returns its text as the ManualInput extra under 2004.
        	showDialog(2004,null);
        }
	}
	
	private void showDialog(int requestCode, String[] imeiList) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		  // Create and show the dialog.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
		  ft.remove(prev);
		}
		ft.addToBackStack(null);
        DialogFragment newFragment = null;
        // A non-null array picks the dialog that also shows text; null picks the plain confirm
        // dialog. Both get the tag dialog and this fragment as target with the request code, the
        // same codes onActivityResult branches on.
        if (imeiList != null) {
        	newFragment = ConfirmDialogWithString.newInstance(requestCode, imeiList); 
        	newFragment.setTargetFragment(this, requestCode);
        	newFragment.show(getFragmentManager().beginTransaction(), "dialog");	
		}
        else {
        	newFragment = ConfirmDialog.newInstance(requestCode); 
        	newFragment.setTargetFragment(this, requestCode);
        	newFragment.show(getFragmentManager().beginTransaction(), "dialog");
        }
	}
	
	/**
	 * Runs the submit flow: first every row must have a model chosen, then the server checks the
	 * IMEIs.
	 */
	private void duplicateImeiCheck() {
		List<String> modelChooseList = new ArrayList<String>();
		// Keys match imeiList indexes, so a row never touched gives null and one left on the first
		// option gives the placeholder. E.g. three IMEIs with only row 1 chosen collect two
		// entries and show the toast.
		for (int index = 0; index < imeiList.size(); index++) {
			String modelChoose = modelHashMap.get(index);
			if(modelChoose == null || (modelChoose != null && modelChoose.equals(getString(R.string.choose)))){
				modelChooseList.add(modelChoose);
			}
		}
		System.out.println("Size "+modelChooseList.size());
		if(modelChooseList.size() > 0){
			Toast.makeText(app, R.string.main_toast_choose_model, Toast.LENGTH_LONG).show();
		}else{
			mainActivity.showProgressDialog();
			// The request body carries the stored uuid, all IMEIs and the app version.
			RestClient.post(null, getString(R.string.rest_url)+getString(R.string.rest_url_imei_check),
					JSONHelper.getCheckImei(app.getPrefs().getString("uuid",null), imeiList, app.getAppVersion()),
			new HttpResponseHandler(mainActivity) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The user may have left the screen, detaching this fragment, before the reply came.
						if (getActivity() == null) {
							return;
						}
						Logger.log(TAG, "11 "+statusCode+" "+response);
						// The reply is handled as an imeiList array, as an errorCode with
						// errorMessage, or, if it has neither, as a server error.
						if (response.has("imeiList")) {
							try {
								JSONArray imeiListDuplicated = response.getJSONArray("imeiList");
								if(imeiListDuplicated.length() > 0){
									// Duplicates are joined into one string, each on its own line;
									// e.g. [A, B] gives newline, A, newline, B. Confirming that
									// dialog under 2005 still proceeds to the form.
									String[] imeiString = new String[] {""};
									for (int i = 0; i < imeiListDuplicated.length(); i++) {
										imeiString[0] += "\n"+imeiListDuplicated.getString(i);
									}
									showDialog(2005, imeiString);
								} else {
									// appUpdate is checked before registrationUpdate. When
									// appUpdate is false, registrationUpdate decides.
									if (response.has("appUpdate") && response.getBoolean("appUpdate") == true) {
										showDialog(2007,null);
									} else if (response.has("registrationUpdate")) {
										if (response.getBoolean("registrationUpdate") == true) {
											showDialog(2006,null);
										} else {
											// No update is needed, so the 2003 confirmation leads
											// to the form on OK.
											showDialog(2003,null);
										}
									} else {
										showDialog(2003,null);
									}
								}
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (response.has("errorCode")) {
							 try {
									// Shows the server's message with no target fragment, so
									// nothing comes back to onActivityResult.
									DialogFragment newFragment = MessageDialog.newInstance(response.getString("errorMessage"));
									newFragment.show(getFragmentManager().beginTransaction(), "dialog");

							} catch (JSONException e) {
									e.printStackTrace();
							}
						} else {
							Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
						}
					}
	
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Logger.log(TAG, "4 "+statusCode);
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Network failures only show a toast; the rows stay for another try.
						Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
					}
			});
		}
	}
	
	/**
	 * Fetches models and push channels for the stored uuid; the request body comes from
	 * getSalesHistory.
	 */
	private void loadModelList() {
		mainActivity.showProgressDialog();
		JSONObject json = JSONHelper.getSalesHistory(app.getPrefs().getString("uuid",null));
		
		RestClient.post(null, getString(R.string.rest_url)+getString(R.string.rest_url_get_models),
					json,
		new HttpResponseHandler(mainActivity) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Logger.log(TAG, "1 "+statusCode+" "+response);
					if (response.has("modelList")) {
						try {
							
							JSONArray modelJSONArray = response.getJSONArray("modelList");
							if(modelJSONArray.length() > 0){
							   for (int i = 0; i < modelJSONArray.length(); i++){
								   JSONObject jsonObject = modelJSONArray.getJSONObject(i);
								   Model model = new Model();
								   model.setSku(jsonObject.getString("modelSku"));
								   model.setName(jsonObject.getString("modelName"));
								   model.setStatus(jsonObject.getString("modelStatus"));
								   
								   // Models are appended to the app-wide list rather than
								   // replacing it, and the status test ignores case, so active
								   // also passes.
								   if ( STATUS_ACTIVE.equalsIgnoreCase( model.getStatus() )){
									   app.getModelList().add( model );//put into model list, that only fetch those model status is active
								   }
							   }
							}
							
							// Each channel is subscribed as it is read, and the whole set then
							// replaces the stored channels preference, so a channel missing from
							// this reply drops out of the stored set.
							if(response.has("channels") ){
								JSONArray channelsArr = response.getJSONArray("channels");
								Set< String > currentPushChannels = new HashSet< String >();
								for (int i = 0; i < channelsArr.length(); i++){
									currentPushChannels.add(channelsArr.getString(i));
									app.subscribePushChannel(channelsArr.getString(i));
								}
								app.getPrefs().edit().putStringSet( "channels", currentPushChannels).apply();

							}
							
							// Runs only after a full parse; a JSON error skips it as well as the
							// remaining channel handling.
							checkFragmentToBeloaded(mainActivity, app);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Logger.log(TAG, "4 "+statusCode);
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
				}
		});
	}
	
	/**
	 * Asks the server about one IMEI and appends a row with the returned IMEI, model and a status
	 * icon and text.
	 */
	private void retrieveImeiFromServer(String imeiString) {
		mainActivity.showProgressDialog();
		RestClient.post(null, getString(R.string.rest_url)+getString(R.string.rest_url_scan),
				JSONHelper.getScan(app.getPrefs().getString("uuid",null), imeiString),
				new HttpResponseHandler(mainActivity) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Logger.log(TAG, "1 "+statusCode+" "+response);
					if (response.has("imei")) {
						try {
							String imei = response.getString("imei");
							String model = "";
							if (response.has("model")) {
								model = response.getString("model");
							}
			                String status = response.getString("status");
							// An unknown status leaves icon 0 and empty text on the row.
							int statusIcon = 0;
							String statusString = "";
							if (STATUS_ACTIVE.equals(status)) {
								statusIcon = R.drawable.icon_scan_success;
								statusString = getString(R.string.main_yeah);
							} else if (STATUS_CLAIMED.equals(status)) {
								statusIcon = R.drawable.icon_scan_registered;
								statusString = getString(R.string.main_registered);
							} else if (STATUS_NOT_FOUND.equals(status)) {
								statusIcon = R.drawable.icon_scan_fail;
								statusString = getString(R.string.main_not_found);
							}
							adapter.add(new CheckoutItem(numberCount++,imei,model,statusIcon,statusString));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Logger.log(TAG, "4 "+statusCode);
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Logger.log(TAG, "3 "+statusCode+" "+responseString);
					Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
				}
		});
	}
	
	/**
	 * Sends the registration and HQ address; a status of ok, in any case, proceeds to the form,
	 * and any other status does nothing.
	 */
	private void updateRegistration(String registration, String hqAddress) {
		mainActivity.showProgressDialog();
		RestClient.post(null, getString(R.string.rest_url)+getString(R.string.rest_url_update_registration),
				JSONHelper.getUpdateRegistration(app.getPrefs().getString("uuid",null), registration, hqAddress),
				new HttpResponseHandler(mainActivity) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Logger.log(TAG, "3 "+statusCode+" "+response);
					if (response.has("status")) {
						try {
							String status = response.getString("status");
							if ("ok".equalsIgnoreCase(status))
								proceedToFormFragment();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Logger.log(TAG, "4 "+statusCode);
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Logger.log(TAG, "3 "+statusCode+" "+responseString);
					Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
				}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Codes: 2001 scan, 2002 clear, 2003 and 2005 proceed, 2004 manual entry, 2006
		// registration update.
		if (requestCode == 2001) {
	        if (resultCode == Activity.RESULT_OK) {
	        	// Each scanned string goes through addItemToList, so wrong lengths and repeats are
	        	// rejected one by one, with a toast each.
	        	List< String > list = intent.getStringArrayListExtra("result");
	        	Logger.log(TAG, "imei:" + list);
	        	if(list != null){
	        		for(String imei:list){
	        			addItemToList(imei);
	        		}

	        	}
	  	               }
	        else if (resultCode == Activity.RESULT_CANCELED) {
	        	Logger.log(TAG, "RESULT_CANCELED");
	        }
	    } else if (requestCode == 2002) {
	        if (resultCode == Activity.RESULT_OK) {
	        	// All row stores reset together so positions in modelHashMap keep matching
	        	// imeiList.
	        	imeiList.clear();
	        	adapter.clear();
	        	modelHashMap.clear();
	        	numberCount = 1;
	        } else if (resultCode == Activity.RESULT_CANCELED) {
	        	Logger.log(TAG, "mainDialog1");
	        }
	    } else if (requestCode == 2003) {
	        if (resultCode == Activity.RESULT_OK) {
	        	proceedToFormFragment();
	        } else if (resultCode == Activity.RESULT_CANCELED) {
	        	Logger.log(TAG, "mainDialog2");
	        }
	    } else if (requestCode == 2004) {
	        if (resultCode == Activity.RESULT_OK) {
	        	String imei = intent.getStringExtra("ManualInput");
	        	Logger.log(TAG, "imei:" + imei);
	        	// An empty entry is ignored without a message; other lengths meet addItemToList's
	        	// 15-character check.
	        	if(imei.length() > 0){
	        		
	        		addItemToList(imei);
	        	}
	  	    }
	    } else if ( requestCode == 2005) {
	    	if (resultCode == Activity.RESULT_OK) {
	        	proceedToFormFragment();
	         }
	    } else if ( requestCode == 2006) {
	    	if (resultCode == Activity.RESULT_OK) {
	    		String registration = intent.getStringExtra("registration");
	    		String hqAddress = intent.getStringExtra("hqAddress");
	        	Logger.log(TAG, "registration:" + registration+" "+hqAddress);
	        	// Minimum lengths are 7 for the registration and 21 for the address; e.g. a
	        	// 6-character registration only shows a toast.
	        	if(registration.length() >=7 && hqAddress.length() >= 21){
	        		updateRegistration(registration,hqAddress);
	        	} else{
	        		Toast.makeText(mainActivity, getString(R.string.main_toast_update_registration), Toast.LENGTH_LONG).show();
	        	}
	         }
	    }
	}
	
	/**
	 * Passes the IMEIs and one model per IMEI, matched by index, to a new FormFragment and
	 * switches to it.
	 */
	private void proceedToFormFragment() {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("imeiList", imeiList);
		
		modelList.clear();
		for (int index = 0; index < imeiList.size(); index++) {
			String model = modelHashMap.get(index);
			// A position with no stored choice gets A319, so modelList always has exactly as many
			// entries as imeiList.
			if (model == null) model = "A319";
			modelList.add(model);
		}
		bundle.putStringArrayList("modelList", modelList);
		
		FormFragment fragment = new FormFragment();
		fragment.setArguments(bundle);
		Logger.log(TAG, "imeiList0 "+imeiList.toString());
		Logger.log(TAG, "modelList0 "+modelList.toString());
		mainActivity.changeFragment(fragment, false);
	}
	
	
	/**
	 * Adds one IMEI after trimming: it must be exactly 15 characters and not already listed; e.g.
	 * with numberCount 3 the new row shows 3. and the counter becomes 4.
	 */
	private void addItemToList(String imei) {
		
		imei = imei.trim();
		boolean duplicateimeifound = false;
		if(imei.length() == 15){
			// Linear scan with an exact, case-sensitive match.
			for (String imei_old:imeiList){
				if (imei.equals(imei_old)) {
					duplicateimeifound = true;
					break;
				} 
			}
			if (duplicateimeifound == false) {
				imeiList.add(imei);
				adapter.add(new CheckoutItem(numberCount++,imei,"",0, ""));
			}else{
				Toast.makeText(app, R.string.main_toast_duplicate_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(mainActivity, R.string.main_toast_imei_length, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Draws one row per CheckoutItem with its number, IMEI and a model spinner whose selection is
	 * written straight into modelHashMap.
	 */
	public class CheckoutAdapter extends ArrayAdapter<CheckoutItem> {

		public CheckoutAdapter(Context context) {
			// Resource id 0 because getView inflates main_row itself.
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
			// The holder caches the lookups so a recycled row view skips findViewById.
			if (convertView == null) {
				convertView =  LayoutInflater.from(getContext()).inflate(R.layout.main_row, null);
				holder = new ViewHolder();
				holder.textNumber = (TextView)convertView.findViewById(R.id.main_text_number);
				holder.textImei = (TextView)convertView.findViewById(R.id.main_text_imei);
				holder.textModel = (TextView)convertView.findViewById(R.id.main_text_model);
                holder.imageIcon = (ImageView)convertView.findViewById(R.id.main_image_status);
				holder.textStatus = (TextView)convertView.findViewById(R.id.main_text_status);
				holder.spinner = (Spinner)convertView.findViewById(R.id.main_spinner);
				convertView.setTag(holder);
			} else {
                holder = (ViewHolder)convertView.getTag();
			}
            holder.textNumber.setText(getItem(position).number+".");
            holder.textImei.setText(getItem(position).imei);
            holder.textModel.setVisibility(View.GONE);
            
			ArrayAdapter<CharSequence> adapter = null;
			if (app.getModelList().size() > 0) {
				// Options are built on first use and reused for every row afterwards; options
				// built before the models came hold only the placeholder and are built again.
				if (modelListFromServerList == null || modelListFromServerList.size() == 1) {
            		modelListFromServerList = new ArrayList<CharSequence>();
            		modelListFromServerList.add(0, getString(R.string.choose));
        			for (Model model : app.getModelList()) {
        				// Each option is the SKU without its first six characters; a SKU shorter
        				// than six characters throws here.
        				modelListFromServerList.add(model.getSku().substring(6));
        			}
            	}
				adapter = new ArrayAdapter<CharSequence>(mainActivity, R.layout.spinner_text, modelListFromServerList);
			} else {
				if (modelListFromServerList == null) {
					modelListFromServerList = new ArrayList<CharSequence>();
					modelListFromServerList.add(0, getString(R.string.choose));
	    		}
				adapter = new ArrayAdapter<CharSequence>(mainActivity, R.layout.spinner_text, modelListFromServerList);
			}
        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	holder.spinner.setAdapter(adapter);
        	// The listener captures this row's position, so a choice is stored under the row, not
        	// under the recycled view.
        	holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        		@Override
        		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        			modelHashMap.put(position, parent.getItemAtPosition(pos).toString());
        		}
        		@Override
        		public void onNothingSelected(AdapterView<?> parent) {
        		}
        	});
        	// A new adapter starts at the first option, so a stored choice is found by text,
        	// ignoring case, and selected again; stored text no longer offered leaves the
        	// placeholder showing.
        	if (modelHashMap.get(position) != null) {
        		for (int index = 0; index < modelListFromServerList.size(); index++) {
        			String model = modelListFromServerList.get(index).toString();
        			if (model.equalsIgnoreCase(modelHashMap.get(position))) {
        				holder.spinner.setSelection(index);
                		break;
        			}
        		}
        	}
			return convertView;
		}

	}
	
	/**
	 * Views of one row, kept as the row view's tag.
	 */
	private class ViewHolder {
		TextView textNumber;
		TextView textImei;
		TextView textModel;
		ImageView imageIcon;
		TextView textStatus;
		Spinner spinner;                       
	}
	
	/**
	 * One displayed row; its number is fixed when added, and rows are not renumbered later.
	 */
	private class CheckoutItem {
		
		public int number;
        public String imei;
        public String model;
        public int statusIcon;
        public String status;
        public CheckoutItem(int number, String imei, String model, int statusIcon, String status) {
        	this.number = number;
            this.imei = imei;
            this.model = model;
            this.statusIcon = statusIcon;
            this.status = status;
        }
	}
}
