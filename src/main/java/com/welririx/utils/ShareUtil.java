/*
 * Opens the social-share SDK's share panel over the given window and reports the outcome as
 * toasts. share stores the context in a static field that DefaultListener reads when the SDK calls
 * back, so the listener depends on share having run first.
 */
package com.welririx.utils;

import android.content.Context;
import android.view.Window;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.welririx.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareUtil {

	/**
	 * Overwritten by every share call, so a late callback from an earlier share shows its toast
	 * through the latest context.
	 */
	private static Context mContext;

	public static void share(Context context, Window window, ShareContent sContent) {
		mContext = context;
		String clientID = SocialConfig.getInstance(context).getClientId(MediaType.BAIDU);		
		DefaultListener mDefaultListener = new DefaultListener();
		SocialShare.getInstance(context, clientID).show(window.getDecorView(), sContent,
				SocialShare.UIWidgetStyle.DEFAULT, mDefaultListener);
	}

	/**
	 * All three completion callbacks show the same message, cancelling shows nothing, and errors
	 * show the exception's message.
	 */
	private static class DefaultListener implements IBaiduListener {

		@Override
		public void onComplete(JSONObject data) {
			Toast.makeText(mContext, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray data) {
			Toast.makeText(mContext, R.string.share_complete, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(BaiduException ex) {
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete() {
			Toast.makeText(mContext, R.string.share_complete, Toast.LENGTH_SHORT).show();

		}

	}

}
