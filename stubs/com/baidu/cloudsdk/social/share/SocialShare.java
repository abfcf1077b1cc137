package com.baidu.cloudsdk.social.share;

import android.content.Context;
import android.view.View;

import com.baidu.cloudsdk.IBaiduListener;

/**
 * Stand-in for the social share service: show keeps the content it was shown (getLastShown) and
 * reports completion to the listener, as if the user had shared it.
 */
public class SocialShare {
	private static ShareContent lastShown;

	public enum UIWidgetStyle {
		DEFAULT
	}

	public static SocialShare getInstance(Context context, String clientId) {
		return new SocialShare();
	}

	public static ShareContent getLastShown() {
		return lastShown;
	}

	public void show(View anchor, ShareContent content, UIWidgetStyle style, IBaiduListener listener) {
		lastShown = content;
		listener.onComplete();
	}
}
