/*
 * Getter only, so page_number is filled by reflection and arrives as text, not a number.
 */
package com.welririx.model;

/**
 * A page of comments; only its page count is read here, the comments go to the web page.
 */
public class CommentsObject {
	private String page_number;

	public String getPage_number() {
		return page_number;
	}
}
