package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.welririx.activity.AllCommentsActivity;
import com.welririx.activity.R;
import com.welririx.activity.ReplyActivity;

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
		String call = lastUrl(page);
		assertTrue(call, call.startsWith("javascript: comment({\"page_number\":1,\"page\":1,\"comments\":[{\"pid\":\"1\""));
		assertTrue(call.contains("{\"page_number\":2,\"page\":1,"));
		assertTrue(call.contains("谢谢楼上"));
		assertTrue(call.endsWith(",1)"));

		callPage(page, "showMore", "2");
		waitFor("page 2", () -> lastUrl(page).startsWith("javascript: exportAll("));
		assertTrue(lastUrl(page).contains("算我一个"));
		assertFalse(lastUrl(page).contains("谢谢楼上"));
		assertTrue(lastUrl(page).endsWith(",2)"));

		callPage(page, "praise", "2");
		waitFor("the support", () -> "javascript: ding_1(2)".equals(lastUrl(page)));
		comments.findViewById(R.id.et_all_comment).performClick();
		assertEquals(ReplyActivity.class.getName(), nextStarted(comments).getComponent().getClassName());
	}
}
