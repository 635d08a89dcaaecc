/*
 * Sends messages to Android's debug log under the caller's tag.
 */
package com.seltevan.lenovoapp.utils;

import android.util.Log;

public class Logger {
	public static void log(String TAG, String message) {
		Log.d(TAG, message);
	}
}
