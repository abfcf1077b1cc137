/*
 * Lets the user find a city by typing a prefix, lists the matching cities from the local database,
 * and returns the tapped city's name and domain to the calling activity. Typing and the Enter key
 * both run the same prefix query through getCities and then refresh the adapter. The adapter reads
 * the shared cityList field on every call, so the list on screen follows whatever list that field
 * holds. Tapping a row ends the activity with RESULT_OK.
 */
package com.welririx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.database.MopDataBaseServer;
import com.welririx.model.City;
import com.welririx.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索城市
 * 
 */
public class SearchCityActivity extends BaseActivity {

	private SearchCityAdapter adapter;
	private ListView searchList;
	private EditText tv_search;
	/**
	 * Shared by the listeners and the adapter. The text watcher may swap in a new list object,
	 * which works because the adapter reads this field each time instead of keeping its own
	 * reference.
	 */
	private List<City> cityList = new ArrayList<City>();
	private MopDataBaseServer database;
	TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		initTitle();

		database = MopDataBaseServer.Instance();


		tv_search = (EditText) findViewById(R.id.et_activity_search_city);

		searchList = (ListView) findViewById(R.id.lv_search_city);
		adapter = new SearchCityAdapter();
		searchList.setAdapter(adapter);

		tv_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field text rather than s. An empty field clears the results
				// instead of querying, so deleting all input leaves an empty list.
				String keyword = tv_search.getText().toString();
				if (!"".equals(keyword)) {
					// Replaces the list reference with the query result. For example, typing "b"
					// lists each city whose name or initial starts with b.
					cityList = getCities(keyword);
				} else {
					cityList.clear();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tv_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Unlike typing, Enter trims spaces before querying and copies the result into
					// the existing list.
					List<City> searchCityList = getCities(tv_search.getText().toString().trim());
					if (searchCityList != null) {
						cityList.clear();
						cityList.addAll(searchCityList);
						adapter.notifyDataSetChanged();
						// The empty placeholder is shown and attached to the list only after an
						// Enter search that returns nothing.
						if (cityList.size() == 0) {
							View emptyView = findViewById(R.id.empty);
							emptyView.setVisibility(View.VISIBLE);
							searchList.setEmptyView(emptyView);
							adapter.notifyDataSetChanged();
						}
					}
					// Returning true consumes the Enter press, so the field does not handle it
					// further.
					return true;
				}
				return false;
			}
		});
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				// position indexes cityList directly, because getItem gives no City back.
				intent.putExtra("cityName", cityList.get(position).getName());
				intent.putExtra("domain", cityList.get(position).getDomain());
				setResult(RESULT_OK, intent);
				finish();

			}
		});
	}

	/**
	 * Builds a prefix match on the city and initial columns. Doubling each single quote keeps a
	 * keyword from closing the SQL string literal early, so O'Hare becomes O''Hare.
	 */
	private ArrayList<City> getCities(String keyword) {
		// 转义单引号，防止拼接 SQL 出错
		String safeKeyword = keyword.replace("'", "''");
		String sql = "SELECT * FROM citytable where city like '" + safeKeyword
				+ "%' or initial like '" + safeKeyword + "%'";
		return database.getCityList(sql);
	}

	class SearchCityAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when there is no recycled view. Recycled rows carry their
			// ViewHolder in the tag, so the name view is not looked up again.
			if (convertView == null) {
				mLayoutInflater = LayoutInflater.from(SearchCityActivity.this);
				convertView = mLayoutInflater.inflate(
						R.layout.activity_search_city_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_search_city_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_name.setText(cityList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
            TextView tv_name;
		}
	}

	private void initTitle() {
		titleBar = (TitleBar) findViewById(R.id.tb_topiclist_titlebar);
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		// Sets up a back arrow on the left and the title text. Only the left button has an action,
		// and it closes the screen.
		titleBar.initTitleBar(0xfffd5240, backImg, "搜索城市", null, Color.WHITE, null);
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Stretches the title bar to at least the full screen width in pixels.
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
