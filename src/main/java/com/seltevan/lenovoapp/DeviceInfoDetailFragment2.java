/*
 * Shows a device's header from its argument bundle, then fetches that device's detail records by
 * id and shows them as one block per type. onCreateView fills the header and calls
 * loadDeviceInfoDetails with the bundle's "id". The POST reply is parsed into detailsList and into
 * a list of [type, image] pairs, which are de-duplicated and passed to loadData. loadData inflates
 * one block per distinct pair and fills it with the descriptions from detailsList whose type
 * matches, so detailsList must be filled before loadData runs. onResume runs the shared push check
 * unless a progress dialog shows.
 */
package com.seltevan.lenovoapp;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.model.DeviceInfoDetails;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DeviceInfoDetailFragment2 extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "DeviceInfoDetailFragment";
	private TextView textName;
	private TextView textDescription;
	private ImageView imagePhone;

	private MainActivity mainActivity;
	
	private MyApp app;
	
	private LayoutInflater inflater;
	/**
	 * Kept so that loadData, which runs later from the network callback, can find the container to
	 * add blocks to.
	 */
	private View view;
	
	/**
	 * Replaced on every successful reply. loadData reads it, so it holds only the records from the
	 * latest reply.
	 */
	private List<DeviceInfoDetails> detailsList =  new ArrayList<DeviceInfoDetails>();
	
	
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
		Logger.log(TAG, "onResume ");
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater=inflater;
		mainActivity = (MainActivity) getActivity();
		app = (MyApp) getActivity().getApplication();
		
		view = inflater.inflate(R.layout.fragment_device_info_detail2,container,false);
		textName = (TextView) view.findViewById(R.id.device_info_detail_text_name);
		imagePhone = (ImageView) view.findViewById(R.id.device_info_detail_image);
		textDescription = (TextView) view.findViewById(R.id.device_info_detail_text_description);
		
		Bundle bundle = getArguments();
		Logger.log(TAG, "deviceInfo " + bundle);

		if(bundle!=null){
			System.out.println("Phone Image"+bundle.getString("image"));
			textName.setText(bundle.getString("name"));
			Picasso.with(mainActivity).load(bundle.getString("image")).into(imagePhone);
			String desc=bundle.getString("description");
			System.out.println("desc "+desc);
			// With an empty description, the description view is left as the layout sets it.
			// Instead the image gets margins of 5 pixels above and 10 below.
			if(desc.equals("")){
				ViewGroup.MarginLayoutParams lp = ( ViewGroup.MarginLayoutParams) imagePhone.getLayoutParams();
				lp.setMargins(0, 5, 0, 10);
				imagePhone.setLayoutParams(lp);
			}else{
				textDescription.setText(bundle.getString("description"));
				// The description view only becomes visible when there is text to show in it.
				textDescription.setVisibility(View.VISIBLE);
			}
			// Bundle.getLong returns 0 when there is no "id", so a request is still sent, with id
			// 0.
			Long deviceId=bundle.getLong("id");
			loadDeviceInfoDetails(deviceId);
		}
		
		return view;
	}
	
	/**
	 * Sends {"deviceInfoId": id} as JSON. If put throws, the exception is printed and the request
	 * still goes out with an empty object.
	 */
	private void loadDeviceInfoDetails(Long deviceId) {
		mainActivity.showProgressDialog();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("deviceInfoId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_get_device_info_id),
				jsonObject, new HttpResponseHandler(mainActivity) {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Logger.log(TAG, "DeviceDetails success " + statusCode + " " + response);
						super.onSuccess(statusCode, headers, response);
						// The user may have left the screen, detaching this fragment, before the reply came.
						if (getActivity() == null) {
							return;
						}
						if (response.has("deviceInfoDetails")) {
							try {
								JSONArray jsonArray = response.getJSONArray("deviceInfoDetails");
								System.out.println("Length"+jsonArray.length());
								detailsList = new ArrayList<DeviceInfoDetails>();
								// Holds one [type, image] pair per record and is used only to find
								// the distinct groups. ArrayList equality compares elements, so
								// two records with type "Camera" and the same image collapse into
								// one pair. The same type with two different images stays as two
								// pairs and gives two blocks.
								List<ArrayList<String>> deviceType = new ArrayList<ArrayList<String>>(); 
								for(int i=0;i<jsonArray.length();i++) {
									JSONObject detailObject = jsonArray.getJSONObject(i);
									DeviceInfoDetails details = new DeviceInfoDetails();
									// A record missing any of the four keys throws JSONException.
									// The catch then skips loadData, so no blocks are shown.
									details.setFunction(detailObject.getString("deviceInfoDetailsFunction"));
									details.setFunc_desc(detailObject.getString("deviceInfoDetailsFuncDesc"));
									details.setType(detailObject.getString("deviceInfoType"));
									details.setImage(detailObject.getString("deviceInfoTypeImage"));
									ArrayList<String> type =  new ArrayList<String>(); 
									type.add(detailObject.getString("deviceInfoType"));
									type.add(detailObject.getString("deviceInfoTypeImage"));
									deviceType.add(type);
									detailsList.add(details);
								}
								
								// distinct (type, image) pairs in first-seen order
								List<ArrayList<String>> typeList = new ArrayList<ArrayList<String>>(new LinkedHashSet<ArrayList<String>>(deviceType));
								loadData(typeList);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
						}
						
					}
					
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
						Logger.log(TAG, "4 " + statusCode);
						super.onFailure(statusCode, headers, throwable, jsonObject);
						Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	
	@SuppressWarnings("unchecked")
	protected void loadData(@SuppressWarnings("rawtypes") List types) {
		LinearLayout linearLayout= (LinearLayout) view.findViewById(R.id.linearLayout);
		for(int j=0;j<types.size();j++)
		{
		// Inflated with no parent, so it has no layout params until it is added. That is why its
		// bottom margin is read and set only after addView.
		RelativeLayout displayBlock = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.device_details_list, null);
		ArrayList<String> typeAndImage= (ArrayList<String>) types.get(j);
		String type=typeAndImage.get(0);
		String image=typeAndImage.get(1);
		ImageView imageView = (ImageView) displayBlock.findViewById(R.id.icon);
		Picasso.with(mainActivity).load(image).into(imageView);
		for(int i=0;i<detailsList.size();i++)
		{
			LinearLayout layoutDetails =  (LinearLayout) displayBlock.findViewById(R.id.linearLayout2);
			
			// Matching uses the type alone. If one type arrived with two images, both of its
			// blocks list the same descriptions.
			if(type.equals(detailsList.get(i).getType()))
			{
				TextView textView= new TextView(displayBlock.getContext());
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setText(detailsList.get(i).getFunc_desc());
				layoutDetails.addView(textView);
			}
		}
		linearLayout.addView(displayBlock);
		// The cast relies on the params that LinearLayout.addView attaches. The 20-pixel bottom
		// margin separates consecutive blocks.
		ViewGroup.MarginLayoutParams lp = ( ViewGroup.MarginLayoutParams) displayBlock.getLayoutParams();
		lp.setMargins(0, 0, 0, 20);
		displayBlock.setLayoutParams(lp);
		
		}
	
	}
	
	
	@Override
	public void onClick(View v) {
	}

	private Drawable LoadImageFromWebOperations(String strPhotoUrl) {

		try {

			InputStream is = (InputStream) new URL(strPhotoUrl).getContent();
			return Drawable.createFromStream(is, "src name");

		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}
}
