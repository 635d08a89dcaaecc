/*
 * Collects a feedback subject, message and category, and posts them to the server once the user
 * confirms. The submit button checks that subject and message are non-empty, then shows a
 * ConfirmDialog with request code 6001 aimed at this fragment. The answer comes back through
 * onActivityResult, which calls submitFeedbackToServer on RESULT_OK. A reply whose status is OK
 * clears both fields and shows a second dialog with code 6002; other replies and network failures
 * show toasts.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.seltevan.lenovoapp.dialog.ConfirmDialog;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener{
	
	private final static String TAG = "FeedbackFragment";
	private EditText fieldSubject = null;
	private EditText fieldMessage = null;
	private Button buttonSubmit = null;
	private Spinner spinnerCategory;
	private MainActivity mainActivity = null;
	private MyApp app = null;
	/**
	 * Holds the text of the spinner's current entry. It is null until the first onItemSelected
	 * callback, and if still null it is sent as is.
	 */
	private String category;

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
	    // The base class check is skipped while a progress dialog, such as the one shown during
	    // submission, is up.
	    if (!mainActivity.isProgressDialogShowing())
	    	checkFragmentToBeloaded(mainActivity,app);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		mainActivity = (MainActivity) getActivity();
		app = (MyApp) getActivity().getApplication();
		
		View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        
        spinnerCategory = (Spinner) rootView.findViewById(R.id.feedback_spinner_category);
		fieldSubject = (EditText) rootView.findViewById(R.id.feedback_field_subject);
		fieldMessage = (EditText) rootView.findViewById(R.id.feedback_field_message);
		buttonSubmit = (Button) rootView.findViewById(R.id.feedback_button_submit);
		buttonSubmit.setOnClickListener(this);

		// The same R.array.feedback_category backs this adapter and the lookup in onItemSelected,
		// so a position indexes the same entry in both.
		ArrayAdapter<CharSequence> adapterCategory = ArrayAdapter.createFromResource(getActivity(), R.array.feedback_category, R.layout.spinner_text);
		adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapterCategory);
		spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				category = getResources().getStringArray(R.array.feedback_category)[pos];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        return rootView;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_button_submit:
			// Only emptiness is tested, so text made of spaces alone passes.
			if (fieldSubject.getText().toString().length() > 0 &&
					fieldMessage.getText().toString().length() > 0)
				showDialog(6001);
			else
				Toast.makeText(app, R.string.feedback_toast_required, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Any dialog already tagged "dialog" is removed in the same transaction, so only one is shown
	 * at a time. addToBackStack lets Back undo the show.
	 */
	private void showDialog(int id) {
		Logger.log(TAG, "category " + category);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment dialogFrag = ConfirmDialog.newInstance(id);
		// Marks this fragment as the target with id as the request code, the code under which
		// onActivityResult below looks for the answer.
		dialogFrag.setTargetFragment(this, id);
		dialogFrag.show(ft, "dialog");
	}
	
	private void submitFeedbackToServer() {
		
		// The field text is read now, after the user has confirmed, not when the button was
		// pressed.
		JSONObject jsonObject = JSONHelper.getFeedback(
				app.getPrefs().getString("uuid", null),
				fieldSubject.getText().toString(),
				fieldMessage.getText().toString(),
				category
				);
		
		Logger.log(TAG, "feedback json " + jsonObject.toString());
		
		mainActivity.showProgressDialog();
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_feedback), jsonObject,
				new HttpResponseHandler(mainActivity) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			
				Logger.log(TAG, "feedback success " + statusCode + " " + response);
				
				// The base handler runs before the detach check, as in the failure path, where it
				// runs unconditionally.
				super.onSuccess(statusCode, headers, response);
				// The user may have left the screen, detaching this fragment, before the reply came.
				if (getActivity() == null) {
					return;
				}
				
				if (response.has("status")) {
					try {
						String status = response.getString("status");
						if ("OK".equalsIgnoreCase(status)) {
							// The dialog is shown before the fields are cleared. Code 6002 has no
							// case in onActivityResult, so its result has no effect here.
							showDialog(6002);
							fieldSubject.setText("");
	    					fieldMessage.setText("");
						} else {
							Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		// Only the confirmation code is handled; any other request code falls through without
		// action.
		case 6001: // confirm submit dialog
	    	if (resultCode == Activity.RESULT_OK) {
				submitFeedbackToServer();
			}
			break;
		}
	}
}
