/*
 * Getters only, so the fields can be filled only by reflection, as JSON parsers do.
 */
package com.welririx.model;

/**
 * A banner ad of the home tab: its title, picture and the topic it opens.
 */
public class Advertisement {
	private String title;
	private String img;
	private String tid;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getTid() {
		return tid;
	}
}
