package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.activity.TopicListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TopicListTest extends AppTest {

	private TopicListActivity openBoard(String fid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class);
		intent.putExtra("topicListFid", fid);
		intent.putExtra("topicListName", name);
		return open(intent, TopicListActivity.class);
	}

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
		assertEquals("中山路老友粉哪家最正宗", texts(list.getAdapter().getView(1, null, list)).get(0));
		assertEquals("粉饺做法", texts(list.getAdapter().getView(10, null, list)).get(0));

		list.performItemClick(null, 2, 2);
		Intent topic = nextStarted(board);
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("102", topic.getStringExtra("topicId"));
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
