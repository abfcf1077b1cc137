package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welririx.activity.MainActivity;
import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;

import org.junit.Test;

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

		scrollToEnd(home);
		waitFor("the second board", () -> rows(home).contains("租房买房"));
		assertTrue(rows(home).contains("琅东附近找合租|bob|0"));
		for (int board = 3; board <= 5; board++) {
			final int count = rows(home).size();
			scrollToEnd(home);
			waitFor("the next board", () -> rows(home).size() > count);
		}
		assertTrue(rows(home).contains("情感天空"));
		waitFor("the last footer", () -> "没有更多了".equals(text(main, R.id.tv_list_item_more)));
	}
}
