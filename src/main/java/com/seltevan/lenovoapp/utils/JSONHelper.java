/*
 * Builds the JSON bodies for the app's requests, one static method per request, each filling a
 * fresh JSONObject under key names taken from JSONKey. No method keeps any state, so calls can
 * come in any order and each result is independent. Every method catches JSONException, prints the
 * stack trace and still returns the object, which then holds only the keys put before the failure.
 * Nothing here sends the object; callers use the returned value.
 */
package com.seltevan.lenovoapp.utils;

import com.seltevan.lenovoapp.model.EnumGender;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	public static JSONObject getScan(String uuid, String imei) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
			json.put(JSONKey.IMEI, imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getPurchase(String uuid, String customerName,
			String customerIc, String customerEmail,
			String customerPhoneNumber, EnumGender gender, String remark,
			List<String> listImei, List<String> listModel) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
			json.put(JSONKey.CUSTOMER_NAME, customerName);
			json.put(JSONKey.CUSTOMER_IC, customerIc);
			json.put(JSONKey.CUSTOMER_EMAIL, customerEmail);
			json.put(JSONKey.CUSTOMER_PHONE_NUMBER, customerPhoneNumber);
		
			// Gender is optional: when null the customerSex key is left out, otherwise the enum
			// name goes in, so EnumGender.F becomes "F".
			if(gender != null)
				json.put(JSONKey.CUSTOMER_SEX, gender.toString());
			
			json.put(JSONKey.REMARK, remark);


			// Pairs listImei and listModel by index, so listModel needs at least as many entries
			// as listImei; a shorter one throws IndexOutOfBoundsException, which the JSONException
			// catch does not handle. Each model gets a "LENOVO" prefix with no space, so "A6000"
			// is sent as "LENOVOA6000".
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < listImei.size(); i++) {
				JSONObject jsonImei = new JSONObject();
				jsonImei.put(JSONKey.IMEI, listImei.get(i));
				jsonImei.put(JSONKey.MODEL, "LENOVO" + listModel.get(i));
				jsonArray.put(jsonImei);
			}
			json.put(JSONKey.IMEI_LIST, jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Requests the sales history with only the uuid; the overload below adds a month and year
	 * filter.
	 */
	public static JSONObject getSalesHistory(String uuid) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getSalesHistory(String uuid, int month, int year) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
			json.put(JSONKey.MONTH, month);
			json.put(JSONKey.YEAR, year);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getResetPassword(String email) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.EMAIL, email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getChangePassword(String uuid,
			String currentPassword, String newPassword) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
			// The current password goes under the plain password key, next to newPassword.
			json.put(JSONKey.PASSWORD, currentPassword);
			json.put(JSONKey.NEW_PASSWORD, newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getUpdateProfile(String uuid, String name,
			Date birthday, String email, String phoneNumber, EnumGender gender) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
			json.put(JSONKey.NAME, name);
			// Birthday is sent as epoch milliseconds from Date.getTime(), and left out entirely
			// when null.
			if(birthday != null)
				json.put(JSONKey.BIRTHDAY, birthday.getTime());
			json.put(JSONKey.EMAIL, email);
			json.put(JSONKey.PHONE_NUMBER, phoneNumber);
			if(gender != null)
				json.put(JSONKey.SEX, gender.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	

	

	public static JSONObject getCheckImei(String uuid, List<String> list, int appVersion) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);

			// Here the imei list is a flat array of strings, unlike the purchase and stock-in
			// bodies, where each entry is an object.
			JSONArray array = new JSONArray();
			for (String imei : list) {
				array.put(imei);
			}

			json.put(JSONKey.IMEI_LIST, array);
			json.put(JSONKey.APP_VERSION, appVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	
	
	
	
	public static JSONObject getDeleteSale(String uuid, long salesId) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
			// salesId is a long, put as a JSON number.
			json.put(JSONKey.SALES_ID, salesId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
	
	
	public static JSONObject getFeedback(String uuid, String title,
			String message, String category) {
		JSONObject json = new JSONObject();

		try {
			json.put(JSONKey.UUID, uuid);
			json.put(JSONKey.TITLE, title);
			// The feedback message travels under the content key.
			json.put(JSONKey.CONTENT, message);
			json.put(JSONKey.CATEGORY, category);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	public static JSONObject getRegistration(String name, String icNumber,
			String email, String phoneNumber, String bankCode, String bankAccount, String dealerCode, 
			String otherBank, int appVersion) {
		JSONObject json = new JSONObject();

		try {
			// Unlike the other bodies, registration carries no uuid.
			json.put(JSONKey.NAME, name);
			json.put(JSONKey.IC_NUMBER, icNumber);
			json.put(JSONKey.EMAIL, email);
			json.put(JSONKey.PHONE_NUMBER, phoneNumber);
			// The bank code goes under the bank key, not under bankCode.
			json.put(JSONKey.BANK, bankCode);
			json.put(JSONKey.BANK_ACCOUNT, bankAccount);
			json.put(JSONKey.OTHER_BANK, otherBank);
			json.put(JSONKey.DEALER_CODE, dealerCode);
			// sendEmail is always true for registrations.
			json.put(JSONKey.SEND_EMAIL, true);
			json.put(JSONKey.APP_VERSION, appVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	
	

	public static JSONObject getUpdateRegistration(String uuid,
			String registration, String hqAddress) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSONKey.UUID, uuid);
			json.put(JSONKey.REGISTRATION, registration);
			json.put(JSONKey.HQ_ADDRESS, hqAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	
	
	
	
	public static JSONObject getStockIn(String uuid, List<String> listImei,
			List<String> listImei2, String model) {
		JSONObject json = new JSONObject();

		try {
			json.put(JSONKey.UUID, uuid);

			// listImei2 is read at the same index as listImei, so it must be at least as long, and
			// the single model applies to every pair.
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < listImei.size(); i++) {
				JSONObject jsonImei = new JSONObject();
				jsonImei.put(JSONKey.IMEI, listImei.get(i));
				jsonImei.put(JSONKey.IMEI2, listImei2.get(i));
				jsonArray.put(jsonImei);
			}
			json.put(JSONKey.IMEI_LIST, jsonArray);
			json.put(JSONKey.MODEL, model);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
