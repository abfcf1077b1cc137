/*
 * A mutable bag of settings that callers fill through setters and that holds no logic of its own.
 * The Context and URL start null, and nothing here checks them.
 */
package com.welririx.model;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One request for NetUtil: the URL, its parameters, the files to upload and whether the login
 * cookie goes with it. A new object sends no cookie, no files and keeps the client's timeouts.
 */
public class RequestObject {
	private Context context;
	private String url;
	private Map<String, String> simpleParams;
	private List<String[]> extraParams;
	/**
	 * Starts as an empty list, not null, so a caller may add files to getFileLists() directly.
	 */
	private List<File> fileLists = new ArrayList<File>();
	private boolean withCookie = false;
	/**
	 * Both cookie flags start false; setting one does not set the other.
	 */
	private boolean updateCookie = false;
	/**
	 * 0 with no setter, so getTimeout always returns 0.
	 */
	private int timeout = 0;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getSimpleParams() {
		return simpleParams;
	}

	public void setSimpleParams(Map<String, String> simpleParams) {
		this.simpleParams = simpleParams;
	}

	public List<String[]> getExtraParams() {
		return extraParams;
	}

	public List<File> getFileLists() {
		return fileLists;
	}

	/**
	 * Replaces the list outright, and a null here replaces the empty default.
	 */
	public void setFileLists(List<File> fileLists) {
		this.fileLists = fileLists;
	}

	public boolean isWithCookie() {
		return withCookie;
	}

	public void setWithCookie(boolean withCookie) {
		this.withCookie = withCookie;
	}

	public boolean isUpdateCookie() {
		return updateCookie;
	}

	public void setUpdateCookie(boolean updateCookie) {
		this.updateCookie = updateCookie;
	}

	public int getTimeout() {
		return timeout;
	}
}
