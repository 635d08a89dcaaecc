/*
 * Robolectric tests of login, password reset and registration, driven through the real activities
 * against the test backend held in backend. The tests combine inherited helpers such as login,
 * register, click, type, dialog, toast and waitFor. Each one checks what the screen shows or what
 * has been stored in the shared preferences. Some tests stop the backend to reach the paths taken
 * when a request fails.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountsTest extends ScreenTestBase {

	@Test
	public void loginStoresTheAccountAndOpensHome() {
		// A successful login stores the account fields from the backend's answer in the
		// preferences and the dealer's push channel in the channels set.
		MainActivity main = login(EMAIL, PASSWORD);
		assertNotNull(main);
		assertNotNull(app().getPrefs().getString("uuid", null));
		assertEquals("Aisyah Rahman", app().getPrefs().getString("name", null));
		assertEquals("0123456789", app().getPrefs().getString("phoneNumber", null));
		assertEquals("F", app().getPrefs().getString("gender", null));
		// The birthday is stored as a long of epoch milliseconds, so it is compared as a number,
		// not as text.
		assertEquals(631152000000L, app().getPrefs().getLong("birthday", 0));
		assertTrue(app().getPrefs().getStringSet("channels", null).contains("dealer_D100"));
	}

	@Test
	public void loginErrors() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		click(root, R.id.login_button_submit);
		// The empty-fields warning is read right after the click, without waitFor, so it has to
		// appear synchronously.
		assertEquals(login.getString(R.string.dialog_fields_empty), message(dialog(login, "dialogWarning")));

		type(root, R.id.login_field_username, EMAIL);
		type(root, R.id.login_field_password, "wrong");
		click(root, R.id.login_button_submit);
		waitFor(() -> dialog(login, "dialogError") != null);
		// A wrong password shows the backend's own message. The dialog is then dismissed, because
		// otherwise the next waitFor would find this one and pass at once.
		assertEquals("Wrong email or password.", message(dialog(login, "dialogError")));
		dialog(login, "dialogError").dismiss();

		// With the backend stopped, the request fails, and the dialog falls back to the fixed
		// login-failed string instead of a server message.
		backend.stop();
		click(root, R.id.login_button_submit);
		waitFor(() -> dialog(login, "dialogError") != null);
		assertEquals(login.getString(R.string.dialog_login_failed), message(dialog(login, "dialogError")));
	}

	@Test
	public void resetPasswordAndTrainingGuide() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		// Answers pair by index with the toasts they must produce: a malformed address, an unknown
		// address, and the known account.
		String[] answers = { "not-an-address", "nobody@dealer.test", EMAIL };
		String[] toasts = { login.getString(R.string.login_toast_invalid_email_address),
				login.getString(R.string.login_toast_reset_password_not_found, "nobody@dealer.test"),
				login.getString(R.string.login_toast_reset_password, EMAIL) };
		for (int i = 0; i < answers.length; i++) {
			click(root, R.id.login_button_reset_password);
			AlertDialog dialog = dialog(login, "dialogResetPassword");
			findEditText(dialog.getWindow().getDecorView()).setText(answers[i]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The loop value is copied into a final local, because the lambda cannot capture the
			// changing index i.
			final String expected = toasts[i];
			waitFor(() -> expected.equals(toast()));
		}

		// The training guide opens as a VIEW intent of type text/html, read from the shadow's
		// record of started activities.
		click(root, R.id.login_text_guide);
		Intent guide = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, guide.getAction());
		assertEquals("text/html", guide.getType());
	}

	/**
	 * Depth-first search that returns the first EditText under a view, or null if there is none;
	 * it reaches the field that the reset-password dialog adds through setView.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void registerStoresTheAccountAndOpensHome() {
		MainActivity main = registerAccount("ravi@dealer.test", "D100");
		assertNotNull(main);
		assertNotNull(app().getPrefs().getString("uuid", null));
		assertEquals("ravi@dealer.test", app().getPrefs().getString("email", null));
		assertTrue(app().getPrefs().getStringSet("channels", null).contains("dealer_D100"));
	}

	@Test
	public void registerRules() {
		RegisterActivity register = register();
		View root = register.getWindow().getDecorView();
		Spinner bank = (Spinner) root.findViewById(R.id.register_field_bank);
		// The bank spinner starts with a select-one placeholder, followed by the banks, five items
		// in all.
		assertEquals(register.getString(R.string.register_select_one), bank.getItemAtPosition(0));
		assertEquals(5, bank.getCount());

		// Each later submit fills in one more field or corrects one value, so each toast checks
		// the next rule that the form enforces.
		click(root, R.id.register_button_submit);
		assertEquals(register.getString(R.string.register_toast_all_fields_required), toast());

		fillRegistration(root, EMAIL, "D100");
		click(root, R.id.register_button_submit);
		assertEquals(register.getString(R.string.register_toast_all_fields_required), toast());

		// Position 4 shows the other-bank field, and choosing position 1 hides it again. Spinner
		// selection callbacks are posted rather than run inside setSelection, so idle runs before
		// the visibility is read.
		bank.setSelection(4);
		idle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.register_field_other_bank).getVisibility());
		click(root, R.id.register_button_submit);
		assertEquals(register.getString(R.string.register_toast_other_bank), toast());

		// Picking a regular bank satisfies the bank rule, so the next submit reaches the numeric
		// IC number check.
		bank.setSelection(1);
		idle();
		assertEquals(View.GONE, root.findViewById(R.id.register_field_other_bank).getVisibility());
		type(root, R.id.register_field_ic_number, "90-01");
		click(root, R.id.register_button_submit);
		assertEquals(register.getString(R.string.register_toast_ic_number_numeric), toast());
		type(root, R.id.register_field_ic_number, "900101145555");
		type(root, R.id.register_field_email, "ravi at dealer");
		click(root, R.id.register_button_submit);
		assertEquals(register.getString(R.string.register_toast_email_invalid), toast());
		type(root, R.id.register_field_email, EMAIL);
		type(root, R.id.register_field_mobile_number, "019-876");
		click(root, R.id.register_button_submit);
		assertEquals(register.getString(R.string.register_toast_phone_number_numeric), toast());

		type(root, R.id.register_field_mobile_number, "0198765432");
		click(root, R.id.register_button_submit);
		// With every field valid the request reaches the backend, whose answer says that this
		// email is already registered.
		waitFor(() -> "This email is already registered.".equals(toast()));
	}

	@Test
	public void registerFallsBackToTheBundledBanks() {
		// With the backend down and the in-memory bank list emptied, the spinner has to use the
		// bank array bundled in resources, which gives two items here.
		backend.stop();
		app().getBankList().clear();
		RegisterActivity register = register();
		Spinner bank = (Spinner) register.findViewById(R.id.register_field_bank);
		assertEquals(2, bank.getCount());
		assertEquals(register.getResources().getStringArray(R.array.register_bank)[0], bank.getItemAtPosition(0));
	}
}
