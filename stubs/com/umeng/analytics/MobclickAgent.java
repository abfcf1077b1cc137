/*
 * Lists each call instead of sending it to Umeng's service.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service: it records the events it is told, in order.
 */
public class MobclickAgent {
	private static final List<String> events = new ArrayList<String>();

	public static List<String> getEvents() {
		return events;
	}

	public static void onResume(Context context) {
		events.add("resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		events.add("pause:" + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		events.add("pageStart:" + page);
	}

	public static void onPageEnd(String page) {
		events.add("pageEnd:" + page);
	}
}
