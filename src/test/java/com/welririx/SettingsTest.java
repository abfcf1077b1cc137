/*
 * Tests the settings screen from end to end: the font size choice, the image cache's size and
 * clearing, and the version check against the stub server's version record. It also covers sharing
 * through the SocialShare stub, feedback and the website link. A second opening checks that the
 * choices were stored. A last test checks that WXEntryActivity finishes once it is set up.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.cloudsdk.social.share.SocialShare;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.fb.FeedbackAgent;
import com.welririx.activity.R;
import com.welririx.activity.SettingsActivity;
import com.welririx.activity.WXEntryActivity;
import com.welririx.data.Commons;
import com.welririx.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends AppTest {

	private SettingsActivity openSettings() {
		return open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class), SettingsActivity.class);
	}

	@Test
	public void fontSizeCacheVersionShareFeedbackAndWebsite() throws Exception {
		// A 10 KB file in the image loader's cache directory makes the size read 10 KB. Clearing
		// must then show 0 KB and delete the file.
		File cached = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "picture");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[10 * 1024]);
		}
		SettingsActivity settings = openSettings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ico_settings_smallfontsize).getVisibility());
		settings.findViewById(R.id.btn_settings_bigfontsize).performClick();
		assertEquals(2, SpUtils.getFontSize(settings));
		assertEquals("3.1.2", text(settings, R.id.text_settings_now_version));
		assertEquals("10 KB", text(settings, R.id.text_settings_cache_size));
		settings.findViewById(R.id.btn_settings_clean_cache).performClick();
		assertEquals("0 KB", text(settings, R.id.text_settings_cache_size));
		assertFalse(cached.exists());

		settings.findViewById(R.id.ll_setting_check_version).performClick();
		waitFor("the answer", () -> "当前版本已经是最新版本".equals(lastToast()));
		// The first check runs against the record the server starts with. Once versioncode becomes
		// 313, the check stores that record in the app config and asks whether to update.
		server.version.versioncode = "313";
		settings.findViewById(R.id.ll_setting_check_version).performClick();
		waitFor("the new version record", () -> "313".equals(SpUtils.getAppConfig(settings).getVersioncode()));
		assertEquals("发现新版本，是否更新？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		settings.findViewById(R.id.btn_settings_recommend).performClick();
		assertEquals(settings.getString(R.string.app_share), SocialShare.getLastShown().getTitle());
		// The stub's show reports completion at once, so the success toast is already there
		// without waiting.
		assertEquals("分享成功", lastToast());
		// The count is read first because the static counter may already be above zero.
		int feedback = FeedbackAgent.getFeedbackRequests();
		settings.findViewById(R.id.btn_settings_feedback).performClick();
		assertEquals(feedback + 1, FeedbackAgent.getFeedbackRequests());
		settings.findViewById(R.id.btn_settings_visit_web).performClick();
		Intent site = nextStarted(settings);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://" + Commons.DOMAIN + "/mobile/html/", site.getDataString());

		// A new instance shows the stored choices: big font marked, small font unmarked, and the
		// new-version mark from the saved 313 record.
		SettingsActivity again = openSettings();
		assertEquals(View.VISIBLE, again.findViewById(R.id.ico_settings_bigfontsize).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.ico_settings_smallfontsize).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ico_settings_new_version).getVisibility());
	}

	@Test
	public void theShareEntryHandlesItsIntentAndFinishes() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
