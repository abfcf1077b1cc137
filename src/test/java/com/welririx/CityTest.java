/*
 * Checks city switching against the server's two cities: choosing the second city from the list
 * opened by the title, finding a city by its initial in the search screen, and accepting the
 * switch dialog shown for a located city. The first and last paths share assertShowsGuilin, so
 * both must leave the main screen with the same title, domain, five boards and home topics.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.welririx.activity.CityListActivity;
import com.welririx.activity.MainActivity;
import com.welririx.activity.R;
import com.welririx.activity.SearchCityActivity;
import com.welririx.data.Commons;
import com.welririx.model.ForumBoard;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CityTest extends AppTest {

	/**
	 * Waits on the first board's name, not just a non-empty menu, because the first city's boards
	 * already fill the menu before the switch and would pass a plain count check.
	 */
	private void assertShowsGuilin(final MainActivity main) {
		final ListView menu = (ListView) main.findViewById(R.id.left_menu_list);
		waitFor("the Guilin boards", () -> menu.getAdapter().getCount() > 0
				&& "桂林美食".equals(((ForumBoard) menu.getAdapter().getItem(0)).getName()));
		assertEquals("桂林", ((TextView) main.findViewById(R.id.tv_titlebar_city)).getText().toString());
		assertEquals(server.address("guilin.forum.example"), Commons.DOMAIN);
		assertEquals(5, menu.getAdapter().getCount());
		ListView home = (ListView) main.findViewById(R.id.home_topiclist_list).findViewById(android.R.id.list);
		waitFor("the Guilin home topics", () -> rows(home).contains("桂林美食"));
	}

	@Test
	public void choosingTheSecondCityReloadsTitleAndBoards() {
		MainActivity main = startApp();
		main.findViewById(R.id.tv_titlebar_city).performClick();
		Intent cities = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CityListActivity.class.getName(), cities.getComponent().getClassName());

		CityListActivity list = open(cities, CityListActivity.class);
		ListView listView = (ListView) list.findViewById(R.id.lv_city_list);
		assertEquals(2, listView.getAdapter().getCount());
		// Row 1 is the second of the two cities. A click with a null view reaches the list's item
		// listener, which finishes the activity with a result.
		listView.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(cities, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertShowsGuilin(main);
	}

	@Test
	public void searchFindsACityByInitialAndShowsTheEmptyViewForNoMatch() {
		MainActivity main = startApp();
		CityListActivity list = open(new Intent(main, CityListActivity.class), CityListActivity.class);
		list.findViewById(R.id.tv_city_search).performClick();
		Intent search = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(SearchCityActivity.class.getName(), search.getComponent().getClassName());

		SearchCityActivity searchCity = open(search, SearchCityActivity.class);
		EditText field = (EditText) searchCity.findViewById(R.id.et_activity_search_city);
		ListView results = (ListView) searchCity.findViewById(R.id.lv_search_city);
		field.setText("xyz");
		// The Enter key event submits the search. Since "xyz" matches no city, the adapter stays
		// empty and the empty view shows.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(0, results.getAdapter().getCount());
		assertTrue(searchCity.findViewById(R.id.empty).getVisibility() == android.view.View.VISIBLE);

		// An empty query lists no city at all, while the single initial "G" already narrows the
		// results to one.
		field.setText("");
		assertEquals(0, results.getAdapter().getCount());
		field.setText("G");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("桂林", texts(results.getAdapter().getView(0, null, results)).get(0));
		results.performItemClick(null, 0, 0);
		assertEquals("桂林", shadowOf(searchCity).getResultIntent().getStringExtra("cityName"));

		// The search screen's result is passed back by hand as RESULT_OK, and the city list then
		// finishes with the chosen city's domain as its own result.
		shadowOf(list).receiveResult(search, Activity.RESULT_OK, shadowOf(searchCity).getResultIntent());
		assertTrue(list.isFinishing());
		assertEquals(server.address("guilin.forum.example"), shadowOf(list).getResultIntent().getStringExtra("domain"));
	}

	@Test
	public void aLocatedOtherCityOffersToSwitch() {
		// The located city differs from the first city, so the main screen offers a switch in the
		// latest AlertDialog, and its positive button accepts it.
		LocationClient.setSimulatedLocation(new BDLocation("桂林市"));
		MainActivity main = startApp();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertShowsGuilin(main);
	}
}
