/*
 * Holds the version record with a setter for each field, so it can be rebuilt from stored values
 * as well as parsed. MopUtils reads getVersioncode from the stored copy when a version is ignored.
 */
package com.welririx.model;

/**
 * The app's version record from the server. citylist_change "1" asks for the city list again.
 */
public class AppConfig {
	private String versionname;
	/**
	 * A number kept as text; parse it before comparing with MopUtils.getVersionCode.
	 */
	private String versioncode;
	private String url;
	private String log;
	private String citylist_change;

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getCitylist_change() {
		return citylist_change;
	}

	public void setCitylist_change(String citylist_change) {
		this.citylist_change = citylist_change;
	}
}
