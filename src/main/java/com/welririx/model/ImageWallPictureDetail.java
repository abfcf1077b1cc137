/*
 * Getters only. img stays null when the data has no pictures, since nothing here creates a list.
 */
package com.welririx.model;

import java.util.List;

/**
 * A photo wall post: the URLs of its pictures, its subject and its HTML message.
 */
public class ImageWallPictureDetail {
	private List<String> img;
	private String subject;
	private String message;

	public List<String> getImg() {
		return img;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}
}
