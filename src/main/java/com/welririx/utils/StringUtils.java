/*
 * Text helpers built around one date pattern, plus blank tests and a tag stripper. Each call makes
 * its own SimpleDateFormat, since a shared one is not thread-safe.
 */
package com.welririx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * True for null, "" and text of spaces only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Milliseconds since 1970, as text, to "yyyy-MM-dd HH:mm" in the device's time zone.
	 */
	public static String millisTodate(String millis) {
		return millisTodate(millis, TimeZone.getDefault().getID());
	}

	/**
	 * Milliseconds since 1970, as text, to "yyyy-MM-dd HH:mm" in the given time zone.
	 */
	public static String millisTodate(String millis, String timeZoneId) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		// An unknown zone id falls back to GMT, as TimeZone.getTimeZone does.
		sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		// Throws for non-numeric text. A seconds value such as "1400000000" lands in January 1970.
		return sdf.format(new Date(Long.parseLong(millis.trim())));
	}

	/**
	 * A date such as "2014-3-5 9:05" written in full as "2014-03-05 09:05"; text that is no such
	 * date comes back unchanged.
	 */
	public static String getYMDDateString(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {
			// Lenient parsing accepts one-digit parts, and any text after the minutes is ignored.
			return sdf.format(sdf.parse(date.trim()));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * HTML to plain text: line breaks become new lines and the other tags are dropped.
	 */
	public static String formatHtmlString(String html) {
		if (html == null) {
			return "";
		}
		// Only <br> forms become new lines. A <p> is dropped without a break, and entities such as
		// &amp; stay as written.
		return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
	}
}
