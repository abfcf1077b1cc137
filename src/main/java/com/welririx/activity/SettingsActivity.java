/*
 * Runs the settings screen: the current version with a new-version marker, the image cache size
 * with a clear action, four font size choices, and entries for the website, sharing and feedback.
 * onCreate must call initViews before initCacheSize and checkNewVersion, because those two write
 * to views that initViews looks up. On entry, the new-version marker uses only the config saved
 * earlier in preferences. A network check runs only when the user taps check version: it runs on a
 * worker thread that posts its outcome to handler, which saves the config and tells the user the
 * result. The chosen font size is saved as an index from 0 to 3 through SpUtils.
 */
package com.welririx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.AppConfig;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.MopUtils;
import com.welririx.utils.ShareUtil;
import com.welririx.utils.SpUtils;
import com.welririx.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {

	private LinearLayout smallFontsizeBtn;
	private LinearLayout normalFontsizeBtn;
	private LinearLayout bigFontsizeBtn;
	private LinearLayout verybigFontsizeBtn;

	private LinearLayout btn_settings_visit_web;
	private LinearLayout ll_setting_check_version;
	private LinearLayout btn_settings_recommend;
	private LinearLayout btn_settings_feedback;
	private LinearLayout btn_settings_clean_cache;
	
	private TextView text_settings_cache_size;
	private TextView text_settings_now_version;
	private ImageView img_settings_new_version;
	private TitleBar titleBar;
	private LayoutInflater inflater;
	/**
	 * The check-version click creates this dialog before calling getAppConfig. getAppConfig is the
	 * only sender of handler messages, so the dialog is set by the time handleMessage dismisses
	 * it.
	 */
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.setting);
		initViews();
		
		initCacheSize();
		
		checkNewVersion();
	}

	/**
	 * Compares the installed version code with the one in the stored AppConfig. For example,
	 * installed 5 and stored "6" shows the new-version icon, while stored "5" or "4" hides it. An
	 * empty stored value leaves the icon as the layout set it.
	 */
	private void checkNewVersion() {
		int versionCode = MopUtils.getVersionCode(SettingsActivity.this);
		String newVersionCode = SpUtils.getAppConfig(SettingsActivity.this).getVersioncode();
		String versionName = MopUtils.getVersionName(SettingsActivity.this);
		// The version name is shown whether or not a version code is stored.
		text_settings_now_version.setText(versionName);
		if (!"".equals(newVersionCode))
		{
			if (versionCode < Integer.valueOf(newVersionCode)) {
				img_settings_new_version.setVisibility(View.VISIBLE);
			} else {
				img_settings_new_version.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 
	 * 版本更新
	 * 
	 */
	private void getAppConfig() {

		// The request runs on its own thread, off the main thread. Its results reach the UI only
		// through handler messages.
		new Thread() {
			public void run() {
				super.run();
				// Queries the page on Commons.DEMOCITY with mod=version.
				String url="http://"+ Commons.DEMOCITY + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setContext(SettingsActivity.this);
				ro.setUrl(url);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "version");
				ro.setSimpleParams(params);
				try {
					String json = NetUtil.get(ro);
					AppConfig mAppConfig = MopJsonParser.jsonStringToObject(
							json, AppConfig.class);
					// A parsed config is sent as message 0. If parsing gives null, no message is
					// sent at all.
					if (mAppConfig != null) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = mAppConfig;
						handler.sendMessage(msg);
					}
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					// A failed request is reported as message -1 after a 2000 ms delay. It carries
					// the AppException so the handler can show the exception's own toast.
					handler.sendMessageDelayed(msg, 2000);
				}
			};
		}.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper and handleMessage may touch views and the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mDialog.dismiss();
				// Saves the fresh config first and then reads it back. This way the comparison
				// below, and checkNewVersion on a later visit, both use the newest version code.
				SpUtils.setAppConfig(SettingsActivity.this, (AppConfig)msg.obj);
				int versionCode = MopUtils
						.getVersionCode(SettingsActivity.this);
				String newVersionCode = SpUtils.getAppConfig(SettingsActivity.this).getVersioncode();
				if (!"".equals(newVersionCode)) {
					// A higher server code opens the update prompt with the config's download url,
					// and an equal or lower code shows an up-to-date toast. An empty code shows
					// neither, though the dialog is already closed.
					if (versionCode < Integer.valueOf(newVersionCode)) {
						MopUtils.showUpdateMessage(SettingsActivity.this, SpUtils.getAppConfig(SettingsActivity.this).getUrl());
					} else {
						Toast.makeText(SettingsActivity.this, "当前版本已经是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case -1:
                ((AppException)msg.obj).makeToast(SettingsActivity.this);
                mDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Each of the four focus methods marks one size with its icon and red text, hides the other
	 * three icons and greys their labels, then saves that size's index: 0 small, 1 normal, 2 big,
	 * 3 very big.
	 */
	private void focusSmallBtn() {
		findViewById(R.id.ico_settings_smallfontsize).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_settings_smallfontsize)).setTextColor(Color.RED);
		findViewById(R.id.ico_settings_normalfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_normalfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_bigfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_bigfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_verybigfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_varybigfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		SpUtils.setFontSize(SettingsActivity.this, 0);

	}

	private void focusNormalBtn() {
		findViewById(R.id.ico_settings_normalfontsize).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_settings_normalfontsize)).setTextColor(Color.RED);
		findViewById(R.id.ico_settings_smallfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_smallfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_bigfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_bigfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_verybigfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_varybigfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		SpUtils.setFontSize(SettingsActivity.this, 1);
	}

	private void focusBigBtn() {
		findViewById(R.id.ico_settings_bigfontsize).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_settings_bigfontsize)).setTextColor(Color.RED);
		findViewById(R.id.ico_settings_smallfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_smallfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_normalfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_normalfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_verybigfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_varybigfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		SpUtils.setFontSize(SettingsActivity.this, 2);
	}

	private void focusVerybigBtn() {
		findViewById(R.id.ico_settings_verybigfontsize).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_settings_varybigfontsize)).setTextColor(Color.RED);
		findViewById(R.id.ico_settings_smallfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_smallfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_normalfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_normalfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		findViewById(R.id.ico_settings_bigfontsize).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.text_settings_bigfontsize)).setTextColor(Color.parseColor("#c3c3c3"));
		SpUtils.setFontSize(SettingsActivity.this, 3);
	}

	/**
	 * Shows the value MopUtils.getFolderSize returns for the image loader's cache directory,
	 * labelled KB. Any exception leaves the previous text in place.
	 */
	private void initCacheSize() {
		File file = StorageUtils.getCacheDirectory(this);
		try {
			long size = MopUtils.getFolderSize(file);
			text_settings_cache_size.setText(size + " KB");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		btn_settings_visit_web = (LinearLayout) findViewById(R.id.btn_settings_visit_web);
		ll_setting_check_version = (LinearLayout) findViewById(R.id.ll_setting_check_version);
		text_settings_now_version = (TextView) findViewById(R.id.text_settings_now_version);
		img_settings_new_version = (ImageView) findViewById(R.id.ico_settings_new_version);
		btn_settings_recommend = (LinearLayout) findViewById(R.id.btn_settings_recommend);

		// 访问网站
		btn_settings_visit_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the site's mobile pages in whichever app handles a web link.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://" + Commons.DOMAIN + "/mobile/html/"));
				startActivity(intent);
			}
		});
		// 检测新版本
		ll_setting_check_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap. It is cancelable, and cancelling it does not
				// stop the worker thread, which still posts its result.
				mDialog = new ProgressDialog(SettingsActivity.this);
				mDialog.setTitle("提示");
				mDialog.setMessage("正在检测...请稍候...");
				mDialog.setCancelable(true);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
				getAppConfig();
			}
		});
		// 分享推荐
		btn_settings_recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareContent sContent = new ShareContent();
				sContent.setTitle(getResources().getString(R.string.app_share));
				sContent.setContent(getResources().getString(R.string.app_share));
				sContent.setLinkUrl("http://app.example/app/");
				sContent.setImageUri(Uri.parse("http://app.example/static/image/share_weibo.png"));
				// Passes the title, text, link and image to ShareUtil together with this window.
				ShareUtil.share(SettingsActivity.this, getWindow(), sContent);
			}
		});
		btn_settings_feedback = (LinearLayout)findViewById(R.id.btn_settings_feedback);
		btn_settings_feedback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(SettingsActivity.this);
				agent.startFeedbackActivity();
			}});
		btn_settings_clean_cache = (LinearLayout)findViewById(R.id.btn_settings_clean_cache);
		// 清除缓存
		btn_settings_clean_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoader mImageLoader = ImageLoader.getInstance();
				// Clears the image loader's disc cache, then recomputes the shown size from the
				// cache directory right away.
				mImageLoader.clearDiscCache();
				initCacheSize();
				Toast.makeText(SettingsActivity.this, "清理成功！", Toast.LENGTH_SHORT).show();
			}
		});

		// Looked up here, before onCreate calls initCacheSize, which writes to it.
		text_settings_cache_size = (TextView) findViewById(R.id.text_settings_cache_size);
		smallFontsizeBtn = (LinearLayout) findViewById(R.id.btn_settings_smallfontsize);
		smallFontsizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusSmallBtn();
			}
		});

		normalFontsizeBtn = (LinearLayout) findViewById(R.id.btn_settings_normalfontsize);
		normalFontsizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusNormalBtn();
			}
		});

		bigFontsizeBtn = (LinearLayout) findViewById(R.id.btn_settings_bigfontsize);
		bigFontsizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusBigBtn();
			}
		});

		verybigFontsizeBtn = (LinearLayout) findViewById(R.id.btn_settings_verybigfontsize);
		verybigFontsizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusVerybigBtn();
			}
		});

		// Replays the stored font size so the matching option is highlighted on entry, which also
		// saves the same index again. A value outside 0 to 3 highlights nothing.
		switch (SpUtils.getFontSize(this)) {
		case 0:
			focusSmallBtn();
			break;
		case 1:
			focusNormalBtn();
			break;
		case 2:
			focusBigBtn();
			break;
		case 3:
			focusVerybigBtn();
			break;
		}
		
		titleBar = (TitleBar) findViewById(R.id.tb_topiclist_titlebar);
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		// Sets the title to 设置 with a back arrow on the left. Only the left button does anything,
		// and it closes the screen.
		titleBar.initTitleBar(0xfffd5240, backImg, "设置", null, Color.WHITE, null);
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Ensures the bar spans at least the screen's pixel width.
		titleBar.getTitleBar().setMinimumWidth(dm.widthPixels);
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
	}
}
