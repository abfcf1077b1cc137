/*
 * Drives MainActivity from startApp: the left menu and its entries, the posting and user-centre
 * tabs, the back key and the update prompt, each checked by the activity or intent it starts next.
 * Login is simulated by storing an account through logIn and delivering RESULT_OK to the main
 * screen. The exit path runs under a temporary SecurityManager, so System.exit can be observed
 * without ending the test JVM.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.activity.LoginActivity;
import com.welririx.activity.MainActivity;
import com.welririx.activity.MoreBoradsActivity;
import com.welririx.activity.R;
import com.welririx.activity.SettingsActivity;
import com.welririx.activity.TopicListActivity;
import com.welririx.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTest {

	@Test
	public void menuBoardOpensItsTopicsAndTheTabsAskForLoginFirst() throws Exception {
		MainActivity main = startApp();
		assertEquals("首页", ((TextView) main.findViewById(R.id.tv_titlebar_title)).getText().toString());
		ListView menu = (ListView) main.findViewById(R.id.left_menu_list);
		// Position 2 of the menu list is the board with fid 13, and its id and name travel to
		// TopicListActivity as extras.
		menu.performItemClick(null, 2, 2);
		Intent board = nextStarted(main);
		assertEquals(TopicListActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("13", board.getStringExtra("topicListFid"));
		assertEquals("旅游出行", board.getStringExtra("topicListName"));

		main.findViewById(R.id.tab_rb_posting).performClick();
		// The posting tab starts LoginActivity for a result, so the intent is read from the
		// started-for-result record.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		main.findViewById(R.id.tab_rb_usercenter).performClick();
		login = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The account is stored before the result arrives, so the RESULT_OK delivered next lets
		// the main screen open the user centre tab.
		logIn("alice", "alice123", "1");
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		waitFor("the user centre tab", () -> main.findViewById(R.id.vp_user_center) != null);
		assertEquals("个人资料", ((TextView) main.findViewById(R.id.tv_titlebar_title)).getText().toString());
	}

	@Test
	public void leftMenuEntriesOpenHomeMoreBoardsAndSettings() {
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_photo).performClick();
		waitFor("the photo wall", () -> main.findViewById(R.id.pic_list) != null);
		main.findViewById(R.id.layout_titlebar_left).performClick();
		assertTrue(main.findViewById(R.id.left_menu_list).isShown());
		main.findViewById(R.id.left_menu_home).performClick();
		waitFor("the home tab", () -> "首页".equals(((TextView) main.findViewById(R.id.tv_titlebar_title)).getText().toString()));
		assertFalse(main.findViewById(R.id.left_menu_list).isShown());

		main.findViewById(R.id.left_menu_more).performClick();
		assertEquals(MoreBoradsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.btn_leftframe_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void backOnceWarnsAndBackTwiceExits() {
		MainActivity main = startApp();
		// The first back press only warns, and the activity keeps running until a second press
		// follows.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		SecurityManager previous = System.getSecurityManager();
		// checkExit throws, which turns System.exit into a SecurityException the test can catch.
		// checkPermission allows everything else, including putting the previous manager back in
		// the finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second back press exits");
		} catch (SecurityException e) {
			// The message carries the exit status, showing the app asked to exit with code 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionAsksToUpdateUntilThatVersionIsIgnored() {
		// The version is set before startApp so that the check made at start already sees 313 as
		// newer.
		server.version.versioncode = "313";
		MainActivity main = startApp();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent update = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(server.version.url, update.getDataString());

		// The negative button records version 313 as ignored. After the dialog record is reset, a
		// fresh MainActivity shows no prompt for that version.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(SpUtils.getNeglectVerUpdata(main, "313"));
		ShadowAlertDialog.reset();
		open(new Intent(main, MainActivity.class), MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
