/*
 * Shared by fragments that call checkFragmentToBeloaded from onResume. A stored "pushType" of
 * "news" in the app prefs switches MainActivity to a NewsFragment and shows the content, then the
 * value is cleared so the switch happens once.
 */
package com.seltevan.lenovoapp;

import android.support.v4.app.Fragment;

import com.seltevan.lenovoapp.utils.Logger;

public class BaseFragment extends Fragment {
	
	private static final String TAG = "BaseFragment";
	
	
	public void checkFragmentToBeloaded(MainActivity mainActivity, MyApp app) {
		String pushType = app.getPrefs().getString("pushType", null);
		Logger.log(TAG, "checkFragmentToBeloaded " + pushType);
		if (pushType != null && "news".equalsIgnoreCase(pushType)) {
			mainActivity.changeFragment(new NewsFragment(), false);
			mainActivity.showContent();
			app.getPrefs().edit().putString("pushType", null).commit();
		}
	}

}
