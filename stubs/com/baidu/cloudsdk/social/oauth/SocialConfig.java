package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

/**
 * Stand-in for the social share service's configuration; this app has no client id there.
 */
public class SocialConfig {
	private static final SocialConfig INSTANCE = new SocialConfig();

	public static SocialConfig getInstance(Context context) {
		return INSTANCE;
	}

	public String getClientId(MediaType mediaType) {
		return "";
	}
}
