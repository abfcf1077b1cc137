/*
 * Drives the all-comments screen for topic 101 as a logged-in user. It plays the page's script by
 * calling the jsObj interface, then reads back the script the activity evaluated or the URL it
 * loaded. The steps must run in this order, because each one reads only the last script or URL and
 * would otherwise see the output of the step before it.
 */
package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.welririx.activity.AllCommentsActivity;
import com.welririx.activity.R;
import com.welririx.activity.ReplyActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AllCommentsTest extends AppTest {

	@Test
	public void firstPageThenMoreAndSupport() throws Exception {
		atCityForum();
		logIn("bob", "bob456", "2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCommentsActivity.class);
		intent.putExtra("topicId", "101");
		AllCommentsActivity comments = open(intent, AllCommentsActivity.class);
		WebView page = (WebView) comments.findViewById(R.id.webview_all_comments);
		waitFor("the comments page", () -> page.getVisibility() == View.VISIBLE);
		assertEquals("file:///android_asset/comment.html", lastUrl(page));

		callPage(page, "getAllComments");
		JSONArray call = lastCall(page, "comment");
		assertTrue(call.getString(0), call.getString(0).startsWith("{\"page_number\":1,\"page\":1,\"comments\":[{\"pid\":\"1\""));
		assertTrue(call.getString(1).startsWith("{\"page_number\":2,\"page\":1,"));
		assertTrue(call.getString(1).contains("谢谢楼上"));
		assertEquals("1", call.getString(2));

		callPage(page, "showMore", "2");
		// showMore answers asynchronously, so the test waits until the last evaluated script
		// changes from the earlier comment( call to an exportAll( call.
		waitFor("page 2", () -> lastScript(page).startsWith("exportAll("));
		JSONArray more = lastCall(page, "exportAll");
		assertTrue(more.getString(0).contains("算我一个"));
		assertFalse(more.getString(0).contains("谢谢楼上"));
		assertEquals("2", more.getString(1));

		callPage(page, "praise", "2");
		// The support result is a javascript: URL that is loaded rather than evaluated, so it is
		// read with lastUrl.
		waitFor("the support", () -> "javascript: ding_1(2)".equals(lastUrl(page)));
		comments.findViewById(R.id.et_all_comment).performClick();
		assertEquals(ReplyActivity.class.getName(), nextStarted(comments).getComponent().getClassName());
	}
}
