/*
 * Shows a single image in an ImageView, loaded by Picasso from a URL that newInstance stores in
 * the fragment's arguments under EXTRA_MESSAGE.
 */
package com.seltevan.lenovoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageFragment extends Fragment {
	
	private ImageView images;
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private String imageUrl = "";
	
	/**
	 * Keeps the URL in the arguments, which outlive a recreation, for onCreateView to hand to
	 * Picasso.
	 */
	public static final ImageFragment newInstance(String imageUrl)
	{
	    ImageFragment f = new ImageFragment();
	    Bundle args = new Bundle();
	    args.putString(EXTRA_MESSAGE, imageUrl);
	    f.setArguments(args);
	    return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
     
            View v = inflater.inflate(R.layout.fragment_image, container, false);
            images = (ImageView) v.findViewById(R.id.image_full);
            // This requires creation through newInstance; if the fragment is built with no
            // arguments, getArguments returns null.
            imageUrl = getArguments().getString(EXTRA_MESSAGE);
            
            System.out.println(" load image " + imageUrl);
            // Picasso loads the image asynchronously and sets it into the view when it is ready,
            // using the host activity as its context.
            Picasso.with(getActivity()).load(imageUrl).into(images);
            return v;
    }
}
