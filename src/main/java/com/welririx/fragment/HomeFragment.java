/*
 * Runs the home tab: a pull-to-refresh topic list grouped by board, with an ad banner as its
 * header. fbList works as a queue of boards. Each load fetches the head board's threads on a
 * worker thread, appends a separator Topic plus those threads to topicList, and message 0 then
 * removes that board, so reaching the footer loads the next one. Banner ads are fetched
 * separately. Message 2 builds an endlessly paging ViewPager with an indicator strip, and mHandler
 * then advances it every four seconds. Worker threads never touch views; they report through
 * handler on the main thread (0 board loaded, -1 AppException, 2 ads ready, 4 set page).
 */
package com.welririx.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welririx.activity.R;
import com.welririx.adapter.HomeListAdapter;
import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.Advertisement;
import com.welririx.model.ForumBoard;
import com.welririx.model.RequestObject;
import com.welririx.model.Topic;
import com.welririx.net.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

	private ListView homeListView;
	private ViewPager topViewPager;
	private ViewGroup group;
	/**
	 * One coloured strip per ad, rebuilt by message 2. The strip at the selected ad's index is red
	 * and the rest are grey.
	 */
	private TextView[] tips; // 页面指示器
	private FragmentActivity activity = null;
	/**
	 * Delay in milliseconds between automatic banner advances.
	 */
	private static final int PHOTO_CHANGE_TIME = 4000;
	// 消息更新变量
	private static final int MSG_CHANGE_PHOTO = 1;
	private TopVPAdapter topVPAdapter;
	/**
	 * Written by ScrollTask and applied to the pager by message 4.
	 */
	private int currentItem = 0;
	/**
	 * getTopInfo's worker thread replaces this list whole. Main-thread code reads it only after
	 * message 2 has arrived.
	 */
	private ArrayList<Advertisement> headPicData = new ArrayList<Advertisement>();
	private List<Topic> topicList = new ArrayList<Topic>();
	/**
	 * Blocks a second board load while one is still in flight. The scroll listener sets it, and
	 * messages 0 and -1 clear it.
	 */
	private Boolean isLoading = false;
	private HomeListAdapter adapter;
	private TextView emptyTv;
	private LinearLayout loadingmore;
	private TextView loadingmore_text;
	/**
	 * The queue of boards still to load. Its head is the board that the next refresh requests.
	 */
	private List<ForumBoard> fbList = new ArrayList<ForumBoard>();
	private int fid;
	static FrameLayout homeGallery;
	private MopDataBaseServer boardServer;
	/**
	 * Becomes true once mHandler has advanced the banner. Message 2 posts the first tick only
	 * while it is false.
	 */
	private boolean isAutoChange = false;
	private PullToRefreshListView homePullToRefreshListView;
	
	/**
	 * Replaces the board queue and clears the shown topics, but starts no load itself; initData or
	 * refresh does that. Before onCreateView the adapter is null, so it notifies the list only
	 * once the list exists.
	 */
	public void initFbList(List<ForumBoard> list) {
		fbList.clear();
		topicList.clear();
		this.fbList.addAll(list);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Computes the next banner page, wrapping at the ad count (with page 2 of 3 ads it gives
	 * (2+1)%3 = 0), and asks message 4 to show it. headPicData must be non-empty here.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (topViewPager) {
				currentItem = topViewPager.getCurrentItem();
				currentItem = (currentItem + 1) % headPicData.size();
				handler.sendEmptyMessage(4);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// One board's topics have been appended. Removing the queue head moves the next load
			// on to the following board. When the queue is empty, the footer reports that nothing
			// more is left.
			case 0:// 当前的版块数据
				if (homePullToRefreshListView.isRefreshing()) {
					homePullToRefreshListView.onRefreshComplete();
				}
				adapter.notifyDataSetChanged();
				
			if(fbList!=null&&fbList.size()>0){
				fbList.remove(0);
			}
				
				isLoading = false;
				if (fbList.size() == 0) {
					loadingmore_text.setText("没有更多了");
				}
				break;
			// The AppException shows its own toast. The failed board stays at the queue head,
			// because only message 0 removes it, so the next scroll or pull retries the same
			// board.
			case -1:
				((AppException) msg.obj).makeToast(activity);
				if (homePullToRefreshListView.isRefreshing()) {
					homePullToRefreshListView.onRefreshComplete();
				}
				isLoading = false;
				break;
			// Ads have arrived. The banner stays hidden when there are none, or when the fragment
			// has no activity to supply a FragmentManager.
			case 2:
				if (homePullToRefreshListView.isRefreshing()) {
					homePullToRefreshListView.onRefreshComplete();
				}
				// No banner without ads, nor once the fragment has left its activity.
				if (headPicData.size() == 0 || !isAdded()) {
					break;
				}
				topViewPager.setVisibility(View.VISIBLE);
				// A fresh adapter, together with POSITION_NONE, makes the pager rebuild every page
				// from the new ad list.
				topVPAdapter = null;
				topVPAdapter = new TopVPAdapter(
						activity.getSupportFragmentManager());
				topViewPager.setAdapter(topVPAdapter);

				group.removeAllViewsInLayout();
				tips = new TextView[headPicData.size()];
				// With a single ad the indicator strip is hidden, though it is still built.
				if (headPicData.size() <= 1) {
					group.setVisibility(View.GONE);
				}

				for (int i = 0; i < tips.length; i++) {
					TextView tip = new TextView(getActivity());
					Log.i("sky", "dp:" + getResources().getDisplayMetrics().xdpi);

					// Each strip is the screen width divided by the ad count and 10 px high; for
					// example 1080 px with 3 ads gives 360 px per strip.
					tip.setLayoutParams(new LinearLayout.LayoutParams(getResources()
							.getDisplayMetrics().widthPixels
							/ headPicData.size(), 10));
					tips[i] = tip;
					if (i == 0) {
						tips[i].setBackgroundColor(0xFFE30000); // 选中状态
					} else {
						tips[i].setBackgroundColor(0xFFCCCCCC); // 未选中状态
					}
					group.addView(tip);
				}

				topViewPager.setCurrentItem(0);
				// Only the first tick is posted here. After that, each mHandler tick schedules the
				// next one itself.
				if (!isAutoChange) {
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
				}

				break;
			case 4:
				topViewPager.setCurrentItem(currentItem);
				break;
			}
		}
	};

	/**
	 * Colours only the strip at selectItemsIndex red and greys the rest. It expects tips to have
	 * been built by message 2.
	 */
	private void setImageBackground(int selectItemsIndex) {

		for (int i = 0; i < tips.length; i++) {
			if (i == selectItemsIndex) {
				tips[i].setBackgroundColor(0xFFE30000);
			} else {
				tips[i].setBackgroundColor(0xFFCCCCCC);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, adapter and footer are all set up before getTopicListFromLocal and initData run
		// at the end, so worker results always find a list to update.
		activity = getActivity();
		boardServer = MopDataBaseServer.Instance();
		View extendView = inflater.inflate(R.layout.tab_home, container, false);
		homePullToRefreshListView = (PullToRefreshListView) extendView
				.findViewById(R.id.home_topiclist_list);
		homeListView = homePullToRefreshListView.getRefreshableView();
		// The banner is inflated on its own and added as a list header, so it scrolls away with
		// the topics.
		homeGallery = (FrameLayout) inflater.inflate(
				R.layout.home_head_gallery, null);
		topViewPager = (ViewPager) homeGallery.findViewById(R.id.vp_home_head);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The banner height is 160 dp converted with the screen density; at density 2.0 that is
		// 320 px.
		topViewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				(int) (dm.density * 160.0F)));
		homeListView.addHeaderView(homeGallery);
		// 设置空数据提示
		emptyTv = new TextView(activity);
		emptyTv.setGravity(Gravity.CENTER);
		emptyTv.setTextColor(0xFFCCCCCC);
		emptyTv.setText("正在努力为您加载帖子列表，请稍后...");
		// This loading text stays visible until topicList has entries.
		homePullToRefreshListView.setEmptyView(emptyTv);
		adapter = new HomeListAdapter(topicList, activity);
		homeListView.setAdapter(adapter);
		loadingmore = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.home_listitem_end, null);
		loadingmore_text = (TextView) loadingmore
				.findViewById(R.id.tv_list_item_more);
		// The footer doubles as the load-more trigger: the scroll listener checks whether it is on
		// screen.
		homeListView.addFooterView(loadingmore);
		topVPAdapter = new TopVPAdapter(activity.getSupportFragmentManager());
		topViewPager.setAdapter(topVPAdapter);
		group = (ViewGroup) homeGallery.findViewById(R.id.viewGroup);

		topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			boolean isScrolled = false;

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// The pager position is unbounded, so taking it modulo the ad count gives the
				// strip index; for example page 7 with 3 ads lights strip 1.
				setImageBackground(position % headPicData.size());

			}

		});
		//上拉加载更多	
		homePullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll-state change while the footer is visible starts loading the head
				// board, unless a load is already running or the queue is empty.
				if (loadingmore.isShown()) {
					if (!isLoading && fbList.size() > 0) {
						isLoading = true;
						loadingmore_text.setText("正在加载，请稍后.."); // 正在加载
						// fid is parsed with Integer.valueOf, so a fid that is not numeric throws
						// NumberFormatException here.
						refresh(Integer.valueOf(fbList.get(0).getFid()), fbList.get(0).getName());
						Log.i("sky", "onScrollStateChanged"+fbList.get(0).getFid());
					
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		//下拉刷新
		homePullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			/**
			 * 下拉刷新，加载当前版块的数据
			 */
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//刷新
				if (fbList.size() > 0) {
					refresh(Integer.valueOf(fbList.get(0).getFid()), fbList.get(0).getName());
					if (headPicData.size() == 0) {
						getTopInfo();
					}
				}else{
					if (homePullToRefreshListView.isRefreshing()) {
						homePullToRefreshListView.onRefreshComplete();
					}
				}

			}

			
		});
		getTopicListFromLocal();
		initData();
		return extendView;
	}

	/**
	 * Hides the banner until message 2 shows it, fetches ads, and starts the first board load if a
	 * queue is already set.
	 */
	public void initData() {
		if (topViewPager != null) {
			topViewPager.setVisibility(View.GONE);
		}
		getTopInfo();
		if (fbList.size() > 0) {
			refresh(Integer.valueOf(fbList.get(0).getFid()), (fbList.get(0)).getName());
		}
	}

	private void getTopicListFromLocal() {
		
	}

	/**
	 * On a worker thread, GETs the page with "?mod=advertisement", parses the reply into
	 * Advertisement objects, replaces headPicData with them, then posts message 2, or message -1
	 * with the AppException.
	 */
	private void getTopInfo() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				RequestObject ro = new RequestObject();
				ro.setUrl(Commons.BASE_URL + Commons.DOMAIN + Commons.PAGE
						+ "?mod=advertisement");
				try {
					headPicData = MopJsonParser.jsonStringToArrayList(
							NetUtil.get(ro), Advertisement.class);
					handler.sendEmptyMessage(2);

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

	/**
	 * Stores fid and loads that board on a worker thread with mod=forum, do=home_thread and fid as
	 * parameters, without cookies. The board's threads are preceded by a separator Topic whose pic
	 * is "-1" and whose message is the board name.
	 */
	public void refresh(final int fid, final String typeName) {
		this.fid = fid;
		new Thread() {
			@Override
			public void run() {
				super.run();
				String url = Commons.BASE_URL + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setUrl(url);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "home_thread");
				params.put("fid", String.valueOf(fid));
				ro.setSimpleParams(params);
				ro.setWithCookie(false);
				try {
					String result = NetUtil.get(ro);
					final Topic topic = new Topic();
					topic.setFid(String.valueOf(fid));
					topic.setPic("-1");
					topic.setMessage(typeName);
					final List<Topic> tempTopicList = MopJsonParser
							.jsonStringToArrayList(result, Topic.class);
					// Changed on the main thread, where the list view reads the list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							topicList.add(topic);
							topicList.addAll(tempTopicList);
							adapter.notifyDataSetChanged();
						}
					});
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing: onResume starts the "Home" page and onPause ends it.
		MobclickAgent.onPageStart("Home");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Home");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner's turning stops with its view; the next view's ads start it again.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		isAutoChange = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the banner can keep advancing. instantiateItem folds the
	 * position to tp = position % ad count, asks FragmentPagerAdapter for that index, and hands
	 * the fragment its ad; page 7 with 3 ads reuses index 1. getItem only creates an empty page.
	 */
	private class TopVPAdapter extends FragmentPagerAdapter {

		public TopVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int tp = position % headPicData.size();
			HomeTopArrayListFragment htf = (HomeTopArrayListFragment) super
					.instantiateItem(container, tp);
			htf.setTopItemMsg(headPicData.get(tp), tp);
			return htf;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and recreate its pages whenever the
			// data set changes.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Fragment getItem(int position) {
			return new HomeTopArrayListFragment();
		}
	}

	/**
	 * Each MSG_CHANGE_PHOTO tick moves the banner forward one page and schedules the next tick
	 * 4000 ms later. The chain runs until onDestroyView removes pending ticks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PHOTO:
				int index = topViewPager.getCurrentItem();
				topViewPager.setCurrentItem(index + 1);
				isAutoChange = true;
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
						PHOTO_CHANGE_TIME);
				break;
			}
			super.dispatchMessage(msg);

		};
	};
}
