/*
 * Checks the launch screen. With the server stopped, it toasts a network error and still starts
 * the main screen, which shows the first city's name. A normal start stores the app config, saves
 * two cities to the database and shows the first city's five boards. A stored account with a wrong
 * password is cleared by the automatic login.
 */
package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.activity.LaunchActivity;
import com.welririx.activity.MainActivity;
import com.welririx.activity.R;
import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

	@Test
	public void serverDownShowsNetworkErrorAndStillOpensMain() {
		// The server is stopped before the launch activity is built, so every request made during
		// the start fails.
		server.stop();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent[] next = new Intent[1];
		waitFor("main to start", () -> (next[0] = nextStarted(launch)) != null);
		assertEquals("网络连接失败，请检查网络", lastToast());
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

		MainActivity main = open(next[0], MainActivity.class);
		waitFor("the home tab", () -> main.findViewById(R.id.home_topiclist_list) != null);
		assertEquals("南宁", ((TextView) main.findViewById(R.id.tv_titlebar_city)).getText().toString());
	}

	@Test
	public void startStoresConfigLoadsCitiesAndShowsTheCityBoards() throws Exception {
		MainActivity main = startApp();
		assertEquals("312", SpUtils.getAppConfig(main).getVersioncode());
		assertEquals(2, MopDataBaseServer.Instance().getCityList("SELECT * FROM citytable").size());
		assertEquals(server.address("nanning.forum.example"), Commons.DOMAIN);
		ListView menu = (ListView) main.findViewById(R.id.left_menu_list);
		assertEquals(5, menu.getAdapter().getCount());
		assertEquals("南宁美食", ((com.welririx.model.ForumBoard) menu.getAdapter().getItem(0)).getName());
		assertEquals("摄影天地", ((com.welririx.model.ForumBoard) menu.getAdapter().getItem(3)).getName());
	}

	@Test
	public void autoLoginClearsAStoredAccountWithAWrongPassword() throws Exception {
		logIn("alice", "wrong", "1");
		startApp();
		// The account is cleared only after the login answer comes back, so the test waits for the
		// stored name to become empty instead of checking once.
		waitFor("the account to be cleared", () -> "".equals(SpUtils.getUserAccount(RuntimeEnvironment.getApplication())[0]));
	}
}
