/*
 * Covers three menu screens: news at entry 3, feedback at entry 6 and about at entry 8. The news
 * test seeds an unread count of 2 and opens the list under a Chinese default locale. It checks
 * that opening resets the count, cards come newest first with locale-formatted dates, only a card
 * with a link shows it, and a card click loads a page in a WebView. Feedback goes from a
 * required-field toast, through a confirm dialog, to a thanks dialog with emptied fields. About
 * checks the version, the app list with its underlined store prompt, and the market-to-web
 * fallback.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class NewsFeedbackAboutTest extends ScreenTestBase {

	@Test
	public void newsShowsActiveItemsNewestFirstAndOpensTheLink() {
		MainActivity main = login(EMAIL, PASSWORD);
		app().getPrefs().edit().putInt("newsFeed", 2).commit();
		// Reloading the menu makes the seeded count of 2 show before the screen opens.
		main.reloadMenu();
		// The locale changes only around opening, so the card date is formatted in Chinese. The
		// finally block restores US even if open fails.
		Locale.setDefault(Locale.CHINESE);
		try {
			open(main, 3);
		} finally {
			Locale.setDefault(Locale.US);
		}
		// Opening the news screen sets "newsFeed" back to 0, and the menu label loses its count.
		assertEquals(0, app().getPrefs().getInt("newsFeed", -1));
		assertEquals("News", ((ListView) main.menuFragment.getView()).getItemAtPosition(3));

		RecyclerView cards = (RecyclerView) screen(main);
		assertEquals(2, cards.getAdapter().getItemCount());
		// Child 0 is the newest of the two active items. Its link view is visible, while the older
		// card hides it.
		View newest = cards.getChildAt(0);
		assertEquals("K3 Note 促销活动", text(newest, R.id.news_card_header));
		assertEquals("Updated on " + new SimpleDateFormat("dd MMM yyyy", Locale.CHINESE).format(new Date(1766000000000L)),
				text(newest, R.id.news_card_updated));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.news_card_link).getVisibility());
		View older = cards.getChildAt(1);
		assertEquals("New colours for the A7000", text(older, R.id.news_card_header));
		assertEquals(View.GONE, older.findViewById(R.id.news_card_link).getVisibility());

		// Clicking the newest card replaces the screen with a WebView loading the card's image
		// address.
		newest.performClick();
		idle();
		WebView page = (WebView) screen(main);
		assertEquals("http://localhost:8089/images/campaign.png", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsSentAndThanked() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 6);
		View screen = screen(main);
		// With both fields empty, submit only raises the required toast; with both filled it asks
		// for confirmation.
		click(screen, R.id.feedback_button_submit);
		assertEquals(main.getString(R.string.feedback_toast_required), toast());
		type(screen, R.id.feedback_field_subject, "Scanner");
		type(screen, R.id.feedback_field_message, "The scanner is slow in low light.");
		click(screen, R.id.feedback_button_submit);
		assertEquals(main.getString(R.string.confirm_feedback), message(dialog(main, "dialog")));
		confirm(main);
		// After confirming, the test waits until a dialog under the same "dialog" tag shows again,
		// this time with the thanks message.
		waitFor(() -> dialog(main, "dialog") != null);
		assertEquals(main.getString(R.string.confirm_feedback_thanks), message(dialog(main, "dialog")));
		assertEquals("", text(screen, R.id.feedback_field_subject));
		assertEquals("", text(screen, R.id.feedback_field_message));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheStore() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 8);
		View screen = screen(main);
		assertEquals("1.0", text(screen, R.id.about_version));
		ListView apps = (ListView) screen.findViewById(R.id.about_lenovo_list);
		assertEquals(2, apps.getCount());
		// The first app's description ends with the Play Store prompt, and the text carries
		// exactly one underline span.
		CharSequence linked = ((TextView) apps.getChildAt(0).findViewById(R.id.lenovo_app_description)).getText();
		assertTrue(linked.toString().endsWith(main.getString(R.string.about_open_in_play_store)));
		assertEquals(1, ((Spanned) linked).getSpans(0, linked.length(), UnderlineSpan.class).length);
		assertEquals("Product training for sales staff.", text(apps.getChildAt(1), R.id.lenovo_app_description));

		// Clicking the second app starts nothing. The first opens a market details intent for the
		// app's own package.
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.seltevan.lenovoapp", market.getDataString());

		// Where no store app takes the market link, the web store opens.
		shadowOf(app()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.seltevan.lenovoapp"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
	}
}
