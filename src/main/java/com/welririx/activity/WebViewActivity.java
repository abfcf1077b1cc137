/*
 * Hosts a `WebView` for a sign-up page and returns the new user name to the caller. Every progress
 * update, and every resource URL containing "username", is passed to `afterRegist`. That method
 * finishes with `RESULT_OK` and a `userName` extra once the URL reaches the register page with a
 * non-empty name. Meanwhile a progress strip shows the load percentage, and link clicks are routed
 * to the dialer, an external viewer or the same `WebView`.
 */
package com.welririx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welririx.widget.MopWebChromeClient;
import com.welririx.widget.TitleBar;

public class WebViewActivity extends BaseActivity {

	protected static final String TAG = "WebViewActivity";
	String url = "";
	String urltemp = "";
	private TitleBar titleBar;
	private WebView webView;
	private TextView progress;
	private ProgressBar mProgress;
	private LinearLayout progresslayout;
	private int apptheme;
	private boolean justDownload = false;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		url = (String) getIntent().getCharSequenceExtra("url");
		justDownload = getIntent().getBooleanExtra("justDownload", false);
		// A download API path in `url` turns `justDownload` on even when the extra was not set.
		if (!justDownload && url.contains("/api/client/app/download.htm")) {
			justDownload = true;
		}
		initViews();
		initListener();
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.tb_webview_titlebar);
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		titleBar.initTitleBar(0xfffd5240, backImg,"注册示例同城账号", null, Color.WHITE, null);
		progress = (TextView) findViewById(R.id.tv_webview_progress);
		mProgress = (ProgressBar) findViewById(R.id.pb_webview_pb);
		progresslayout = (LinearLayout) findViewById(R.id.ll_webview_progress);
		webView = (WebView) findViewById(R.id.wv_webview);
		// 启动JavaScript支持
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(url);
	}

	// 处理事件
	private void initListener() {
		titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

			@Override
			public void onRightButtonClick() {
			}

			@Override
			public void onMidButtonClick() {
			}

			@Override
			public void onLeftButtonClick() {
				finish();
			}
		});

		webView.setWebChromeClient(new MopWebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, int newProgress) {
				// The current URL is checked on every progress step, so reaching the finished
				// sign-up page is caught even before loading ends.
				if(view!=null)
				{
					urltemp = view.getUrl();
					afterRegist(urltemp);
				}
					Log.i("newProgress", newProgress + "");
				// Below 100 the strip stays visible with the percentage. At 100 it is hidden on
				// the main thread with a fade from full to 0.1 alpha over 1500 ms, and only if it
				// is still visible, so repeated 100 callbacks do not replay it.
				if (newProgress < 100) {
					progresslayout.setVisibility(View.VISIBLE);
					progress.setText("  " + "已经加载" + newProgress + "%");
				} else if (newProgress >= 100) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (progresslayout.getVisibility() == View.VISIBLE) {
								progresslayout.setVisibility(View.GONE);
								Animation myAnimation_Alpha = new AlphaAnimation(
										1, 0.1f);
								myAnimation_Alpha.setDuration(1500);
								progresslayout.setAnimation(myAnimation_Alpha);
							}
							urltemp = view.getUrl();
						}
					});
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// Resource loads can carry the user name too, so they are checked as well.
				if(url.contains("username"))
				{
					afterRegist(url);
				}
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final Uri uri = Uri.parse(url);
				// This method always returns true, so the `WebView` never navigates on its own:
				// .apk links are swallowed, tel: opens the dialer, any scheme containing taobao is
				// handed to another app, and everything else is loaded here.
				if (!url.endsWith(".apk")) {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(
								Intent.ACTION_DIAL, Uri
										.parse(url));
						startActivity(intent);
					} else if (uri.getScheme().contains("taobao")) {
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Only URLs containing the register page and "username=" count. The name is the text after the
	 * last '=', so ...register-app.html?username=alice gives alice. An empty name shows a failure
	 * toast and leaves the page open.
	 */
	public void afterRegist(String urltemp)
	{
		if(urltemp!=null){
			String uriString = "http://signup.example/mobile/html/register-app.html?username=";
			if(urltemp.contains(uriString)&&urltemp.contains("username="))
			{
				String userName = urltemp.substring(urltemp.lastIndexOf("=")+1);
				if(!"".equals(userName))
				{
					setResult(RESULT_OK, new Intent().putExtra("userName", userName));
					finish();
				}
				else 
					Toast.makeText(this, "注册失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
