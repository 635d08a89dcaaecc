/*
 * Tests navigation in MainActivity. Menu positions 0 to 8 open their screens, back returns to
 * "mainFragment", the home item toggles the menu frame, and back on the home screen moves the task
 * to the back. Received news pushes raise the "newsFeed" count shown on the News entry, and this
 * still works after a recreate. Screens left before their request is answered must not break the
 * way back. An opened news push routes through LoginActivity to NewsFragment just once.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends ScreenTestBase {

	/**
	 * Position 3 is the News entry, whose label gains the unread count in parentheses. Both the
	 * sliding menu and the main menu list are read at the same position.
	 */
	private static String newsEntry(Fragment menu) {
		return (String) ((ListView) menu.getView()).getItemAtPosition(3);
	}

	@Test
	public void menuOpensEachScreenAndBackReturnsHome() {
		MainActivity main = login(EMAIL, PASSWORD);
		// Right after login an alert dialog is expected to be showing while MainActivity keeps
		// running.
		AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(playServices);
		assertTrue(playServices.isShowing());
		assertFalse(main.isFinishing());

		View menuFrame = main.findViewById(R.id.menu_frame);
		assertEquals(View.VISIBLE, menuFrame.getVisibility());
		// The array index is the menu position: open(main, i) clicks entry i, so entry 4 must give
		// DeviceInfoFragment2 and entry 5 ServiceCenterFragment.
		Class<?>[] screens = { MainFragment.class, StockInFragment.class, SalesHistoryFragment.class,
				NewsFragment.class, DeviceInfoFragment2.class, ServiceCenterFragment.class, FeedbackFragment.class,
				ProfileFragment.class, AboutFragment.class };
		for (int i = 0; i < screens.length; i++) {
			Fragment screen = open(main, i);
			assertTrue(screens[i].getName(), screens[i].isInstance(screen));
			// Opening a screen hides the menu frame. Back must then bring "mainFragment" into view
			// again for every entry.
			assertEquals(View.GONE, menuFrame.getVisibility());
			main.onBackPressed();
			idle();
			assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainFragment").isVisible());
		}

		// Two presses of the home item toggle the frame: the first shows it, the second hides it.
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, "home"));
		assertEquals(View.VISIBLE, menuFrame.getVisibility());
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, "home"));
		assertEquals(View.GONE, menuFrame.getVisibility());

		// With the main fragment in front, back moves the task to the back.
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void receivedNewsPushRaisesTheNewsCount() {
		MainActivity main = login(EMAIL, PASSWORD);
		assertEquals("News", newsEntry(main.menuFragment));
		// A receive broadcast with a JSON payload of type "news". setPackage limits it to the
		// app's own receivers.
		Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(main.getPackageName())
				.putExtra("com.parse.Data", "{\"type\":\"news\"}");
		main.sendBroadcast(push);
		idle();
		// Each received news push adds one to "newsFeed" in preferences, and both menu lists
		// relabel News with that count.
		assertEquals(1, app().getPrefs().getInt("newsFeed", 0));
		assertEquals("News (1)", newsEntry(main.menuFragment));
		assertEquals("News (1)", newsEntry(main.menuFragmentMain));

		// After a rotation the new activity still counts the pushes.
		MainActivity rotated = recreate();
		// The stored count goes on from 1 to 2 instead of starting again, and the recreated
		// activity's two menus show it.
		rotated.sendBroadcast(push);
		idle();
		assertEquals(2, app().getPrefs().getInt("newsFeed", 0));
		assertEquals("News (2)", newsEntry(rotated.menuFragment));
		assertEquals("News (2)", newsEntry(rotated.menuFragmentMain));
	}

	/** Leaves the screen that is being opened before its request is answered, then lets the reply in. */
	private static void leaveBeforeTheReply(MainActivity main) {
		// Pending transactions run first, so the back press pops the screen just opened instead of
		// arriving before it is committed.
		main.getSupportFragmentManager().executePendingTransactions();
		main.onBackPressed();
		// The progress dialog going away marks the end of the request. idle then runs whatever the
		// reply posted, after the screen was left.
		waitFor(() -> !main.isProgressDialogShowing());
		idle();
	}

	@Test
	public void screensLeftBeforeTheirReplyStayUp() {
		MainActivity main = login(EMAIL, PASSWORD);
		ListView menu = (ListView) main.menuFragment.getView();
		// Covers all nine menu entries, 0 to 8, each left right after its click.
		for (int i = 0; i < 9; i++) {
			menu.performItemClick(null, i, i);
			leaveBeforeTheReply(main);
		}
		// These two screens are not reached through the menu, so they are shown directly with
		// changeFragment.
		for (Fragment screen : new Fragment[] { new DeviceInfoFragment(), new ServiceCenterFragment2() }) {
			main.changeFragment(screen, false);
			leaveBeforeTheReply(main);
		}
		open(main, 4);
		ListView devices = (ListView) screen(main).findViewById(R.id.device_info_listview);
		// Clicking the first device row starts another request, which is left in the same way.
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		leaveBeforeTheReply(main);
		main.onBackPressed();
		idle();

		// The claim submit is left too. After all of this the main fragment must still be visible.
		open(main, 0);
		manualImei(main, "356938035643809");
		chooseModel(main, 0, 1);
		screen(main).findViewById(R.id.main_button_submit).performClick();
		leaveBeforeTheReply(main);

		assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainFragment").isVisible());
	}

	@Test
	public void openedNewsPushShowsTheNewsOnce() {
		login(EMAIL, PASSWORD);
		// An opened push goes through the app's broadcast receiver. It is expected to start
		// LoginActivity with the push type in the "type" extra.
		Intent open = new Intent("com.parse.push.intent.OPEN").setPackage(app().getPackageName())
				.putExtra("com.parse.Data", "{\"type\":\"news\",\"alert\":\"New promotion\"}");
		app().sendBroadcast(open);
		idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("news", started.getStringExtra("type"));

		// The earlier login is still stored, so LoginActivity forwards to MainActivity.
		// MainActivity opens NewsFragment and drops "pushType" from preferences, so the news is
		// not shown again.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		MainActivity main = follow(login, MainActivity.class);
		waitFor(() -> !main.isProgressDialogShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof NewsFragment);
		assertEquals(null, app().getPrefs().getString("pushType", null));

		main.onBackPressed();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainFragment").isVisible());
	}
}
