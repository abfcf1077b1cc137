package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bridge to the registry's PagerSlidingTabStrip under the package name this app imports.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
