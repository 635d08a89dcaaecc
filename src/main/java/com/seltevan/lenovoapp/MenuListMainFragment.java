package com.seltevan.lenovoapp;

/**
 * The home screen: the menu entries, and on resume the switch to a news push that is waiting.
 */
public class MenuListMainFragment extends MenuListFragment {

	@Override
	public void onResume() {
		super.onResume();
		checkFragmentToBeloaded((MainActivity) getActivity(), (MyApp) getActivity().getApplication());
	}
}
