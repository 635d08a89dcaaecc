/*
 * Checks launching twice with the launcher's intent for the package. With empty preferences,
 * LoginActivity stays up, its header has a non-default typeface, and the guide text is shown. Once
 * a "uuid" is stored, LoginActivity finishes at once and forwards to MainActivity, which holds
 * MenuListFragment in the menu frame and MenuListMainFragment under the "mainFragment" tag.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends ScreenTestBase {

	@Test
	public void launcherShowsLoginFormAndStoredLoginForwardsToHome() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		TextView header = (TextView) login.findViewById(R.id.login_text_header);
		assertNotNull(header.getTypeface());
		assertTrue(header.getTypeface() != Typeface.DEFAULT);
		assertEquals(login.getString(R.string.login_guide), text(login.getWindow().getDecorView(), R.id.login_text_guide));

		// Any stored uuid is enough to skip the form here. commit writes synchronously, so the
		// next LoginActivity already reads it.
		app().getPrefs().edit().putString("uuid", "stored").commit();
		// The same launch intent is built again; only the stored preference differs from the first
		// run.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(again.isFinishing());
		MainActivity main = follow(again, MainActivity.class);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuListFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainFragment") instanceof MenuListMainFragment);
	}
}
