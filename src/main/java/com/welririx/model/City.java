/*
 * A plain bean with a setter per field. The city list screen shows getName and answers with
 * getName and getDomain.
 */
package com.welririx.model;

/**
 * A city forum: its name, the host of its forum, the initial used in searches and the hot mark.
 */
public class City {
	private String name;
	private String domain;
	private String initial;
	/**
	 * Kept as text rather than a boolean, so compare it as a string.
	 */
	private String isHot;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
}
