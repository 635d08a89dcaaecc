/*
 * Robolectric tests of the device information, service centre and image screens. Each test starts
 * from a logged-in MainActivity and reads the views of the fragment on screen. The device and
 * service tests also switch to a second fragment for the same screen and check how it shows the
 * same backend data.
 */
package com.seltevan.lenovoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class DeviceServiceTest extends ScreenTestBase {

	@Test
	public void deviceInfoListsActiveDevicesAndTheirDetails() {
		MainActivity main = login(EMAIL, PASSWORD);
		// Menu position 4 opens the device list, which shows the two devices the backend returns.
		open(main, 4);
		ListView devices = (ListView) screen(main).findViewById(R.id.device_info_listview);
		assertEquals(2, devices.getCount());
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		// The detail screen counts as loaded only once the detail fragment fills the container and
		// the progress dialog has closed, which means its request has been answered.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof DeviceInfoDetailFragment2
				&& !main.isProgressDialogShowing());
		View detail = screen(main);
		assertEquals("Lenovo A7000", text(detail, R.id.device_info_detail_text_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.device_info_detail_text_description).getVisibility());
		LinearLayout blocks = (LinearLayout) detail.findViewById(R.id.linearLayout);
		// Five blocks are expected. The fourth holds two hardware rows, the second of which reads
		// the rear camera text, and the fifth holds one row.
		assertEquals(5, blocks.getChildCount());
		ViewGroup hardware = (ViewGroup) blocks.getChildAt(3).findViewById(R.id.linearLayout2);
		assertEquals(2, hardware.getChildCount());
		assertEquals("8 MP rear camera", ((TextView) hardware.getChildAt(1)).getText().toString());
		assertEquals(1, ((ViewGroup) blocks.getChildAt(4).findViewById(R.id.linearLayout2)).getChildCount());

		// Going back reloads the list, so the test waits for the request and a count of 2, then
		// idles so that the rows exist before the next tap.
		main.onBackPressed();
		waitFor(() -> !main.isProgressDialogShowing() && ((ListView) screen(main).findViewById(R.id.device_info_listview)).getCount() == 2);
		idle();
		// The ListView is looked up again because going back built a new view.
		devices = (ListView) screen(main).findViewById(R.id.device_info_listview);
		devices.performItemClick(devices.getChildAt(1), 1, 1);
		waitFor(() -> !main.isProgressDialogShowing());
		// For the second device the description view is GONE, where for the first it was VISIBLE.
		assertEquals(View.GONE, screen(main).findViewById(R.id.device_info_detail_text_description).getVisibility());

		// DeviceInfoFragment is the other list screen, and a tap on its first row shows the
		// description text itself.
		main.changeFragment(new DeviceInfoFragment(), false);
		waitFor(() -> !main.isProgressDialogShowing());
		idle();
		devices = (ListView) screen(main).findViewById(R.id.device_info_listview);
		assertEquals(2, devices.getCount());
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		idle();
		assertEquals("5.5 inch, dual SIM, 4G.", text(screen(main), R.id.device_info_detail_text_description));
	}

	@Test
	public void serviceCentresByState() {
		MainActivity main = login(EMAIL, PASSWORD);
		open(main, 5);
		LinearLayout states = (LinearLayout) screen(main).findViewById(R.id.linearLayout);
		// Three child rows are expected: the second is headed Perak in lenovo_orange, and the
		// third lists two entries under Johor, the second giving the phone number.
		assertEquals(3, states.getChildCount());
		TextView perak = (TextView) states.getChildAt(1).findViewById(R.id.textView);
		assertEquals("Perak", perak.getText().toString());
		assertEquals(main.getResources().getColor(R.color.lenovo_orange), perak.getCurrentTextColor());
		ViewGroup johor = (ViewGroup) states.getChildAt(2).findViewById(R.id.linearLayout2);
		assertEquals(2, johor.getChildCount());
		assertEquals("Tel: 07-4315555", ((TextView) ((ViewGroup) johor.getChildAt(1)).getChildAt(1)).getText().toString());
		// In this layout the list view is collapsed to height 0 and the state blocks fill their
		// parent; ServiceCenterFragment2 below reverses this.
		assertEquals(0, screen(main).findViewById(R.id.service_center_list).getHeight());
		assertEquals(states.getHeight(), ((View) states.getParent()).getHeight());
		click(screen(main), R.id.service_center_button);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		// ServiceCenterFragment2 filters by a state spinner instead, showing four spinner entries
		// and four centres, with the block layout collapsed to height 0.
		main.changeFragment(new ServiceCenterFragment2(), false);
		waitFor(() -> !main.isProgressDialogShowing());
		idle();
		Spinner state = (Spinner) screen(main).findViewById(R.id.service_center_spinner);
		ListView centres = (ListView) screen(main).findViewById(R.id.service_center_list);
		assertEquals(4, state.getCount());
		assertEquals(4, centres.getCount());
		assertEquals(0, ((View) screen(main).findViewById(R.id.linearLayout).getParent()).getHeight());
		// Choosing position 3 narrows the list to two centres, and position 0 restores all four;
		// the update is asynchronous, so each count is awaited with waitFor.
		state.setSelection(3);
		waitFor(() -> centres.getCount() == 2);
		state.setSelection(0);
		waitFor(() -> centres.getCount() == 4);
	}

	@Test
	public void imageViewShowsTheServedImage() {
		MainActivity main = login(EMAIL, PASSWORD);
		// appendEncodedPath adds the image path under rest_url without escaping it again, so the
		// URL points at the same backend as the other requests.
		String url = Uri.parse(main.getString(R.string.rest_url)).buildUpon().appendEncodedPath("images/a7000.png").toString();
		main.changeFragment(ImageFragment.newInstance(url), false);
		idle();
		ImageView image = (ImageView) screen(main).findViewById(R.id.image_full);
		// The image loads in the background, so the test waits for a drawable instead of reading
		// it at once.
		waitFor(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());

		// After a rotation the restored screen loads the same image again.
		ImageView restored = (ImageView) screen(recreate()).findViewById(R.id.image_full);
		waitFor(() -> restored.getDrawable() != null);
	}
}
