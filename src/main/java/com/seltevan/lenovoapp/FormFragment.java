/*
 * Collects buyer details and gender for a purchase, and posts them together with the IMEI and
 * model lists passed in as arguments. On success it returns to the previous screen. onCreateView
 * reads the lists and wires three buttons to onClick. The gender buttons swap a pair of drawables
 * and set gender, while submit requires a name, phone number and gender before showing a
 * ConfirmDialog with code 3001. onActivityResult calls submitFormToServer on RESULT_OK, and a
 * reply holding "imeiSuccessList" sets the app's clear-result flag and pops the back stack.
 */
package com.seltevan.lenovoapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seltevan.lenovoapp.dialog.ConfirmDialog;
import com.seltevan.lenovoapp.model.EnumGender;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FormFragment extends BaseFragment implements View.OnClickListener {
	
	private final static String TAG = "FormFragment";
	private EditText fieldName, fieldIc, fieldEmail, fieldPhoneNumber, fieldRemark;
	private Button buttonMale, buttonFemale, buttonSubmit;
	/**
	 * Null until a gender button is pressed, and submit treats null as not filled in.
	 */
	private EnumGender gender;
	/**
	 * Both stay null when no arguments were supplied, and are passed to the request as they are.
	 */
	private List<String> imeiList, modelList;
	private MainActivity mainActivity;
	private MyApp app;
	/**
	 * Incremented for each showDialog call and kept across recreation under the "level" key.
	 */
	private int mStackLevel = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, while the fragment is attached, so they are ready before onCreateView,
		// onResume and the click handlers use them.
		app = (MyApp) getActivity().getApplication();
		mainActivity = (MainActivity) getActivity();
		if (savedInstanceState != null) {
	        mStackLevel = savedInstanceState.getInt("level");
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("level", mStackLevel);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    Logger.log(TAG,"onResume ");
	    if (!mainActivity.isProgressDialogShowing())
	    	checkFragmentToBeloaded(mainActivity,app);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_form, container, false);
		
		Bundle bundle = getArguments();
		Logger.log(TAG, "imeiList1 " + bundle);
        if (bundle != null) {
        	imeiList = bundle.getStringArrayList("imeiList");
        	modelList = bundle.getStringArrayList("modelList");
        	Logger.log(TAG, "imeiList2 " + imeiList);
        	Logger.log(TAG, "modelList2 " + modelList);
        }
		
        fieldName = (EditText) view.findViewById(R.id.form_field_name);
        fieldIc = (EditText) view.findViewById(R.id.form_field_ic);
        fieldEmail = (EditText) view.findViewById(R.id.form_field_email);
        fieldPhoneNumber = (EditText) view.findViewById(R.id.form_field_phone_number);
        buttonMale = (Button) view.findViewById(R.id.form_button_male);
        buttonFemale = (Button) view.findViewById(R.id.form_button_female);
        fieldRemark = (EditText) view.findViewById(R.id.form_field_remark);
        buttonSubmit = (Button) view.findViewById(R.id.form_button_submit);
        
        buttonMale.setOnClickListener(this);
        buttonFemale.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.form_button_male) {
			// The guard means a second tap on the button already chosen leaves the drawables
			// alone. Choosing male fills the left drawable and resets the right one to plain.
			if (EnumGender.M != gender) {
				buttonMale.setBackgroundResource(R.drawable.button_left_fill);
		    	buttonMale.setTextColor(getResources().getColor(R.color.black));
		    	buttonFemale.setBackgroundResource(R.drawable.button_right);
		    	buttonFemale.setTextColor(getResources().getColor(R.color.black));
		    	gender = EnumGender.M;
			}
		} else if (v.getId() == R.id.form_button_female) {
			if (EnumGender.F != gender) {
				buttonMale.setBackgroundResource(R.drawable.button_left);
		    	buttonMale.setTextColor(getResources().getColor(R.color.black));
		    	buttonFemale.setBackgroundResource(R.drawable.button_right_fill);
		    	buttonFemale.setTextColor(getResources().getColor(R.color.black));
		    	gender = EnumGender.F;
			}
		} else if (v.getId() == R.id.form_button_submit) {
			// IC, email and remark are optional, and only emptiness is tested for the required
			// fields.
			if (fieldName.getText().toString().length() > 0 &&
				fieldPhoneNumber.getText().toString().length() > 0 &&
				gender != null)
				showDialog(3001);
			else
				Toast.makeText(app, R.string.form_toast_required, Toast.LENGTH_LONG).show();
		}
	}
	
	private void submitFormToServer() {
							
		// Empty optional fields go out as empty strings, not null, because each is read through
		// getText().toString().
		JSONObject params = JSONHelper.getPurchase(
				app.getPrefs().getString("uuid", null),
				fieldName.getText().toString(),
				fieldIc.getText().toString(),
				fieldEmail.getText().toString(),
				fieldPhoneNumber.getText().toString(),
				gender,
				fieldRemark.getText().toString(),
				imeiList,
				modelList
				);
              
		mainActivity.showProgressDialog();
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_purchase), params,
                new HttpResponseHandler(mainActivity) {

                    @Override
                	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                		Logger.log(TAG, "1 " + statusCode + " " + response);
                		super.onSuccess(statusCode, headers, response);
                		// Only the presence of the key counts as success; its contents are not
                		// inspected. This handler has no detach check and relies on mainActivity
                		// and app captured earlier.
                		if (response.has("imeiSuccessList")) {
                			// The flag is set on the app object before the pop, so it is already
                			// in place when the screen underneath comes back.
                			app.setClearResult(true);
                			mainActivity.getSupportFragmentManager().popBackStack();
                		} else {
                			Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
                		}
                    }
                    
                    @Override
    	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    	                
    					Logger.log(TAG, "4 " + statusCode);
    					super.onFailure(statusCode, headers, throwable, errorResponse);
    					Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
                    }
       });
	}
	
	private void showDialog(int id) {
		mStackLevel++;
	    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	    
	    // For an id other than 3001, no dialog is shown and the transaction is never committed, so
	    // its removal and back-stack steps do not take effect.
	    switch (id) {
		case 3001:
	    	DialogFragment dialogFrag = ConfirmDialog.newInstance(3001);
			dialogFrag.setTargetFragment(this, 3001);
			dialogFrag.show(ft, "dialog");
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		case 3001: // confirm submit dialog
	    	if (resultCode == Activity.RESULT_OK) {
	    		Logger.log(TAG, "form result ok");
				submitFormToServer();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log(TAG, "form result cancel");
			}
			break;
		}
	}
}
