/*
 * Stand-in for the SlidingMenu library, which no package registry serves: the content view and
 * the menu behind it share the window, and one of the two is shown at a time.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private View content;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content, 0);
		showContent();
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(menu);
		showContent();
	}

	public void showContent() {
		show(false);
	}

	public void toggle() {
		show(menu != null && menu.getVisibility() != VISIBLE);
	}

	private void show(boolean showMenu) {
		if (content != null) {
			content.setVisibility(showMenu ? GONE : VISIBLE);
		}
		if (menu != null) {
			menu.setVisibility(showMenu ? VISIBLE : GONE);
		}
	}
}
