/*
 * A compound view that inflates its own layout into itself and turns clicks on three parts into
 * calls on one listener. Views passed to initTitleBar are moved in, leaving any former parent. The
 * side slots are emptied first, so passing null clears a slot. The listener is optional, and
 * clicks are ignored until one is set.
 */
package com.welririx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welririx.activity.R;

/**
 * The title bar of every screen: a left view, the title, the city beside it and a right view.
 * initTitleBar may be called again; each call replaces what the last one set.
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {

	private FrameLayout leftLayout;
	private FrameLayout rightLayout;
	private TextView titleText;
	private TextView cityText;
	private OnTitlebarClickListener onTitlebarClickListener;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the layout's children inside this LinearLayout, so the lookups
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
		leftLayout = (FrameLayout) findViewById(R.id.layout_titlebar_left);
		rightLayout = (FrameLayout) findViewById(R.id.layout_titlebar_right);
		titleText = (TextView) findViewById(R.id.tv_titlebar_title);
		cityText = (TextView) findViewById(R.id.tv_titlebar_city);
		// The frames take the clicks, not the views put in them; a child that handles its own
		// clicks won't reach the listener.
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		cityText.setOnClickListener(this);
	}

	/**
	 * @param bgColor   the bar's colour
	 * @param left      the view at the left, or null
	 * @param title     the title
	 * @param midText   the city shown beside the title, or null for none
	 * @param textColor the colour of the title and the city
	 * @param right     the view at the right, or null
	 */
	public void initTitleBar(int bgColor, View left, String title, String midText,
			int textColor, View right) {
		setBackgroundColor(bgColor);
		setContent(leftLayout, left);
		setContent(rightLayout, right);
		titleText.setText(title);
		titleText.setTextColor(textColor);
		cityText.setText(midText);
		cityText.setTextColor(textColor);
		// An empty string still shows the city view; only null hides it.
		cityText.setVisibility(midText == null ? View.GONE : View.VISIBLE);
	}

	private void setContent(FrameLayout layout, View view) {
		layout.removeAllViews();
		if (view != null) {
			// A view can have only one parent, so addView would throw without this step. The cast
			// assumes that parent is a FrameLayout.
			if (view.getParent() != null) {
				((FrameLayout) view.getParent()).removeView(view);
			}
			layout.addView(view);
		}
	}

	public View getTitleBar() {
		return this;
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setOnTitlebarClickListener(OnTitlebarClickListener listener) {
		onTitlebarClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (onTitlebarClickListener == null) {
			return;
		}
		if (v == leftLayout) {
			onTitlebarClickListener.onLeftButtonClick();
		} else if (v == rightLayout) {
			onTitlebarClickListener.onRightButtonClick();
		} else {
			onTitlebarClickListener.onMidButtonClick();
		}
	}

	public interface OnTitlebarClickListener {
		void onLeftButtonClick();

		void onMidButtonClick();

		void onRightButtonClick();
	}
}
