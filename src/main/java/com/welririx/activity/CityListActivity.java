/*
 * Lists every row of the local city table by name and returns the chosen city to the caller
 * through setResult. The rows are read once in onCreate and kept in cityList, so a tapped list
 * position maps back to the same City by index. Tapping the search text starts SearchCityActivity
 * for a result, and an OK answer from it is passed straight through as this screen's own result.
 * The caller therefore sees one reply shape from either path.
 */
package com.welririx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.model.City;
import com.welririx.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of the local city table. Choosing one, here or in the search, answers its
 * "cityName" and "domain".
 */
public class CityListActivity extends BaseActivity {
	/**
	 * Kept in the same order as the adapter's names, so one list position indexes both.
	 */
	private List<City> cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		initTitle();

		// The query has no ORDER BY, so rows appear in whatever order the database returns them.
		cityList = MopDataBaseServer.Instance().getCityList("SELECT * FROM citytable");
		List<String> names = new ArrayList<String>();
		for (City city : cityList) {
			names.add(city.getName());
		}
		ListView listView = (ListView) findViewById(R.id.lv_city_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_search_city_list_item,
				R.id.tv_search_city_name, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("cityName", cityList.get(position).getName());
				intent.putExtra("domain", cityList.get(position).getDomain());
				// RESULT_OK with both extras; leaving with the back key gives the caller no intent
				// at all.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.tv_city_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CityListActivity.this, SearchCityActivity.class),
						Commons.citySearchRequestCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Commons.citySearchRequestCode && resultCode == RESULT_OK) {
			// Forwards the search screen's intent unchanged, so its extras must use the same keys
			// as the ones put above.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void initTitle() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_topiclist_titlebar);
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		titleBar.initTitleBar(0xfffd5240, backImg, "选择城市", null, Color.WHITE, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stretches the bar to the full screen width in pixels.
		titleBar.getTitleBar().setMinimumWidth(dm.widthPixels);
		titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

			@Override
			public void onRightButtonClick() {
			}

			@Override
			public void onMidButtonClick() {
			}

			@Override
			public void onLeftButtonClick() {
				finish();
			}
		});
	}
}
