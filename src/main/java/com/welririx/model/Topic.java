/*
 * Mostly read-only. Setters exist only for fid, authorName, pic and message, the fields a list can
 * build or rewrite itself, as a section header needs.
 */
package com.welririx.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic as the lists and the topic page receive it. A pic of "-1" marks a home list section
 * header, whose message is the board name.
 */
public class Topic {
	private String tid;
	private String fid;
	private String subject;
	private String authorName;
	private String repliesCount;
	/**
	 * A string, so the header test must use equals("-1"); == would compare references.
	 */
	private String pic;
	private String message;
	/**
	 * Starts empty rather than null, so callers can iterate without a check.
	 */
	private List<String> imagesList = new ArrayList<String>();
	/**
	 * Getter only, so it is false unless filled from parsed data.
	 */
	private boolean anActivity;

	public String getTid() {
		return tid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getSubject() {
		return subject;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getRepliesCount() {
		return repliesCount;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getImagesList() {
		return imagesList;
	}

	public boolean isAnActivity() {
		return anActivity;
	}
}
