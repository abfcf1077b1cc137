/*
 * Checks relative notice times from DateTimeUtils against the current clock, and StringUtils' date
 * and text helpers against fixed inputs and time zones.
 */
package com.welririx;

import static org.junit.Assert.*;

import com.welririx.utils.DateTimeUtils;
import com.welririx.utils.StringUtils;

import org.junit.Test;

import java.util.TimeZone;

public class DateTimeUtilsTest {

	/**
	 * Builds a Unix time in seconds that lies the given number of seconds in the past. The extra
	 * 10 seconds that callers add keep each value inside its range while the test runs.
	 */
	private static String ago(long seconds) {
		return DateTimeUtils.getStandardDate(String.valueOf(System.currentTimeMillis() / 1000 - seconds)).getValue();
	}

	@Test
	public void noticeTimesAreToldByRange() {
		assertEquals("刚刚", ago(30));
		assertEquals("5分钟前", ago(5 * 60 + 10));
		assertEquals("3小时前", ago(3 * 3600 + 10));
		assertEquals("2天前", ago(2 * 86400 + 10));
		long tenDays = System.currentTimeMillis() / 1000 - 10 * 86400;
		// At ten days the relative wording gives way to a full date. Appending "000" turns the
		// seconds into the milliseconds that millisTodate takes.
		assertEquals(StringUtils.millisTodate(tenDays + "000"), ago(10 * 86400));
	}

	@Test
	public void datesAreWrittenInFull() {
		assertEquals("1970-01-01 00:00", StringUtils.millisTodate("0", TimeZone.getTimeZone("GMT+0").getID()));
		assertEquals("1970-01-01 08:00", StringUtils.millisTodate("0", "GMT+8"));
		assertEquals("2030-05-01 09:05", StringUtils.getYMDDateString("2030-5-1 9:5"));
		assertEquals("不是日期", StringUtils.getYMDDateString("不是日期"));
		assertEquals("a\nb", StringUtils.formatHtmlString("<p>a<br/>b</p>"));
		assertTrue(StringUtils.isBlank(" "));
		assertFalse(StringUtils.isBlank("x"));
	}
}
