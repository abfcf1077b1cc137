/*
 * Tests the topic screen, whose content is the article.html page in a WebView. callPage makes the
 * page's calls into the app, and lastCall or lastUrl read back what the app sent to the page.
 * Favouriting, praising, font size, sharing and the links to comments, reply and the picture
 * viewer are tested signed in as alice. Without a login, both the star and the comment box lead to
 * login. A stopped server gives the network toast.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.cloudsdk.social.share.SocialShare;
import com.welririx.activity.AllCommentsActivity;
import com.welririx.activity.BigPicViewActivity;
import com.welririx.activity.LoginActivity;
import com.welririx.activity.R;
import com.welririx.activity.ReplyActivity;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.utils.SpUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TopicDetailTest extends AppTest {

	/**
	 * The page turning visible is the sign that the screen can take page calls.
	 */
	private TopicDetailActivity openTopic(String tid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
		intent.putExtra("topicId", tid);
		TopicDetailActivity topic = open(intent, TopicDetailActivity.class);
		WebView page = (WebView) topic.findViewById(R.id.webview_topic_detail);
		waitFor("the topic page", () -> page.getVisibility() == View.VISIBLE);
		return topic;
	}

	@Test
	public void pageGetsTheTopicRecommendsHotCommentsAndFontSize() throws Exception {
		atCityForum();
		logIn("alice", "alice123", "1");
		// This is stored before the screen opens, so the fourth argument of showDetail carries 2.
		SpUtils.setFontSize(RuntimeEnvironment.getApplication(), 2);
		TopicDetailActivity topic = openTopic("101");
		WebView page = (WebView) topic.findViewById(R.id.webview_topic_detail);
		assertEquals("file:///android_asset/article.html", lastUrl(page));
		callPage(page, "getTopicDetail");
		// showDetail gets, in this order, the topic JSON, the recommended topics, the hot comments
		// and the font size.
		JSONArray call = lastCall(page, "showDetail");
		assertTrue(call.getString(0), call.getString(0).startsWith("{\"tid\":\"101\""));
		assertTrue(call.getString(0).contains("中山路老友粉哪家最正宗"));
		assertTrue(call.getString(1).startsWith("[{\"tid\":\"102\",\"subject\":\"柠檬鸭的做法分享\""));
		assertTrue(call.getString(2).contains("\"message\":\"我投第一家一票\""));
		assertEquals(2, call.get(3));

		// Each star click toggles the favourite on the server. The waits cover the request's round
		// trip.
		topic.findViewById(R.id.iv_topic_detail_favorite).performClick();
		waitFor("the favourite", () -> server.favorites("alice").contains("101"));
		waitFor("the star", () -> "收藏成功！".equals(lastToast()));
		topic.findViewById(R.id.iv_topic_detail_favorite).performClick();
		waitFor("the unfavourite", () -> !server.favorites("alice").contains("101"));

		// The first praise makes the app load javascript: ding_1(1) into the page. The second
		// praise gets the already-supported toast instead.
		callPage(page, "praise", "1");
		waitFor("the support", () -> "javascript: ding_1(1)".equals(lastUrl(page)));
		callPage(page, "praise", "1");
		waitFor("the second support", () -> "您已经支持过了".equals(lastToast()));

		topic.findViewById(R.id.text_topic_settings_verybigfontsize).performClick();
		assertEquals(3, SpUtils.getFontSize(topic));
		topic.findViewById(R.id.iv_topic_detail_share).performClick();
		assertEquals("中山路老友粉哪家最正宗", SocialShare.getLastShown().getTitle());
		topic.findViewById(R.id.btn_topic_detail_all_comments).performClick();
		assertEquals(AllCommentsActivity.class.getName(), nextStarted(topic).getComponent().getClassName());
		topic.findViewById(R.id.et_topic_detail_comment).performClick();
		assertEquals(ReplyActivity.class.getName(), nextStarted(topic).getComponent().getClassName());
		// The picture URL is built on the server's address for the city host. The viewer's 1/1
		// indicator means the tapped picture is the first of one.
		callPage(page, "showPic", "http://" + server.address("nanning.forum.example") + "/img/t101a.png");
		Intent pic = nextStarted(topic);
		assertEquals(BigPicViewActivity.class.getName(), pic.getComponent().getClassName());
		BigPicViewActivity pictures = open(pic, BigPicViewActivity.class);
		waitFor("the tapped picture", () -> "1/1".equals(text(pictures, R.id.tv_bigpicview_indicator)));
	}

	@Test
	public void theStarShowsAFavouriteAtOpen() throws Exception {
		atCityForum();
		logIn("alice", "alice123", "1");
		TopicDetailActivity topic = openTopic("131");
		ImageView star = (ImageView) topic.findViewById(R.id.iv_topic_detail_favorite);
		// The drawable is compared by the resource it was made from, because the ImageView keeps
		// no resource id.
		waitFor("the favourite state", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.is_favorite);
	}

	@Test
	public void withoutLoginTheStarAndTheCommentBoxOpenLogin() {
		// There is no logIn call here, so both clicks start LoginActivity instead.
		TopicDetailActivity topic = openTopic("101");
		topic.findViewById(R.id.iv_topic_detail_favorite).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(topic).getComponent().getClassName());
		topic.findViewById(R.id.et_topic_detail_comment).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(topic).getComponent().getClassName());
	}

	@Test
	public void serverDownShowsItsMessage() {
		// Stopping the server before the screen opens makes its first load fail.
		server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
		intent.putExtra("topicId", "101");
		open(intent, TopicDetailActivity.class);
		waitFor("the message", () -> "网络连接失败，请检查网络".equals(lastToast()));
	}
}
