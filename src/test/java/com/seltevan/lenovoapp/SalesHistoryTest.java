/*
 * Tests the sales history screen at menu entry 2. Two IMEIs are stocked in, then one stocked and
 * one unstocked IMEI are claimed. The current month then shows two submissions, one match, a
 * one-model summary, and a row per sale, green for the stocked IMEI and yellow for the other.
 * Deleting a sale after confirmation lowers the total. Choosing the first year in the spinner
 * shows a month without sales and its notice.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SalesHistoryTest extends ScreenTestBase {

	private static final String IN_STOCK = "352099001761481";
	private static final String NOT_IN_STOCK = "352099001761499";

	private static StickyListHeadersListView sales(View screen) {
		return (StickyListHeadersListView) screen.findViewById(R.id.sales_history_list);
	}

	@Test
	public void salesOfThisMonthShowAndOneIsDeleted() {
		MainActivity main = login(EMAIL, PASSWORD);
		// Only IN_STOCK of the two claimed IMEIs was stocked in, which gives a match count of 1
		// against a total of 2.
		stockIn(main, IN_STOCK, "352099001761507");
		main.onBackPressed();
		claim(main, IN_STOCK, NOT_IN_STOCK);
		main.onBackPressed();
		idle();

		open(main, 2);
		View screen = screen(main);
		Calendar now = Calendar.getInstance();
		// The year spinner and the title default to the current year and month from Calendar.
		assertEquals(String.valueOf(now.get(Calendar.YEAR)),
				((Spinner) screen.findViewById(R.id.sales_history_spinner_year)).getSelectedItem());
		assertEquals(new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR),
				text(screen, R.id.sales_history_title));
		assertEquals(main.getString(R.string.sales_history_total, "2"), text(screen, R.id.sales_history_month_total));
		assertEquals(main.getString(R.string.sales_history_match, "1"), text(screen, R.id.sales_history_match));
		ListView summary = (ListView) screen.findViewById(R.id.sales_history_summary_list);
		assertEquals(1, summary.getCount());
		// The single summary row counts 2 submissions but a quantity of 1, in line with the one
		// match.
		assertEquals("Lenovo A7000", text(summary.getChildAt(0), R.id.sales_history_summary_row_model));
		assertEquals("2", text(summary.getChildAt(0), R.id.sales_history_summary_row_submission));
		assertEquals("1", text(summary.getChildAt(0), R.id.sales_history_summary_row_quantity));

		ListView rows = sales(screen).getWrappedList();
		assertEquals(2, rows.getCount());
		View first = rows.getChildAt(0);
		assertEquals(IN_STOCK, text(first, R.id.sales_history_row_imei));
		assertEquals(R.drawable.circle_green, shadowOf(((ImageView) first.findViewById(R.id.sales_history_image)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.circle_yellow, shadowOf(((ImageView) rows.getChildAt(1).findViewById(R.id.sales_history_image)).getDrawable()).getCreatedFromResId());

		// Clicking the second row asks to delete that IMEI's sale. After confirming, the test
		// waits until the total reads 1, then checks there is one row and the deleted toast.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		idle();
		assertEquals(main.getString(R.string.confirm_delete_sale, NOT_IN_STOCK), message(dialog(main, "dialog")));
		confirm(main);
		waitFor(() -> main.getString(R.string.sales_history_total, "1").equals(text(screen, R.id.sales_history_month_total)));
		assertEquals(1, sales(screen).getWrappedList().getCount());
		assertEquals(main.getString(R.string.sales_history_deleted), toast());
	}

	@Test
	public void monthWithoutSalesShowsTheNotice() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 2);
		View screen = screen(main);
		((Spinner) screen.findViewById(R.id.sales_history_spinner_year)).setSelection(0);
		idle();
		// Position 0 of the year spinner is expected to hold 2014, so the wait ends when the title
		// ends with that year.
		waitFor(() -> text(screen, R.id.sales_history_title).endsWith("2014"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sales_history_no_sale).getVisibility());
		assertTrue(sales(screen).getVisibility() != View.VISIBLE);
		assertEquals(main.getString(R.string.sales_history_total, "0"), text(screen, R.id.sales_history_month_total));
	}
}
