/*
 * Shows one device's name, picture and description, read only from the argument bundle that
 * DeviceInfoFragment builds when a list row is tapped. It makes no network request and keeps no
 * state beyond its view references.
 */
package com.seltevan.lenovoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevan.lenovoapp.utils.Logger;
import com.squareup.picasso.Picasso;

public class DeviceInfoDetailFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "DeviceInfoDetailFragment";
	private TextView textName;
	private TextView textDescription;
	private ImageView imagePhone;

	private MainActivity mainActivity;
	
	private MyApp app;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mainActivity = (MainActivity) getActivity();
		app = (MyApp) getActivity().getApplication();
		
		View view = inflater.inflate(R.layout.fragment_device_info_detail,container,false);
		textName = (TextView) view.findViewById(R.id.device_info_detail_text_name);
		imagePhone = (ImageView) view.findViewById(R.id.device_info_detail_image);
		textDescription = (TextView) view.findViewById(R.id.device_info_detail_text_description);
		
		Bundle bundle = getArguments();
		Logger.log(TAG, "deviceInfo " + bundle);

		// Without arguments the three views keep their layout defaults.
		if(bundle!=null){
			
			textName.setText(bundle.getString("name"));
			// Picasso fetches the image in the background and fills imagePhone when it is ready,
			// while the name and description appear at once.
			Picasso.with(mainActivity).load(bundle.getString("image")).into(imagePhone);
			textDescription.setText(bundle.getString("description"));
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
	}
}
