package com.baidu.cloudsdk;

/**
 * Stand-in for the social share service's error.
 */
public class BaiduException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaiduException(String message) {
		super(message);
	}
}
