/*
 * Opens the event detail screen for an event id on the first city's forum and checks its fields
 * and how the attend button behaves for different users and event states. openEvent waits until
 * the place text is filled, so the event has loaded before any assertion. A join is confirmed
 * three ways: on screen, in the server's join list, and by the higher count on a freshly opened
 * screen.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.cloudsdk.social.share.SocialShare;
import com.welririx.activity.DetailActivity;
import com.welririx.activity.LoginActivity;
import com.welririx.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EventDetailTest extends AppTest {

	private DetailActivity openEvent(String tid) {
		atCityForum();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		DetailActivity detail = open(intent.putExtra("activityTid", tid), DetailActivity.class);
		waitFor("the event", () -> text(detail, R.id.text_activity_place).length() > 0);
		return detail;
	}

	private static Button attend(DetailActivity detail) {
		return (Button) detail.findViewById(R.id.btn_activity_detail_attend);
	}

	@Test
	public void fieldsApplicantsJoinAndShare() throws Exception {
		logIn("alice", "alice123", "1");
		DetailActivity detail = openEvent("301");
		assertEquals("青秀山徒步", text(detail, R.id.text_activity_title));
		assertEquals("户外", text(detail, R.id.text_activity_type));
		assertTrue(text(detail, R.id.text_activity_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d至\n\\d{4}-.*"));
		assertEquals("不限", text(detail, R.id.text_activity_gender));
		assertEquals("每人花销:30元", text(detail, R.id.text_activity_cost));
		assertEquals("1", text(detail, R.id.text_apply_number));
		// Applicants fill in separately from the event fields, so their row count is awaited on
		// its own.
		waitFor("the applicants", () -> ((LinearLayout) detail.findViewById(R.id.list_activity_users)).getChildCount() == 1);
		assertEquals("carol", texts(detail.findViewById(R.id.list_activity_users)).get(0));
		assertEquals(View.GONE, detail.findViewById(R.id.text_activitydetail_nouserjoin).getVisibility());
		WebView info = (WebView) detail.findViewById(R.id.wv_activity_info);
		callPage(info, "getTopicDetail");
		String event = lastCall(info, "showDetail").getString(0);
		assertTrue(event, event.startsWith("{\"tid\":\"301\""));
		assertTrue(event.contains("沿着山路走一圈"));

		attend(detail).performClick();
		waitFor("the join", () -> "我已参加".equals(attend(detail).getText().toString()));
		assertEquals("报名成功！", lastToast());
		assertFalse(attend(detail).isEnabled());
		assertTrue(serverJson("mod=activity&do=joinlist&tid=301&page=1").contains("\"userName\":\"alice\""));
		// A new screen shows 2 where the first one showed 1, so the count comes from the server
		// after the join and not from the screen that was already open.
		assertEquals("2", text(openEvent("301"), R.id.text_apply_number));

		detail.findViewById(R.id.layout_titlebar_right).performClick();
		assertEquals("青秀山徒步", SocialShare.getLastShown().getTitle());
		// Title and link are read back from the last share shown after the right title-bar button
		// is tapped.
		assertTrue(SocialShare.getLastShown().getLinkUrl().endsWith("/mobile/html/activity-a.html?tid=301"));
	}

	@Test
	public void closedJoinedAndEndedEventsAndJoiningAfterLogin() throws Exception {
		DetailActivity closed = openEvent("304");
		attend(closed).performClick();
		// With no stored account, tapping attend starts LoginActivity. Storing an account and
		// returning RESULT_OK lets the second tap reach the server.
		Intent login = nextStarted(closed);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		logIn("alice", "alice123", "1");
		shadowOf(closed).receiveResult(login, Activity.RESULT_OK, null);
		attend(closed).performClick();
		waitFor("the answer", () -> "活动结束了".equals(lastToast()));

		// For alice, joined event 302 and ended event 305 both show the joined label, with 305
		// disabled. Bob sees the closed-signup label for 305, so the label depends on both the
		// user and the event.
		assertEquals("我已参加", attend(openEvent("302")).getText().toString());
		DetailActivity ended = openEvent("305");
		assertEquals("我已参加", attend(ended).getText().toString());
		assertFalse(attend(openEvent("305")).isEnabled());
		logIn("bob", "bob456", "2");
		DetailActivity over = openEvent("305");
		assertEquals("报名时间已截止", attend(over).getText().toString());
	}
}
