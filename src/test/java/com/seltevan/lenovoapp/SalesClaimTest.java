/*
 * Tests the sales claim screen at menu entry 0. IMEIs arrive from the continuous scanner or the
 * manual input dialog, each row takes a model from its spinner, and submit goes through a confirm
 * dialog to FormFragment. Completing the purchase empties the list. Further tests cover models
 * that load after rows were added, a registration update asked before the form, the list's
 * validation toasts, the app-update prompt, and the notice for IMEIs claimed before.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SalesClaimTest extends ScreenTestBase {

	private static final String IMEI_1 = "356938035643809";
	private static final String IMEI_2 = "356938035643817";

	private static ListView list(MainActivity main) {
		return (ListView) screen(main).findViewById(R.id.main_list);
	}

	/**
	 * Row numbers show the position plus one and a dot, so row 1 reads "2.".
	 */
	private static String rowNumber(MainActivity main, int row) {
		return text(list(main).getChildAt(row), R.id.main_text_number);
	}

	@Test
	public void scannedCodesComeBackOnceEachIntoTheList() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 0);
		click(screen(main), R.id.main_image_scan);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ContinuousCaptureActivity.class.getName(), request.intent.getComponent().getClassName());

		ActivityController<ContinuousCaptureActivity> controller = Robolectric.buildActivity(ContinuousCaptureActivity.class, request.intent).setup();
		ContinuousCaptureActivity capture = controller.get();
		// IMEI_1 is scanned twice but kept once. The result text and the returned list hold two
		// codes in scan order.
		for (String code : new String[] { IMEI_1, IMEI_2, IMEI_1 }) {
			capture.callback.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null));
		}
		assertEquals(IMEI_1 + "\n" + IMEI_2, text(capture.getWindow().getDecorView(), R.id.capture_text_result));
		click(capture.getWindow().getDecorView(), R.id.capture_button_done);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals(Arrays.asList(IMEI_1, IMEI_2), result.getStringArrayListExtra("result"));

		// The two activities were built separately, so the scanner's result is passed to
		// MainActivity directly. The list then has one row per kept code.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals(2, list(main).getCount());
		assertEquals(IMEI_2, text(list(main).getChildAt(1), R.id.main_text_imei));
	}

	@Test
	public void claimGoesThroughTheFormToAPurchase() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 0);
		manualImei(main, IMEI_1);
		manualImei(main, IMEI_2);
		assertEquals("2.", rowNumber(main, 1));
		// Each row's spinner has three entries with "A7000" at position 1. A new row starts on
		// position 0, which listRules shows submit rejects as no model chosen.
		Spinner models = (Spinner) list(main).getChildAt(0).findViewById(R.id.main_spinner);
		assertEquals(3, models.getCount());
		assertEquals("A7000", models.getItemAtPosition(1));
		chooseModel(main, 0, 1);
		chooseModel(main, 1, 2);
		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		assertEquals(main.getString(R.string.confirm_submit), message(dialog(main, "dialog")));
		confirm(main);
		// Confirming the submit replaces the claim screen with FormFragment.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof FormFragment);

		View form = screen(main);
		// An empty form only raises the required toast. purchase then fills it and waits for
		// MainFragment, which returns with its list emptied.
		click(form, R.id.form_button_submit);
		assertEquals(main.getString(R.string.form_toast_required), toast());
		purchase(main);
		assertEquals(0, list(main).getCount());
	}

	@Test
	public void modelsThatComeLaterReachRowsAddedBefore() {
		MainActivity main = login(EMAIL, PASSWORD);
		// The uuid is swapped for an unknown one, so loading models fails with the server error
		// toast. A row is then added while no models are loaded.
		String uuid = app().getPrefs().getString("uuid", null);
		app().getPrefs().edit().putString("uuid", "unknown").commit();
		open(main, 0);
		assertEquals(main.getString(R.string.toast_general_server_error), toast());
		manualImei(main, IMEI_1);
		// With the real uuid back, leaving for the about screen and returning runs a request
		// again, since the progress dialog is awaited. After the next row is added, the first
		// row's spinner also has the three entries.
		app().getPrefs().edit().putString("uuid", uuid).commit();
		open(main, 8);
		main.onBackPressed();
		waitFor(() -> !main.isProgressDialogShowing());
		manualImei(main, IMEI_2);
		assertEquals(3, ((Spinner) list(main).getChildAt(0).findViewById(R.id.main_spinner)).getCount());
	}

	@Test
	public void registrationUpdateComesBeforeTheForm() {
		// A newly registered account is asked for registration details on submit. The first values
		// give the update-registration toast, and the dialog comes back on the next submit. The
		// second set leads on to the form.
		MainActivity main = registerAccount("kedai@dealer.test", "D200");
		open(main, 0);
		manualImei(main, IMEI_1);
		chooseModel(main, 0, 1);
		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		assertEquals(main.getString(R.string.confirm_registration), message(dialog(main, "dialog")));
		confirm(main, "registration", "12345", "hqAddress", "Jalan 1");
		assertEquals(main.getString(R.string.main_toast_update_registration), toast());

		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		confirm(main, "registration", "654321-X", "hqAddress", "5 Jalan Tun Razak, 50400 Kuala Lumpur");
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof FormFragment);

		// Once the registration is updated, a later submit asks only the plain submit
		// confirmation.
		main.onBackPressed();
		idle();
		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		assertEquals(main.getString(R.string.confirm_submit), message(dialog(main, "dialog")));
	}

	@Test
	public void listRules() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 0);
		click(screen(main), R.id.main_button_submit);
		assertEquals(main.getString(R.string.main_toast_no_imei), toast());
		// An 11-digit input gives the length toast. The 15-digit IMEI is added, and the same IMEI
		// with a leading space counts as a duplicate, so the list stays at one row.
		manualImei(main, "35693803564");
		assertEquals(main.getString(R.string.main_toast_imei_length), toast());
		manualImei(main, IMEI_1);
		manualImei(main, " " + IMEI_1);
		assertEquals(main.getString(R.string.main_toast_duplicate_item), toast());
		assertEquals(1, list(main).getCount());

		click(screen(main), R.id.main_button_submit);
		assertEquals(main.getString(R.string.main_toast_choose_model), toast());
		assertNull(dialog(main, "dialog"));

		// An app older than the backend's minimum version is asked to update.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
		// With version code 0 the submit shows the app-update dialog. The code is set back to 1
		// afterwards so later submits go through.
		chooseModel(main, 0, 1);
		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		assertEquals(main.getString(R.string.confirm_app_update), message(dialog(main, "dialog")));
		dialog(main, "dialog").dismiss();
		idle();
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 1;

		// Clear asks for confirmation and then empties the list.
		click(screen(main), R.id.main_button_clear);
		confirm(main);
		assertEquals(0, list(main).getCount());

		// Back from the form keeps the rows, and the next row is numbered after them.
		manualImei(main, IMEI_1);
		manualImei(main, IMEI_2);
		chooseModel(main, 0, 1);
		chooseModel(main, 1, 1);
		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		confirm(main);
		// Backing out of the form keeps both rows, so the third IMEI is numbered "3.".
		main.onBackPressed();
		idle();
		manualImei(main, "356938035643825");
		assertEquals(3, list(main).getCount());
		assertEquals("3.", rowNumber(main, 2));
	}

	@Test
	public void imeisClaimedBeforeAreListedAndTheClaimGoesOn() {
		MainActivity main = login(EMAIL, PASSWORD);
		// IMEI_1 and IMEI_2 are stocked in and IMEI_1 is claimed through to the purchase. A second
		// claim of IMEI_1 then shows a notice listing it after a newline, and confirming still
		// opens the form.
		stockIn(main, IMEI_1, IMEI_2);
		main.onBackPressed();
		idle();
		claim(main, IMEI_1);
		main.onBackPressed();
		idle();

		open(main, 0);
		manualImei(main, IMEI_1);
		chooseModel(main, 0, 1);
		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		assertEquals(main.getString(R.string.confirm_duplicated_imei, "\n" + IMEI_1), message(dialog(main, "dialog")));
		confirm(main);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof FormFragment);
	}
}
