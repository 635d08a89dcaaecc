/*
 * Tests the profile screen at menu entry 7. A confirmed password change becomes the password that
 * login accepts. A profile update is stored in preferences, shown again on reopening, and returned
 * by the next login. Password and email inputs that fail the local checks give a toast and open no
 * confirm dialog. changePassword fills the current, new and confirmation fields and presses the
 * change button.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ProfileTest extends ScreenTestBase {

	private static void changePassword(MainActivity main, String current, String password, String confirm) {
		View screen = screen(main);
		type(screen, R.id.profile_field_current_password, current);
		type(screen, R.id.profile_field_new_password, password);
		type(screen, R.id.profile_field_confirm_new_password, confirm);
		click(screen, R.id.profile_button_change_password);
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginTakes() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 7);
		changePassword(main, PASSWORD, "newpass1", "newpass1");
		assertEquals(main.getString(R.string.confirm_change_password), message(dialog(main, "dialog")));
		confirm(main);
		// The success toast comes only after the reply, so the test waits for it before checking
		// the cleared field.
		waitFor(() -> main.getString(R.string.profile_toast_change_password_success).equals(toast()));
		assertEquals("", text(screen(main), R.id.profile_field_current_password));

		// Clearing preferences drops the stored login, so the next login must go to the backend
		// with the new password.
		app().getPrefs().edit().clear().commit();
		login(EMAIL, "newpass1");
		assertEquals(EMAIL, app().getPrefs().getString("email", null));
	}

	@Test
	public void updatedProfileIsStoredShownAgainAndReturnedAtLogin() {
		MainActivity first = login(EMAIL, PASSWORD);
		open(first, 7);
		// The birthday field opens a date picker. Recreating the activity then checks that the
		// picker, a "datePicker" dialog fragment, comes back and still writes to the new screen.
		click(screen(first), R.id.profile_field_birthday);
		// The date picker comes back after a rotation and still fills in the birthday.
		MainActivity main = recreate();
		View screen = screen(main);
		assertEquals("Aisyah Rahman", text(screen, R.id.profile_field_name));
		// Before any change the field shows the stored birthday in dd-MM-yyyy form.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(631152000000L)), text(screen, R.id.profile_field_birthday));

		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		// DatePicker months count from 0, so month 2 is March. The field is filled as
		// day-month-year without padding, giving "5-3-1991".
		picker.updateDate(1991, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("5-3-1991", text(screen, R.id.profile_field_birthday));
		type(screen, R.id.profile_field_name, "Aisyah Binti Rahman");
		type(screen, R.id.profile_field_email, "aisyah@dealer.test");
		type(screen, R.id.profile_field_phone_number, "0112223333");
		click(screen, R.id.profile_button_male);
		click(screen, R.id.profile_button_update_profile);
		confirm(main);
		waitFor(() -> main.getString(R.string.profile_toast_update_profile_success).equals(toast()));
		// The male button stores gender as "M".
		assertEquals("M", app().getPrefs().getString("gender", null));

		main.onBackPressed();
		idle();
		open(main, 7);
		assertEquals("Aisyah Binti Rahman", text(screen(main), R.id.profile_field_name));
		// On reopening, the birthday is shown padded as "05-03-1991", unlike the unpadded text the
		// picker wrote.
		assertEquals("05-03-1991", text(screen(main), R.id.profile_field_birthday));

		app().getPrefs().edit().clear().commit();
		// Logging in with the updated email returns the updated name, phone number and gender into
		// preferences.
		login("aisyah@dealer.test", PASSWORD);
		assertEquals("Aisyah Binti Rahman", app().getPrefs().getString("name", null));
		assertEquals("0112223333", app().getPrefs().getString("phoneNumber", null));
		assertEquals("M", app().getPrefs().getString("gender", null));
	}

	@Test
	public void validationRules() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 7);
		View screen = screen(main);
		// Each row holds the current, new and confirmation passwords, paired by index with the
		// expected toast: empty new password, too short ("abc"), and a mismatched confirmation.
		String[][] passwords = { { PASSWORD, "", "" }, { PASSWORD, "abc", "abc" }, { PASSWORD, "newpass1", "newpass2" } };
		int[] toasts = { R.string.profile_toast_change_password_field_empty, R.string.profile_toast_change_password_length,
				R.string.profile_toast_change_password_mismatch };
		for (int i = 0; i < passwords.length; i++) {
			changePassword(main, passwords[i][0], passwords[i][1], passwords[i][2]);
			assertEquals(main.getString(toasts[i]), toast());
			assertNull(dialog(main, "dialog"));
		}
		// A wrong current password passes the local checks and reaches confirmation. Only the
		// reply brings the invalid-password toast.
		changePassword(main, "wrongpass", "newpass1", "newpass1");
		confirm(main);
		waitFor(() -> main.getString(R.string.profile_toast_change_password_invalid_password).equals(toast()));

		// An empty address and one without an at sign both give the invalid-email toast and open
		// no dialog.
		for (String email : new String[] { "", "aisyah at dealer" }) {
			type(screen, R.id.profile_field_email, email);
			click(screen, R.id.profile_button_update_profile);
			assertEquals(main.getString(R.string.profile_toast_invalid_email_address), toast());
			assertNull(dialog(main, "dialog"));
		}
	}
}
