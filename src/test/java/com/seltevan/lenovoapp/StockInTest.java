/*
 * Robolectric tests for the stock-in screen, opened as screen 1 of MainActivity after a login
 * through the ScreenTestBase helpers. The scan helper answers the scanner's activity-for-result
 * request with a fixed list of codes, so each test can feed IMEIs without a camera. The tests
 * cover three things: a submit that succeeds, the toasts that reject bad IMEI input, and the
 * notice shown to an account without stock-in permission.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class StockInTest extends ScreenTestBase {

	/**
	 * Both IMEIs are 15 digits long and differ from each other, so together they form one valid
	 * device pair.
	 */
	private static final String IMEI_1 = "860461031234567";
	private static final String IMEI_2 = "860461031234575";

	private static ListView list(MainActivity main) {
		return (ListView) screen(main).findViewById(R.id.main_list);
	}

	private static void scan(MainActivity main, String... codes) {
		click(screen(main), R.id.main_image_scan);
		// Takes the request that the scan click started and sends back RESULT_OK with the codes in
		// the "result" extra, as a scanner would.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("result", new ArrayList<String>(Arrays.asList(codes))));
		idle();
	}

	@Test
	public void scannedDeviceIsStockedInUnderTheChosenModel() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 1);
		View screen = screen(main);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.stock_in_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.stock_in_no_permission).getVisibility());
		Spinner model = (Spinner) screen.findViewById(R.id.stock_in_spinner_model);
		assertEquals(3, model.getCount());
		assertEquals("K3NOTE", model.getItemAtPosition(2));

		scan(main, IMEI_1, IMEI_2);
		// The two scanned codes become one row, because a row holds a device's pair of IMEIs.
		assertEquals(1, list(main).getCount());
		assertEquals(IMEI_2, text(list(main).getChildAt(0), R.id.row_stock_in_text_imei_2));
		model.setSelection(2);
		idle();
		click(screen, R.id.main_button_submit);
		// Submit asks for confirmation first; the stock-in goes out only after confirm.
		assertEquals(main.getString(R.string.confirm_stock_in), message(dialog(main, "dialog")));
		confirm(main);
		waitFor(() -> main.getString(R.string.stock_in_toast_imei_submitted).equals(toast()));
		assertEquals(0, list(main).getCount());
		// After a successful submit the list is cleared, but the chosen model stays selected for
		// the next batch.
		assertEquals(2, model.getSelectedItemPosition());
	}

	@Test
	public void imeiRules() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 1);
		View screen = screen(main);
		click(screen, R.id.main_button_submit);
		assertEquals(main.getString(R.string.stock_in_toast_no_imei), toast());
		scan(main, IMEI_1);
		// A single scanned code is rejected because a device needs two IMEIs.
		assertEquals(main.getString(R.string.stock_in_toast_2_imei), toast());

		// Each pair below is matched by index to the toast it should raise: an empty second IMEI,
		// an 11-digit first IMEI, an 11-digit second IMEI, and the same IMEI twice.
		String[][] inputs = { { IMEI_1, "" }, { "86046103123", IMEI_2 }, { IMEI_1, "86046103123" }, { IMEI_1, IMEI_1 } };
		int[] toasts = { R.string.stock_in_toast_input_2_imei, R.string.stock_in_imei_1_length,
				R.string.stock_in_imei_2_length, R.string.main_toast_duplicate_item };
		for (int i = 0; i < inputs.length; i++) {
			click(screen, R.id.main_button_manual_input);
			confirm(main, "ManualInput1", inputs[i][0], "ManualInput2", inputs[i][1]);
			assertEquals(main.getString(toasts[i]), toast());
		}
		// None of the rejected pairs added a row.
		assertEquals(0, list(main).getCount());

		click(screen, R.id.main_button_manual_input);
		confirm(main, "ManualInput1", IMEI_1, "ManualInput2", IMEI_2);
		click(screen, R.id.main_button_manual_input);
		// The first IMEI is new, but the second repeats IMEI_1 from the existing row, so the
		// duplicate check covers both fields across rows.
		confirm(main, "ManualInput1", "860461039999990", "ManualInput2", IMEI_1);
		assertEquals(main.getString(R.string.main_toast_duplicate_item), toast());
		assertEquals(1, list(main).getCount());

		click(screen, R.id.main_button_submit);
		// No model was selected in this test, so submitting the valid row asks for one.
		assertEquals(main.getString(R.string.stock_in_toast_select_model), toast());
	}

	@Test
	public void accountWithoutPermissionSeesTheNotice() {
		MainActivity main = registerAccount("kedai@dealer.test", "D200");
		open(main, 1);
		// The test expects dealer D200 to lack stock-in permission, so the notice replaces the
		// form.
		assertEquals(View.VISIBLE, screen(main).findViewById(R.id.stock_in_no_permission).getVisibility());
		assertEquals(View.GONE, screen(main).findViewById(R.id.stock_in_layout).getVisibility());
	}
}
