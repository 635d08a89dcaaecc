/*
 * Collects a staff registration form, checks it locally and posts it as JSON to the server's
 * register endpoint. Bank choices come from the bank list kept on the application object; if that
 * list is empty it is fetched from the server first, and if the fetch fails the spinner falls back
 * to a bundled resource array paired with local bank codes. The spinner position is the shared
 * key: submitRegistration uses it to index whichever list built the adapter. A successful reply
 * stores the returned identity and push channels in preferences, subscribes to each channel, then
 * opens the main screen and closes this one.
 */
package com.seltevan.lenovoapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.model.Bank;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseFragmentActivity {

	private static final String TAG = "RegisterActivity";

	private static final String EMAIL_REGEX = "^[a-zA-Z0-9.!#$%&’*+/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$";

	/**
	 * Compared, ignoring case, with the spinner's label text; selecting it reveals the free-text
	 * bank field and makes it required.
	 */
	private static final String OTHER_BANK= "Other Bank";

	private EditText fieldName;
	private EditText fieldIcNumber;
	private EditText fieldEmail;
	private EditText fieldMobileNumber;
	private Spinner spinnerBank;
	private TextView textOtherBank;
	private EditText fieldOtherBank;
	private EditText fieldAccountNumber;
	private EditText fieldDealerCode;

	private TextView textVersion;

	private Button buttonSubmit;
	/**
	 * fallback bank codes, indexed by position in the bundled bank list
	 */
	private String[] bankListCode = { "MAY", "RHB" };

	private int selectedBank;
	private Pattern pattern = Pattern.compile(EMAIL_REGEX);


	private MyApp app;
	/**
	 * Bank names built once from the application's bank list, in the same order, so a spinner
	 * position is also an index into that list.
	 */
	private ArrayList<CharSequence> bankListFromServerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		app = (MyApp) getApplication();

		fieldName = (EditText) findViewById(R.id.register_field_name);
		fieldIcNumber = (EditText) findViewById(R.id.register_field_ic_number);
		fieldEmail = (EditText) findViewById(R.id.register_field_email);
		fieldMobileNumber = (EditText) findViewById(R.id.register_field_mobile_number);
		spinnerBank = (Spinner) findViewById(R.id.register_field_bank);
		textOtherBank = (TextView) findViewById(R.id.register_other_bank);
		fieldOtherBank = (EditText) findViewById(R.id.register_field_other_bank);
		fieldAccountNumber = (EditText) findViewById(R.id.register_field_bank_account);
		fieldDealerCode = (EditText) findViewById(R.id.register_field_dealer_code);
		buttonSubmit = (Button) findViewById(R.id.register_button_submit);
		textVersion = (TextView) findViewById(R.id.register_version);

		// Both stay hidden until the spinner's listener sees Other Bank selected.
		textOtherBank.setVisibility(View.GONE);
		fieldOtherBank.setVisibility(View.GONE);

		// If the package lookup fails, pInfo stays null and the version label keeps its layout
		// text.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pInfo != null){
			textVersion.setText(pInfo.versionName);
		}

		// The bank list lives on the application object, so a later visit skips the network fetch.
		if(app.getBankList().size()>0){
			loadBankSpinner();
		}else{
			loadBanks();
		}

		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// fieldCheck shows its own toast on failure, so nothing else happens here in that
				// case.
				if(fieldCheck()){
					submitRegistration();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.log(TAG, "activityResult " + requestCode);
	}

	private void submitRegistration() {
		String bankCode;
		String otherBank = "";

		// With a server list present, the position indexes app.getBankList() directly; position 0
		// is the placeholder with an empty code, so leaving it selected stops here with the
		// required-fields toast.
		if(app.getBankList().size()>0){
			Bank selected = app.getBankList().get(spinnerBank.getSelectedItemPosition());
			bankCode = selected.getBankCode();
			if("".equalsIgnoreCase(bankCode)){
				Toast.makeText(app, R.string.register_toast_all_fields_required, Toast.LENGTH_LONG).show();
				return;
			}else{
				// otherBank stays "" unless Other Bank is the selected label.
				if(OTHER_BANK.equalsIgnoreCase((String)spinnerBank.getSelectedItem())){
					otherBank = fieldOtherBank.getText().toString();
				}
			}
		}else{
			bankCode = bankListCode[spinnerBank.getSelectedItemPosition()];
		}

		Logger.log(TAG, "submitRegistration " + bankCode + " " + otherBank);

		// Field text is sent as typed; the numeric checks only validate, so an input like "0123"
		// keeps its leading zero.
		JSONObject jsonObject = JSONHelper.getRegistration(
				fieldName.getText().toString(),
				fieldIcNumber.getText().toString(),
				fieldEmail.getText().toString(),
				fieldMobileNumber.getText().toString(),
				bankCode,
				fieldAccountNumber.getText().toString(),
				fieldDealerCode.getText().toString(),
				otherBank,
				app.getAppVersion());

		showProgressDialog();
		RestClient.post(RegisterActivity.this, getString(R.string.rest_url)
				+ getString(R.string.rest_url_register_staff), jsonObject,
				new HttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log(TAG, "2 " + statusCode);

				try {
					// A "uuid" key marks success; each preference edit is committed on its own
					// before the next value is read.
					if (response.has("uuid")) {

						app.getPrefs().edit()
						.putString("uuid", response.getString("uuid")).commit();

						app.getPrefs().edit()
						.putString("name",response.getString("name")).commit();

						app.getPrefs().edit()
						.putString("email",response.getString("email")).commit();

						if (response.has("channels")) {

							JSONArray channelArray = response
									.getJSONArray("channels");
							// The set drops repeated channel names for storage, while
							// subscribePushChannel is still called once per array entry.
							Set<String> channelList = new HashSet<String>();
							for (int i = 0; i < channelArray.length(); i++) {
								channelList.add(channelArray.getString(i));
								app.subscribePushChannel(channelArray
										.getString(i));
							}
							app.getPrefs().edit()
							.putStringSet("channels", channelList).commit();
						}

						Intent intent = new Intent(
								RegisterActivity.this,
								MainActivity.class);

						startActivity(intent);
						// Finishing removes registration from the back stack, so Back from the
						// main screen does not return here.
						finish();
					} else if (response.has("errorCode")) {
						Toast.makeText(app,
								response.getString("errorMessage"),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(app,
								R.string.toast_general_server_error,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject jsonObject) {
				// Any failure status gets the same network-error toast.
				Logger.log(TAG, "4 " + statusCode);
				super.onFailure(statusCode, headers, throwable, jsonObject);
				Toast.makeText(app,
						R.string.toast_general_network_error,
						Toast.LENGTH_LONG).show();

			}

		});

	}

	private void loadBankSpinner() {

		ArrayAdapter<CharSequence> adapter;

		if(app.getBankList().size()>0){

			// Built only on the first call with a non-empty list; later calls reuse it.
			if(bankListFromServerList == null){
				bankListFromServerList = new ArrayList<CharSequence>();
				for (Bank bank: app.getBankList()) {
					bankListFromServerList.add(bank.getBankName());
				}
			}
			adapter = new ArrayAdapter<CharSequence>(RegisterActivity.this, R.layout.spinner_text, bankListFromServerList);
		}else{
			adapter = ArrayAdapter.createFromResource(RegisterActivity.this, R.array.register_bank,
					R.layout.spinner_text);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBank.setAdapter(adapter);
		spinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				selectedBank = pos;
				// Label and field are shown or hidden together, and hidden again when another bank
				// is picked.
				if(OTHER_BANK.equalsIgnoreCase((String) parent.getItemAtPosition(pos))){
					textOtherBank.setVisibility(View.VISIBLE);
					fieldOtherBank.setVisibility(View.VISIBLE);
				}else{
					textOtherBank.setVisibility(View.GONE);
					fieldOtherBank.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void loadBanks() {

		showProgressDialog();
		RestClient.get(getString(R.string.rest_url)
				+ getString(R.string.rest_url_get_banks), null,
				new HttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log(TAG, "loadbank " + statusCode + " " + response);
				if (response.has("bankList")) {

					try {
						JSONArray bankArray = response.getJSONArray("bankList");
						// The placeholder goes first with an empty code, keeping server banks at
						// positions 1 to n; e.g. a two-bank reply yields three entries:
						// placeholder, then both banks in reply order.
						Bank defaultBank = new Bank();
						defaultBank.setBankCode("");
						defaultBank.setBankName(RegisterActivity.this.getString(R.string.register_select_one));
						app.getBankList().add(defaultBank);

						for (int i = 0; i < bankArray.length(); i++) {
							JSONObject jsonObject = bankArray.getJSONObject(i);

							Bank bank = new Bank();
							bank.setBankCode(jsonObject.getString("bankCode"));
							bank.setBankName(jsonObject.getString("bankName"));

							app.getBankList().add(bank);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(app,
							R.string.toast_general_server_error,
							Toast.LENGTH_LONG).show();
				}
				// Runs after either branch, so the spinner always gets an adapter once the request
				// returns.
				loadBankSpinner();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject jsonObject) {
				Logger.log(TAG, "loadbanks failed " + statusCode);
				// The application list is left as it was, normally empty here, so the spinner
				// shows the bundled array and submission uses bankListCode.
				loadBankSpinner();
				super.onFailure(statusCode, headers, throwable, jsonObject);
				Toast.makeText(app,
						R.string.toast_general_network_error,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private boolean fieldCheck() {

		// The other-bank field is not in this check; it is required below only when Other Bank is
		// selected.
		if (fieldName.getText().toString().length() == 0
				|| fieldIcNumber.getText().toString().length() == 0
				|| fieldEmail.getText().toString().length() == 0
				|| fieldMobileNumber.getText().toString().length() == 0
				|| fieldAccountNumber.getText().toString().length() == 0
				|| fieldDealerCode.getText().toString().length() == 0) {

			Toast.makeText(app,
					R.string.register_toast_all_fields_required,
					Toast.LENGTH_LONG).show();

			return false;
		}else{
			// Checks run in order and the first failure shows one toast and returns false.
			if(OTHER_BANK.equalsIgnoreCase((String) spinnerBank.getSelectedItem())){
				// With Other Bank selected, its name must be typed too.
				if(fieldOtherBank.getText().toString().length()==0){
					Toast.makeText(app,
							R.string.register_toast_other_bank,
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
			if(!isNumeric(fieldIcNumber.getText().toString())){
				Toast.makeText(app,
						R.string.register_toast_ic_number_numeric,
						Toast.LENGTH_LONG).show();
				return false;
			}
			if(!validateEmail(fieldEmail.getText().toString())){
				Toast.makeText(app,
						R.string.register_toast_email_invalid,
						Toast.LENGTH_LONG).show();
				return false;
			}
			if(!isNumeric(fieldMobileNumber.getText().toString())){
				Toast.makeText(app,
						R.string.register_toast_phone_number_numeric,
						Toast.LENGTH_LONG).show();
				return false;
			}
		}

		return true;
	}

	/**
	 * matches() must cover the whole text, so trailing characters after a valid address fail.
	 */
	private boolean validateEmail(String email){
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Accepts anything Double.parseDouble accepts, such as "-5", "1.5", "1e3" or text with
	 * surrounding whitespace; "012-345" throws and returns false.
	 */
	private boolean isNumeric(String str)  
	{  
		boolean isNumeric=false;

		try  
		{  
			Double.parseDouble(str);
			isNumeric = true;  
		}  
		catch(NumberFormatException nfe)  
		{  
		}  
		return isNumeric;  
	}
}
