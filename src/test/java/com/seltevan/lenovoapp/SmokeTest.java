package com.seltevan.lenovoapp;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.login_text_header));
		assertNotNull(((TextView) a.findViewById(R.id.login_text_header)).getTypeface());
	}
}
