/*
 * Handles push notifications received through the Parse SDK's broadcast receiver. When a push is
 * opened, it records the open with Parse Analytics and starts LoginActivity, passing on the
 * payload's type field if there is one. When a push arrives, the library's normal handling runs
 * first, and pushes whose type is news are then sent again as a local ParsePushBroadcast intent
 * carrying that type.
 */
package com.seltevan.lenovoapp;

import android.content.Context;
import android.content.Intent;

import com.seltevan.lenovoapp.utils.Logger;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver {
	private final static String TAG = "ParseReceiver";
	
	
    @Override
    public void onPushOpen(Context context, Intent intent) {
        Logger.log(TAG, "open push ");
        
        // Track the app launched from a push notification.
        // This method will send a Parse Analytics event.
        ParseAnalytics.trackAppOpenedInBackground(intent);
            
        // LoginActivity is the entry point for every opened push; the type extra is added only
        // when the payload parses and contains it.
        Intent i = new Intent(context, LoginActivity.class);

        // retrieve the JSON string
        String jsonPayload = intent.getExtras().getString("com.parse.Data");
        Logger.log(TAG, "open push " + jsonPayload);
		
		try {
			JSONObject jsonObject = new JSONObject(jsonPayload);
			if (jsonObject.has("type")) {
				String type = jsonObject.getString("type");
				i.putExtra("type", type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // NEW_TASK is needed because the context here is a receiver's and not an activity's;
        // CLEAR_TOP removes activities above an existing LoginActivity in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
    
    @Override
    public void onPushReceive(Context context, Intent intent) {
        // The library's default receive handling runs before the news check below.
        super.onPushReceive(context, intent);

        // retrieve the JSON string
    	String jsonPayload = intent.getExtras().getString("com.parse.Data");
        // log it
        Logger.log(TAG, "Received push " + jsonPayload);


        // convert it to a JsonObject and extract the useful value
        try {
			JSONObject jsonObject = new JSONObject(jsonPayload);
			if (jsonObject.has("type")) {
				String type = jsonObject.getString("type");
				// Only news pushes are sent on, matching the type without regard to case; any
				// other type is only logged.
				if ("news".equalsIgnoreCase(type)) {
					Intent i = new Intent("ParsePushBroadcast");
					i.putExtra("type", type);
					context.sendBroadcast(i);
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
    }
    
}
