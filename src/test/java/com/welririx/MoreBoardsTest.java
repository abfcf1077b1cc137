/*
 * Checks subscribing from the more-boards screen. clickBoardButton opens MoreBoradsActivity from
 * the main menu and waits for its two column tabs and the chosen column's board list. It checks
 * the label on the named board's action button, taps it, then backs out and delivers the
 * activity's result to MainActivity. lastMenuBoard reads the name of the last board in the main
 * menu, where a new subscription appears.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.welririx.activity.MainActivity;
import com.welririx.activity.MoreBoradsActivity;
import com.welririx.activity.R;
import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.model.ForumBoard;

import org.junit.Test;

public class MoreBoardsTest extends AppTest {

	/** Opens more boards from the menu and clicks the button of the board on the column's tab. */
	private void clickBoardButton(MainActivity main, int column, String board, String expectedText) {
		main.findViewById(R.id.left_menu_more).performClick();
		Intent more = shadowOf(main).getNextStartedActivityForResult().intent;
		MoreBoradsActivity activity = open(more, MoreBoradsActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		waitFor("the column tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals("娱乐", pager.getAdapter().getPageTitle(1));
		pager.setCurrentItem(column);
		// The pager's adapter is asked for the column's fragment so its board list can be read
		// once its view exists.
		Fragment fragment = (Fragment) ((FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, column);
		ListView list = (ListView) fragment.getView().findViewById(R.id.board_list);
		waitFor("the boards of the column", () -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh with no view to reuse, so each button label reflects the
			// board's current state.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).get(0).equals(board)) {
				Button button = (Button) row.findViewById(R.id.btn_more_board_list_item_action);
				assertEquals(expectedText, button.getText().toString());
				button.performClick();
			}
		}
		// The first board of the column is a menu board, still shown as subscribed after the tap.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("取消", ((Button) first.findViewById(R.id.btn_more_board_list_item_action)).getText().toString());
		activity.onBackPressed();
		shadowOf(main).receiveResult(more, shadowOf(activity).getResultCode(), null);
	}

	private static String lastMenuBoard(MainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.left_menu_list);
		return ((ForumBoard) menu.getAdapter().getItem(menu.getAdapter().getCount() - 1)).getName();
	}

	@Test
	public void subscribingAddsTheBoardToTheMenuAndUnsubscribingRemovesIt() {
		MainActivity main = startApp();
		// Column 1 is the 娱乐 tab, where the board first offers 订阅. After the tap it ends the menu
		// and is the one flag-1 board stored for Commons.DOMAIN.
		clickBoardButton(main, 1, "活动聚会", "订阅");
		assertEquals("活动聚会", lastMenuBoard(main));
		assertEquals(1, MopDataBaseServer.Instance().getBookingBoardList(Commons.DOMAIN, 1).size());
		assertTrue(main.findViewById(R.id.left_menu_list).isShown());

		// The same button now reads 取消. Tapping it removes the board and leaves 情感天空 as the last
		// menu entry.
		clickBoardButton(main, 1, "活动聚会", "取消");
		assertEquals("情感天空", lastMenuBoard(main));
		assertEquals(0, MopDataBaseServer.Instance().getBookingBoardList(Commons.DOMAIN, 1).size());
	}
}
