/*
 * Builds a signed login cookie for the stored account and keeps a process-wide cookie cache.
 * getStringCookie and getCookieMopStatus both read the account through SpUtils.getUserAccount and
 * pass the user id and name to getLogonCookieValue. They wrap the result in a root-path cookie;
 * the first renders it as a header-style string, the second returns the cookie object.
 * getLogonCookieValue timestamps and hashes the fields, and byte2hex turns the digest into hex.
 */
package com.welririx.utils;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieUtil {

	/**
	 * Shared by every caller in the process; a second cacheCookie with the same key replaces the
	 * earlier cookie.
	 */
	private static Map<String, Cookie> cookies = new HashMap<String, Cookie>();

	public static void cacheCookie(String key, Cookie cookie) {
		cookies.put(key, cookie);
	}

	public static Map<String, Cookie> getCookies() {
		// Returns the map itself, so any change the caller makes shows in the cache.
		return cookies;
	}

	public static String getStringCookie(Context context) {

		String[] info = SpUtils.getUserAccount(context);

		String strCookie = null;
		// An empty stored user id means no account, and the method then returns null.
		if (!"".equals(info[0])) {
			BasicClientCookie cookieMopStatus;
			String mop_logon = "";
			try {
				// The stored name is passed as both the user name and the mail field. A
				// non-numeric id is caught here and leaves mop_logon empty, so a cookie with an
				// empty value is still built.
				mop_logon = CookieUtil.getLogonCookieValue(Integer
						.valueOf(info[0]), info[1], info[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cookieMopStatus = new BasicClientCookie("mop_logon", mop_logon);
			cookieMopStatus.setPath("/");
			cookieMopStatus.setDomain("forum.example");
			strCookie = "" + cookieMopStatus.getName() + "="
					+ cookieMopStatus.getValue() + "; path="
					+ cookieMopStatus.getPath() + "; domain="
					+ cookieMopStatus.getDomain() + "\r\n";
			Log.i("CookieUtil", "strCookie created");
		}

		return strCookie;

	}

	public static BasicClientCookie getCookieMopStatus(Context context) {
		String[] info = SpUtils.getUserAccount(context);
		BasicClientCookie cookieMopStatus = null;
		// Same steps as getStringCookie, but returns the cookie object, or null when no user id is
		// stored.
		if (!"".equals(info[0])) {
			String mop_logon = "";
			try {
				mop_logon = CookieUtil.getLogonCookieValue(Integer
						.valueOf(info[0]), info[1], info[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cookieMopStatus = new BasicClientCookie("mop_logon", mop_logon);
			cookieMopStatus.setPath("/");
			cookieMopStatus.setDomain("forum.example");
		}

		return cookieMopStatus;
	}

	public static String getLogonCookieValue(int id, String userName,
			String mopMail) {

		// The timestamp is taken to the second in the default time zone, so calls made in
		// different seconds give different values.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(new Date());

		StringBuffer buffer = new StringBuffer();

		buffer
				.append(id).append("|")
				.append(userName).append("|")
				.append(mopMail).append("|")
				.append(time).append("|");

		// result keeps only the unhashed prefix, for example "7|bob|bob|<time>|" for id 7 and name
		// "bob". The fixed suffix appended next goes into the hash but not into the returned text,
		// which ends in 32 hex digits.
		String result = buffer.toString();

		buffer.append("SALT_PLACEHOLDER");

		MessageDigest md5;
		String ret = "";

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("no md5 support");
		}

		byte[] bs;

		try {
			md5.update(buffer.toString().getBytes("GBK"));

			bs = md5.digest();

			ret = result + byte2hex(bs);

			// URL-encode the cookie value
			ret = URLEncoder.encode(ret, "GBK");

		} catch (Exception e) {
		}
		// Any exception is swallowed: ret stays "" if the failure comes before the digest, or
		// holds the unencoded value if only the URL encoding fails.
		return ret;

	}

	public static String byte2hex(byte[] hash) {
		StringBuffer buf = new StringBuffer(hash.length * 2);
		for (int i = 0; i < hash.length; i++) {
			// Each byte becomes two digits: 0x0A masks to 10, giving "0" then "a", uppercased to
			// "0A"; byte -1 masks to 255 and gives "FF". The output is always twice the input
			// length.
			if ((hash[i] & 0xff) < 0x10)
				buf.append("0");
			buf.append(Long.toString(hash[i] & 0xff, 16));
		}
		return buf.toString().toUpperCase();
	}

}
