/*
 * Getters only. uid and tid stay null unless the answer carries them, so check status before
 * reading either.
 */
package com.welririx.model;

/**
 * The server's answer to an action: a status such as "success" or "error:...", with the user id
 * of a login or the tid of a new post.
 */
public class PostResult {
	private String status;
	private String uid;
	private String tid;

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public String getTid() {
		return tid;
	}
}
