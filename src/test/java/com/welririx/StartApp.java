/*
 * Starts the app against a fresh stub server and prints the title bar, the boards of the left menu
 * and the rows of the home list. It only prints and asserts nothing.
 */
package com.welririx;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.activity.MainActivity;
import com.welririx.activity.R;
import com.welririx.model.ForumBoard;

import org.junit.Test;

/**
 * The app's start: a fresh stub forum server, then the app from LaunchActivity under Robolectric;
 * prints what the main screen shows. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		MainActivity main = startApp();
		final ListView home = (ListView) main.findViewById(R.id.home_topiclist_list).findViewById(android.R.id.list);
		waitFor("the home topics", () -> home.getAdapter().getCount() > 3);
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.tv_titlebar_title)).getText()
				+ "  City: " + ((TextView) main.findViewById(R.id.tv_titlebar_city)).getText());
		ListAdapter menu = ((ListView) main.findViewById(R.id.left_menu_list)).getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			System.out.println("Menu board: " + ((ForumBoard) menu.getItem(i)).getName());
		}
		ListAdapter topics = home.getAdapter();
		// Header and footer rows are skipped. With one of each and 7 adapter entries, positions 1
		// to 5 are printed.
		for (int i = home.getHeaderViewsCount(); i < topics.getCount() - home.getFooterViewsCount(); i++) {
			System.out.println("Home: " + texts(topics.getView(i, null, home)));
		}
	}
}
