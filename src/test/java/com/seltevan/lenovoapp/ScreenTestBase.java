package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseReset;
import com.seltevan.backend.Backend;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the screens against the backend stand-in, which each test starts on the port of rest_url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class ScreenTestBase {

	static final String EMAIL = "staff@dealer.test";
	static final String PASSWORD = "secret1";

	Backend backend;

	@Before
	public void startBackend() throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.rest_url)).getPort();
		backend = Backend.start(port, new File("stubs/backend"));
	}

	@After
	public void stopBackend() {
		backend.stop();
		ParseReset.reset();
	}

	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, moving its clock along, until the condition holds, while the requests
	 * are answered.
	 */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The controller of the activity that follow brought up last. */
	static ActivityController<? extends android.app.Activity> followed;

	/** The started activity of the given class, built from its intent and brought up. */
	static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		followed = controller;
		return controller.get();
	}

	/** Recreates the activity that follow brought up last, as a rotation does, and returns the new one. */
	@SuppressWarnings("unchecked")
	static <T extends android.app.Activity> T recreate() {
		T activity = (T) followed.recreate().get();
		idle();
		return activity;
	}

	static RegisterActivity register() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		waitFor(() -> ((Spinner) register.findViewById(R.id.register_field_bank)).getCount() > 0);
		return register;
	}

	static void fillRegistration(View root, String email, String dealerCode) {
		type(root, R.id.register_field_name, "Ravi Kumar");
		type(root, R.id.register_field_ic_number, "900101145555");
		type(root, R.id.register_field_email, email);
		type(root, R.id.register_field_mobile_number, "0198765432");
		type(root, R.id.register_field_bank_account, "5140123456");
		type(root, R.id.register_field_dealer_code, dealerCode);
	}

	/** Registers through the register screen and returns the MainActivity it opens. */
	static MainActivity registerAccount(String email, String dealerCode) {
		RegisterActivity register = register();
		View root = register.getWindow().getDecorView();
		fillRegistration(root, email, dealerCode);
		((Spinner) root.findViewById(R.id.register_field_bank)).setSelection(1);
		idle();
		click(root, R.id.register_button_submit);
		waitFor(register::isFinishing);
		return follow(register, MainActivity.class);
	}

	/** The view of the screen in the main container. */
	static View screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
	}

	static void manualImei(MainActivity main, String imei) {
		click(screen(main), R.id.main_button_manual_input);
		confirm(main, "ManualInput", imei);
	}

	/** Chooses the model at the given spinner position in a row of the sales claim list. */
	static void chooseModel(MainActivity main, int row, int position) {
		ListView list = (ListView) screen(main).findViewById(R.id.main_list);
		((Spinner) list.getChildAt(row).findViewById(R.id.main_spinner)).setSelection(position);
		idle();
	}

	/** Fills in the purchase form for a male customer and confirms it. */
	static void purchase(MainActivity main) {
		View form = screen(main);
		type(form, R.id.form_field_name, "Tan Wei Ming");
		type(form, R.id.form_field_phone_number, "0171234567");
		click(form, R.id.form_button_male);
		click(form, R.id.form_button_submit);
		confirm(main);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MainFragment);
		idle();
	}

	/** Stocks in one device through the stock-in screen under the first model. */
	static void stockIn(MainActivity main, String imei1, String imei2) {
		open(main, 1);
		click(screen(main), R.id.main_button_manual_input);
		confirm(main, "ManualInput1", imei1, "ManualInput2", imei2);
		((Spinner) screen(main).findViewById(R.id.stock_in_spinner_model)).setSelection(1);
		idle();
		click(screen(main), R.id.main_button_submit);
		confirm(main);
		waitFor(() -> main.getString(R.string.stock_in_toast_imei_submitted).equals(toast()));
	}

	/** Claims the IMEIs through the sales claim screen, each with the first model, up to the purchase. */
	static void claim(MainActivity main, String... imeis) {
		open(main, 0);
		for (int i = 0; i < imeis.length; i++) {
			manualImei(main, imeis[i]);
			chooseModel(main, i, 1);
		}
		click(screen(main), R.id.main_button_submit);
		waitFor(() -> dialog(main, "dialog") != null);
		confirm(main);
		idle();
		purchase(main);
	}

	/** Logs in through the login screen and returns the MainActivity it opens. */
	static MainActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		type(root, R.id.login_field_username, email);
		type(root, R.id.login_field_password, password);
		click(root, R.id.login_button_submit);
		waitFor(() -> login.isFinishing() || dialog(login, "dialogError") != null);
		MainActivity main = follow(login, MainActivity.class);
		idle();
		return main;
	}

	/** Chooses a menu entry in the sliding menu and returns the screen it opens. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T open(MainActivity main, int position) {
		ListView menu = (ListView) main.menuFragment.getView();
		menu.performItemClick(null, position, position);
		idle();
		Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		waitFor(() -> !main.isProgressDialogShowing());
		idle();
		return (T) screen;
	}

	static AlertDialog dialog(FragmentActivity activity, String tag) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		Dialog dialog = fragment == null ? null : fragment.getDialog();
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Types into the confirm dialog's fields (by their extra names) and presses OK. */
	static void confirm(FragmentActivity activity, String... fields) {
		AlertDialog dialog = dialog(activity, "dialog");
		assertNotNull("no confirm dialog", dialog);
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) dialog.getWindow().getDecorView().findViewWithTag(fields[i])).setText(fields[i + 1]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
