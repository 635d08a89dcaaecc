/*
 * Builds the menu as a ListView over the string array menu_items and adds the unread count from
 * the newsFeed preference to the fourth entry. A tap maps the list position to a new fragment,
 * which MainActivity.changeFragment shows. loadMenu can be called again at any time to refresh the
 * count, because it replaces the adapter's whole contents.
 */
package com.seltevan.lenovoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The sliding menu: one entry a screen, News with the count of unread news pushes.
 */
public class MenuListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadMenu();
		return listView;
	}

	public void loadMenu() {
		String[] items = adapter.getContext().getResources().getStringArray(R.array.menu_items);
		// Both the strings and the preference are reached through the adapter's context, so
		// loadMenu works only after onCreateView has created the adapter; a missing or zero
		// newsFeed leaves the label as it is.
		int newsFeed = ((MyApp) adapter.getContext().getApplicationContext()).getPrefs().getInt("newsFeed", 0);
		if (newsFeed > 0) {
			// Only the local copy of the resource array is changed. With a count of 2, the fourth
			// entry becomes its label followed by " (2)".
			items[3] = items[3] + " (" + newsFeed + ")";
		}
		adapter.clear();
		adapter.addAll(items);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Fragment fragment;
		// Positions follow the order of menu_items, and any position past 7 opens AboutFragment.
		switch (position) {
		case 0:
			fragment = new MainFragment();
			break;
		case 1:
			fragment = new StockInFragment();
			break;
		case 2:
			fragment = new SalesHistoryFragment();
			break;
		case 3:
			fragment = new NewsFragment();
			break;
		case 4:
			fragment = new DeviceInfoFragment2();
			break;
		case 5:
			fragment = new ServiceCenterFragment();
			break;
		case 6:
			fragment = new FeedbackFragment();
			break;
		case 7:
			fragment = new ProfileFragment();
			break;
		default:
			fragment = new AboutFragment();
			break;
		}
		((MainActivity) getActivity()).changeFragment(fragment, false);
	}
}
