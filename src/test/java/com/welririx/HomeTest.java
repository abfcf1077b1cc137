/*
 * Checks the home tab of the main screen: the first board's section and banner ads, opening a
 * topic from an ad, and loading the following boards one at a time from the list end, including a
 * failed load. Two more tests close the main screen and check that nothing stays scheduled on the
 * main looper and that answers arriving after the close raise no error.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welririx.activity.MainActivity;
import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.model.ForumBoard;

import org.junit.Test;

import java.time.Duration;

public class HomeTest extends AppTest {

	@Test
	public void bannerAndBoardSectionsShowAndTheFooterLoadsTheNextBoard() {
		MainActivity main = startApp();
		ListView home = (ListView) main.findViewById(R.id.home_topiclist_list).findViewById(android.R.id.list);
		waitFor("the first board's topics", () -> rows(home).size() > 1);
		assertEquals("南宁美食", rows(home).get(0));
		assertEquals("中山路老友粉哪家最正宗|alice|7", rows(home).get(1));
		assertEquals(6, rows(home).size());

		ViewGroup banner = (ViewGroup) main.findViewById(R.id.vp_home_head);
		waitFor("the ads", () -> texts(banner).contains("青秀山赏花季"));
		assertTrue(texts(banner).contains("老友粉大赛开锣"));
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		banner.findViewById(R.id.iv_topiclisttopitem_pictures).performClick();
		Intent topic = nextStarted(main);
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("101", topic.getStringExtra("topicId"));

		// With the forum unreachable, the load at the list end fails with a toast. The next
		// scrollToEnd, with the address restored, must load the second board.
		unreachable("nanning.forum.example");
		scrollToEnd(home);
		waitFor("the failure", () -> "网络连接失败，请检查网络".equals(lastToast()));
		atCityForum();
		scrollToEnd(home);
		waitFor("the second board", () -> rows(home).contains("租房买房"));
		assertTrue(rows(home).contains("琅东附近找合租|bob|0"));
		// Boards 3 to 5 each add rows, so each round waits for the count to grow past the last
		// one. The count is copied into a final local for the lambda.
		for (int board = 3; board <= 5; board++) {
			final int count = rows(home).size();
			scrollToEnd(home);
			waitFor("the next board", () -> rows(home).size() > count);
		}
		assertTrue(rows(home).contains("情感天空"));
		waitFor("the last footer", () -> "没有更多了".equals(text(main, R.id.tv_list_item_more)));
	}

	@Test
	public void theBannerStopsTurningWithTheScreen() {
		MainActivity main = startApp();
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.vp_home_head);
		waitFor("the ads", () -> texts(banner).contains("青秀山赏花季"));
		mainController.pause().stop().destroy();
		// A simulated minute gives any repeating banner turn time to run again. A next-task time
		// of zero means the main looper has nothing left queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void adsThatComeAfterTheScreenClosedAreLeftAlone() {
		MainActivity main = startApp();
		chooseCity(main, 1);
		ListView menu = (ListView) main.findViewById(R.id.left_menu_list);
		waitFor("the Guilin boards", () -> "桂林美食".equals(((ForumBoard) menu.getAdapter().getItem(0)).getName()));
		mainController.pause().stop().destroy();
		// Choosing a city sends requests whose answers may arrive after destroy. settle() lets
		// them run, and the test passes as long as no exception is raised.
		settle();
	}
}
