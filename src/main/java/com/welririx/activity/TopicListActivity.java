/*
 * Shows one forum's thread list, one page at a time. `refresh` fetches each page on a background
 * thread and parses it into a `TopicListObject`. `handler` takes the result back to the main
 * thread, where it appends the topics, updates the footer and empty-view text, and ends the
 * pull-to-refresh. `currentPage`, `pageCount` and `isLoading` are shared by the scroll listener,
 * the refresh listener and the handler, and together they decide whether reaching the footer asks
 * for the next page. Tapping a row opens `TopicDetailActivity` with that topic's tid.
 */
package com.welririx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welririx.adapter.TopicListAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.RequestObject;
import com.welririx.model.Topic;
import com.welririx.model.TopicListObject;
import com.welririx.net.NetUtil;
import com.welririx.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListActivity extends BaseActivity {
	private TitleBar title;
	private PullToRefreshListView pullToRefreshListView;
	private TopicListAdapter adapter;
	private List<Topic> topicList = new ArrayList<Topic>();
	private ListView homeListView;
	private LinearLayout loadingmore;
	private TextView emptyTextView;
	private TextView loadingMoreText;
	/**
	 * True only while a scroll-triggered page load is in flight, so the same next page is never
	 * requested twice at once.
	 */
	private boolean isLoading;
	private TopicListActivity activity;
	/**
	 * The 1-based page last requested; it is raised before a scroll load and lowered again if that
	 * load fails.
	 */
	private int currentPage = 1;
	/**
	 * Page total from the last response. It starts at 2 so the first scroll to the footer may ask
	 * for page 2 before any answer arrives, and a response of 0 means the forum has no threads.
	 */
	private int pageCount = 2;
	private String topicListName;
	private String fid; // 帖子列表标识
	/**
	 * Main-thread end of every load: `what` 0 means the request finished, even when nothing was
	 * parsed, and -1 carries the `AppException`.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (pageCount == 0) {
					// 数据为空
					emptyTextView.setText("没有相关的帖子");
				}
				// Example: with `pageCount` 3, once page 3 has arrived `currentPage` is 3, so the
				// footer says there is no more and the scroll listener stops asking.
				if (currentPage >= pageCount) {
					loadingMoreText.setText("没有更多了");
				} else {
					loadingMoreText.setText("上滑加载更多");
				}
				adapter.notifyDataSetChanged();
				// 放在最后
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				break;
			case -1:
				((AppException) msg.obj).makeToast(activity);
				// A failed page is asked again at the next scroll to the end.
				if (isLoading) {
					// Only the scroll path sets `isLoading`, so a failed pull-to-refresh leaves
					// `currentPage` at 1 and only a scroll load is rolled back.
					currentPage--;
					loadingMoreText.setText("上滑加载更多");
				}
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topiclist);
		// `fid` selects the forum for every request; `topicListName` must be read before
		// `initTitleBar`, which shows it as the title.
		fid = getIntent().getStringExtra("topicListFid");
		topicListName = getIntent().getStringExtra("topicListName");
		activity = this;
		initTitleBar(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topiclist_list);
		pullToRefreshListView.setTag("topicList");
		homeListView = pullToRefreshListView.getRefreshableView();
		emptyTextView = new TextView(this);
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setTextColor(Color.LTGRAY);
		emptyTextView.setText("正在努力为您加载帖子列表，请稍后...");
		// Shown while `topicList` is empty: first as a loading hint, later replaced with the
		// no-threads text when `pageCount` is 0.
		pullToRefreshListView.setEmptyView(emptyTextView);
		adapter = new TopicListAdapter(topicList, this);
		homeListView.setAdapter(adapter);
		loadingmore = (LinearLayout) getLayoutInflater().inflate(
				R.layout.topic_listitem_end, null);
		loadingMoreText = (TextView) loadingmore
				.findViewById(R.id.tv_topic_list_item_more);
		// The footer doubles as the load trigger, because the scroll listener loads more only
		// while it is on screen.
		homeListView.addFooterView(loadingmore);
		homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// position is offset by the pull-to-refresh header; the footer has no topic
				int index = position - 1;
				if (index < 0 || index >= topicList.size()) {
					return;
				}
				Intent intent = new Intent(activity, TopicDetailActivity.class);
				intent.putExtra("topicId", topicList.get(index)
						.getTid());
				activity.startActivity(intent);
			}
		});
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Runs on any scroll state change. Example: `currentPage` 1, `pageCount` 2 and the
				// footer visible lead to a request for page 2.
				if (loadingmore.isShown() && !isLoading
						&& currentPage < pageCount) {
					isLoading = true;
					currentPage++;
					loadingMoreText.setText("正在加载，请稍后..");
					refresh(currentPage);
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull starts over from page 1; the old topics are dropped first because
						// results are appended, so page 1 would otherwise follow them.
						topicList.clear();
						emptyTextView.setText("正在加载，请稍后..");
						adapter.notifyDataSetChanged();
						currentPage = 1;
						refresh(1);
					}
				});
		refresh(1);
	}

	private void refresh(final int pageId) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Builds a plain GET that neither sends nor stores cookies; only the page number
				// changes between calls.
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setWithCookie(false);
				ro.setUpdateCookie(false);
				ro.setUrl(url);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "threadlist");
				params.put("fid", fid);
				params.put("page", String.valueOf(pageId));
				ro.setSimpleParams(params);
				ro.setWithCookie(false);
				try {
					String result = NetUtil.get(ro);
					TopicListObject listObject = MopJsonParser
							.jsonStringToObject(result, TopicListObject.class);
					// A null parse leaves `pageCount` as it was, and message 0 is still sent, so
					// the screen just leaves its loading state.
					if (listObject != null) {
						pageCount = listObject.getPageNumber();
					}
					if (listObject != null && pageCount != 0) {
						// Changed on the main thread, where the list view reads the list.
						handler.post(new Runnable() {
							@Override
							public void run() {
								topicList.addAll(listObject.getThreadlist());
								adapter.notifyDataSetChanged();
							}
						});
					}
					// Sent after the post above, so on the same main looper the topics are added
					// before the footer text and refresh completion are updated.
					handler.sendEmptyMessage(0);
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void initTitleBar(TopicListActivity activity) {
		title = (TitleBar) findViewById(R.id.tb_topiclist_titlebar);
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		// A coloured bar with a back image on the left and the forum name as its title; only the
		// left button does anything.
		title.initTitleBar(0xfffd5240, backImg,topicListName,
				null, Color.WHITE, null);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		title.getTitleBar().setMinimumWidth(displayMetrics.widthPixels);
		title.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

			@Override
			public void onRightButtonClick() {

			}

			@Override
			public void onMidButtonClick() {

			}

			@Override
			public void onLeftButtonClick() {
				TopicListActivity.this.finish();
			}
		});
	}
}
