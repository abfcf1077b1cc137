/*
 * Walks the main screen's events tab: the full list and its end footer, filtering by type and then
 * by time through popups, leaving the filter, a keyword search, joining an event from its detail
 * screen, and listing the user's joined events. Every step shares one ListView, so each waits for
 * the row count its new state should give before asserting. The title text shows which mode the
 * tab is in.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.activity.DetailActivity;
import com.welririx.activity.LoginActivity;
import com.welririx.activity.MainActivity;
import com.welririx.activity.R;

import org.junit.Test;

public class EventsTest extends AppTest {

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tv_titlebar_title)).getText().toString();
	}

	@Test
	public void listFilterSearchAndMyJoinedEvents() throws Exception {
		logIn("bob", "bob456", "2");
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_activity).performClick();
		waitFor("the events tab", () -> main.findViewById(R.id.activity_list) != null);
		ListView list = (ListView) main.findViewById(R.id.activity_list).findViewById(android.R.id.list);
		waitFor("the events", () -> rows(list).size() == 5);
		// Each row is its texts joined by "|", so the pattern checks the row's fields in layout
		// order. The trailing "|" comes from an empty last text.
		assertTrue(rows(list).get(0), rows(list).get(0).matches("青秀山徒步\\|户外\\|报名中\\|\\d{4}-.*至.*\\|青秀山东门\\|1\\|每人花销:30元\\|"));
		assertTrue(rows(list).get(3).startsWith("邕江边捡垃圾|公益|已关闭|"));
		assertTrue(rows(list).get(4).startsWith("春节骑行|运动|已结束|"));
		// The last adapter position is the footer, which shows the end text once all events have
		// arrived.
		waitFor("the footer", () -> "没有更多了".equals(texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).get(0)));

		main.findViewById(R.id.layout_activity_search).performClick();
		assertEquals("筛选", title(main));
		main.findViewById(R.id.text_search_type).performClick();
		// Row 3 of the type popup picks the type that yields the two sport events, and the title
		// switches to the result mode.
		chooseInPopup(3);
		assertEquals("筛选结果", title(main));
		waitFor("the sport events", () -> rows(list).size() == 2);
		assertTrue(rows(list).get(0).startsWith("女子羽毛球赛|"));
		assertTrue(rows(list).get(1).startsWith("春节骑行|"));
		main.findViewById(R.id.text_search_time).performClick();
		// Adding the time filter from row 1 leaves no match, so the empty view's text is awaited
		// instead of a row count.
		chooseInPopup(1);
		waitFor("no sport event this week", () -> "找不到相关结果".equals(((TextView) list.getEmptyView()).getText().toString()));
		assertTrue(rows(list).isEmpty());

		main.findViewById(R.id.layout_titlebar_left).performClick();
		assertEquals("活动", title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_activity_menubar).getVisibility());
		waitFor("the plain list", () -> rows(list).size() == 5);
		// A filter left before its events come keeps them out of the plain list: the server,
		// held by its lock, answers only after the filter is left.
		main.findViewById(R.id.layout_activity_search).performClick();
		main.findViewById(R.id.text_search_type).performClick();
		synchronized (server) {
			chooseInPopup(3);
			main.findViewById(R.id.layout_titlebar_left).performClick();
		}
		// settle() lets the held-back answer run, and the list must still show the five plain rows
		// afterwards.
		settle();
		assertEquals(5, rows(list).size());

		main.findViewById(R.id.layout_activity_search).performClick();
		main.findViewById(R.id.layout_titlebar_right).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_activity_searchbar).getVisibility());
		// Lets any answer from switching into search mode arrive first, so it cannot land after
		// the keyword result.
		settle();
		((EditText) main.findViewById(R.id.text_activity_searchbar)).setText("桌游");
		main.findViewById(R.id.btn_activity_search).performClick();
		waitFor("the search result", () -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("周末桌游聚会|"));
		main.findViewById(R.id.layout_titlebar_left).performClick();

		Intent intent = new Intent(main, DetailActivity.class).putExtra("activityTid", "303");
		DetailActivity detail = open(intent, DetailActivity.class);
		waitFor("the event", () -> "女子羽毛球赛".equals(((TextView) detail.findViewById(R.id.text_activity_title)).getText().toString()));
		detail.findViewById(R.id.btn_activity_detail_attend).performClick();
		waitFor("the join", () -> "报名成功！".equals(lastToast()));

		main.findViewById(R.id.layout_activity_myjoin).performClick();
		assertEquals("我参加的", title(main));
		// Bob's joined events now number three, and the one just joined shows as the middle row.
		waitFor("my events", () -> rows(list).size() == 3);
		assertTrue(rows(list).get(1).startsWith("女子羽毛球赛|"));
	}

	@Test
	public void myEventsAskForLoginFirst() {
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_activity).performClick();
		waitFor("the events tab", () -> main.findViewById(R.id.activity_list) != null);
		// With no stored account, the my-joined button starts LoginActivity instead of loading a
		// list.
		main.findViewById(R.id.layout_activity_myjoin).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}
}
