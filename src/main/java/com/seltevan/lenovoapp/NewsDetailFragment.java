/*
 * Shows a web page that fills the screen: newInstance stores the URL in the fragment arguments,
 * and onCreateView loads it into a new WebView.
 */
package com.seltevan.lenovoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the page behind a news item's link.
 */
public class NewsDetailFragment extends Fragment {

	/**
	 * The URL is kept in the arguments, which the framework restores when it recreates the
	 * fragment, so the page survives a rotation.
	 */
	public static NewsDetailFragment newInstance(String link) {
		NewsDetailFragment f = new NewsDetailFragment();
		Bundle args = new Bundle();
		args.putString("link", link);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.loadUrl(getArguments().getString("link"));
		return webView;
	}
}
