/*
 * Tests a board's topic list. openBoard passes the board id and name as extras, and scrolling to
 * the end appends the next page. A tap starts the topic. A failed page is asked for again once the
 * host is reachable, and a failed refresh still ends. An empty board shows its empty text.
 */
package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.activity.TopicListActivity;
import com.welririx.data.Commons;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TopicListTest extends AppTest {

	private TopicListActivity openBoard(String fid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class);
		intent.putExtra("topicListFid", fid);
		intent.putExtra("topicListName", name);
		return open(intent, TopicListActivity.class);
	}

	/**
	 * Counts topics only: an adapter count of 7 with one header and one footer gives 5.
	 */
	private static int topics(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void pagesOfTheBoardAppendAndATapOpensTheTopic() {
		TopicListActivity board = openBoard("11", "南宁美食");
		assertEquals("南宁美食", ((TextView) board.findViewById(R.id.tv_titlebar_title)).getText().toString());
		ListView list = (ListView) board.findViewById(R.id.topiclist_list).findViewById(android.R.id.list);
		waitFor("page 1", () -> topics(list) == 5);
		waitFor("the footer", () -> "上滑加载更多".equals(text(board, R.id.tv_topic_list_item_more)));
		scrollToEnd(list);
		waitFor("page 2", () -> topics(list) == 10);
		// Position 0 is the header, so position 1 is the first topic and position 10 is the last
		// topic of page 2.
		assertEquals("中山路老友粉哪家最正宗", texts(list.getAdapter().getView(1, null, list)).get(0));
		assertEquals("粉饺做法", texts(list.getAdapter().getView(10, null, list)).get(0));

		// Position 2 is the second topic, which the stub data gives the id 102.
		list.performItemClick(null, 2, 2);
		Intent topic = nextStarted(board);
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("102", topic.getStringExtra("topicId"));
	}

	@Test
	public void aFailedPageIsAskedAgainAndAFailedRefreshEnds() throws Exception {
		TopicListActivity board = openBoard("11", "南宁美食");
		ListView list = (ListView) board.findViewById(R.id.topiclist_list).findViewById(android.R.id.list);
		waitFor("page 1", () -> topics(list) == 5);
		unreachable("local.example");
		scrollToEnd(list);
		waitFor("the failure", () -> "网络连接失败，请检查网络".equals(lastToast()));
		// Pointing the domain back at the server's address for that host makes the next scroll ask
		// for page 2 again rather than skip it. Position 6 is the first topic of that page.
		Commons.DOMAIN = server.address("local.example");
		scrollToEnd(list);
		waitFor("page 2", () -> topics(list) == 10);
		assertEquals("新开的糖水铺", texts(list.getAdapter().getView(6, null, list)).get(0));

		unreachable("local.example");
		// With the host unreachable again, the pull's refresh must still end.
		PullToRefreshBase<?> pull = pullToRefresh(list);
		waitFor("the refresh to end", () -> !pull.isRefreshing());
	}

	@Test
	public void anEmptyBoardSaysSo() {
		TopicListActivity board = openBoard("22", "情感天空");
		ListView list = (ListView) board.findViewById(R.id.topiclist_list).findViewById(android.R.id.list);
		waitFor("the answer", () -> "没有相关的帖子".equals(((TextView) list.getEmptyView()).getText().toString()));
		assertEquals(0, topics(list));
		assertEquals("没有更多了", ((TextView) board.findViewById(R.id.tv_topic_list_item_more)).getText().toString());
	}
}
