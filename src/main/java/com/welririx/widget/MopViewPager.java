/*
 * Adds no behaviour to ViewPager. Only the layout constructor exists, so new MopViewPager(context)
 * does not compile.
 */
package com.welririx.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the picture view.
 */
public class MopViewPager extends ViewPager {

	public MopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
