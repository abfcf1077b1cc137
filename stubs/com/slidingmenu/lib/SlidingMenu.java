package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a frame holding the content and,
 * at its left, the menu ("behind") view, shown by showMenu and hidden by showContent.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private View content;
	private View menu;
	private int behindWidth = LayoutParams.WRAP_CONTENT;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		view.setVisibility(View.GONE);
		addView(view, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (menu != null) {
			menu.getLayoutParams().width = width;
			menu.requestLayout();
		}
	}

	public void showMenu() {
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
	}

	private void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	private boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only the menu's visibility flips here, whereas the real SlidingMenu slides the content aside
	 * to show the menu.
	 */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Mode, touch mode, shadow width and fade degree are all ignored here, whereas the real
	 * library applies each of them.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidth(int width) {
	}

	public void setFadeDegree(float degree) {
	}
}
