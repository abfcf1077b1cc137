/*
 * Getters only; picURL is kept exactly as given, with no size rewriting here.
 */
package com.welririx.model;

/**
 * A post of the photo wall: its tid, title and cover picture.
 */
public class ImageWallPicture {
	private String tid;
	private String title;
	private String picURL;

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getPicURL() {
		return picURL;
	}
}
