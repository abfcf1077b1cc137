/*
 * A board bean with a setter per field, so it can be built from local rows as well as from parsed
 * data. The menu adapter shows getName only.
 */
package com.welririx.model;

/**
 * A board or a column of boards. isSubscribed is 1 for a menu board or a subscription and 2 for
 * a cached server board; domain is the city forum it belongs to.
 */
public class ForumBoard {
	private String fid;
	private String name;
	/**
	 * An int, unlike the other fields, so it is 0 when nothing sets it.
	 */
	private int isSubscribed;
	private String domain;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsSubscribed() {
		return isSubscribed;
	}

	public void setIsSubscribed(int isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
