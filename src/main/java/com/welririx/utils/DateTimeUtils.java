/*
 * Turns a Unix timestamp given in seconds into a relative display label and parses date strings
 * into milliseconds. getStandardDate subtracts the timestamp from the current clock and picks the
 * first bucket the difference exceeds, returning the bucket type together with the text.
 * dateToMileSeconds parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone and returns the
 * epoch milliseconds as a string.
 */
package com.welririx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateTimeUtils {


    /**
     * Result holder for getStandardDate, which sets its package-visible fields directly.
     */
    public static class NoticeDateTime {
        NoticeDateType type;
        String value;

        public NoticeDateType getType() {
            return type;
        }

        public void setType(NoticeDateType type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum NoticeDateType {
        JUST_NOW, IN_ONEHOUR, IN_DAY, IN_WEEK, OUT_OF_WEEK
    }

    /**
     * Durations in milliseconds, matching the offset computed from System.currentTimeMillis.
     */
    static final long minute = 1000 * 60;
    static final long hour = minute * 60;
    static final long day = hour * 24;
    static final long week = day * 7;
    
    public static NoticeDateTime getStandardDate(String timeStr) {
    	NoticeDateTime result = new NoticeDateTime();
        StringBuffer sb = new StringBuffer();
        
        // timeStr holds seconds, so it is scaled by 1000; a non-numeric string throws
        // NumberFormatException, which is not caught.
        long time = Long.parseLong(timeStr);
        long offset = System.currentTimeMillis() - time * 1000;
        // All comparisons are strict, so an offset of exactly one week falls into IN_WEEK, and a
        // future timestamp (negative offset) ends up as JUST_NOW.
        if (offset > week) {
            result.type = NoticeDateType.OUT_OF_WEEK;
            sb.append(StringUtils.millisTodate(String.valueOf(time*1000)));
        } else if (offset > day) {
            result.type = NoticeDateType.IN_WEEK;
            // offset / day is long division and truncates before ceil runs: 36 hours gives 1, so
            // the label is "1天前".
            long finalDay = (long) Math.ceil(offset / day);
            sb.append(finalDay + "天前");
        } else if (offset > hour) {
            result.type = NoticeDateType.IN_DAY;
            long finalHour = (long) Math.ceil(offset / hour);
            sb.append(finalHour + "小时前");
        } else if (offset > minute) {
            result.type = NoticeDateType.IN_ONEHOUR;
            long finalMinute = (long) Math.ceil(offset / minute);
            sb.append(finalMinute + "分钟前");
        } else {
            result.type = NoticeDateType.JUST_NOW;
            sb.append("刚刚");
        }
        result.value = sb.toString();
        return result;
    }
    
    /**
     * 将日期时间字符串转换为毫秒
     */
    public static String dateToMileSeconds(String date) {
    	// Stays null when parsing fails; the ParseException is printed, not thrown.
    	String result = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sdf.setTimeZone(TimeZone.getDefault());

        try {
        	result = String.valueOf(sdf.parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

}
