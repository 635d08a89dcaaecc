/*
 * Runs the camera barcode scanner continuously and collects each distinct decoded text into a
 * list, which is shown line by line. When the done button is pressed, the list goes back to the
 * caller. Decoding follows the activity lifecycle: onResume resumes the scanner view and onPause
 * pauses it.
 */
package com.seltevan.lenovoapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes barcodes from the camera until the done button, then answers RESULT_OK with each new
 * code once, in the string ArrayList extra "result".
 */
public class ContinuousCaptureActivity extends Activity {

	private DecoratedBarcodeView barcodeView;
	private TextView textResult;
	/**
	 * The list keeps codes in first-seen order with no duplicates, and it serves both as the
	 * on-screen text and as the returned extra.
	 */
	private ArrayList<String> result = new ArrayList<String>();

	BarcodeCallback callback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult barcodeResult) {
			String code = barcodeResult.getText();
			// Null text is skipped, and so is any code already in the list, so a code that is
			// decoded again and again is stored once; scanning A, A, B gives [A, B].
			if (code != null && !result.contains(code)) {
				result.add(code);
				textResult.setText(TextUtils.join("\n", result));
			}
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continuous_capture);
		barcodeView = (DecoratedBarcodeView) findViewById(R.id.capture_barcode_view);
		textResult = (TextView) findViewById(R.id.capture_text_result);
		barcodeView.decodeContinuous(callback);
		findViewById(R.id.capture_button_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every distinct code goes back in the order it was first seen; pressing done
				// before any scan still answers RESULT_OK, with an empty list.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preview and decoding run only between onResume and onPause, so they stop whenever the
		// activity is not in the foreground.
		barcodeView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		barcodeView.pause();
	}
}
