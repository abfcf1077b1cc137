package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the social share service's WeChat callback screen: it handles the intent it was
 * started with and finishes.
 */
public class WeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/**
	 * Whether the screen was started with an intent to handle.
	 */
	protected boolean handleIntent() {
		return getIntent() != null;
	}
}
