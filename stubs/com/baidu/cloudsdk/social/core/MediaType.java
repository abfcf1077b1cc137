package com.baidu.cloudsdk.social.core;

/**
 * Stand-in for the social share service's list of platforms.
 */
public enum MediaType {
	BAIDU
}
