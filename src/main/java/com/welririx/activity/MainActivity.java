/*
 * Runs the app's main screen. It hosts four tab fragments under a title bar and a left sliding
 * menu of forum boards. The chosen city's domain is kept in Commons.DOMAIN, and Baidu location is
 * used to offer a city switch. onCreate resolves the domain and builds the views, then calls
 * initLeftData, which fetches boards on a worker thread and posts the result to the handler. The
 * handler merges server boards with locally subscribed ones and either creates the TabAdapter or,
 * after a city switch flagged by isSwitchCity, reloads the fragments. onActivityResult reacts to
 * the boards, city, login and posting screens.
 */
package com.welririx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welririx.adapter.LeftMenuListAdapter;
import com.welririx.adapter.TabAdapter;
import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.fragment.HomeFragment;
import com.welririx.fragment.NewActivityFragment;
import com.welririx.fragment.PhotoFragment;
import com.welririx.fragment.UserCenterFragment;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ForumBoard;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.MopUtils;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;
import com.welririx.widget.TitleBar;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对应应用内的“首页”和“更多”
 * 
 */
public class MainActivity extends SlidingFragmentActivity implements Animation.AnimationListener {

	/**
	 * Sliding menu taken from the base activity; the title's left button opens it and the home
	 * menu item toggles it.
	 */
	private SlidingMenu sm;
	private ImageView settingsBtn;
	private ListView boardList;
	private LinearLayout left_menu_home;
	private LinearLayout left_menu_more;

	private HomeFragment homeFragment;
	private NewActivityFragment activityFragment;
	private PhotoFragment photoFragment;
	private UserCenterFragment userCenterFragment;

	/**
	 * Filled in the order home, activity, photo, user center, and handed to TabAdapter in that
	 * order.
	 */
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();

	private MopDataBaseServer boardServer;
	private ArrayList<ForumBoard> leftBoardList = new ArrayList<ForumBoard>();

	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	private RadioGroup rgs;
	private int tabIndex;
	private RadioButton rbTabHome;
	private String city;
	TabAdapter tabAdapter;
	/**
	 * Written by the worker thread in initLeftData and read by the handler on the main thread
	 * after message 0 arrives.
	 */
	List<ForumBoard> serverBoardList = new ArrayList<ForumBoard>();
	/**
	 * Backing list of the left menu adapter. It is cleared and refilled in place, never replaced,
	 * so the adapter keeps seeing the same object.
	 */
	List<ForumBoard> boardsServerAndLocal = new ArrayList<ForumBoard>();

	private LeftMenuListAdapter leftListAdapter;
	/**
	 * Static flag set when the city changes. The handler reads it to choose between building tabs
	 * and refreshing existing fragments, then resets it to false.
	 */
	public static Boolean isSwitchCity = false;
    /**
     * Counts back presses; it is reset by a 3-second timer and on every resume.
     */
    private int clickBackCount=0;
    private boolean mIsTitleHide=false;
    /**
     * Cleared when an animation ends.
     */
    private boolean mIsAnim=false;
	TitleBar title;
	/**
	 * Made visible when an animation starts and hidden at its end if mIsTitleHide is set.
	 */
	private LinearLayout tv;
	private static final String TAG = SlidingFragmentActivity.class
			.getSimpleName();


	/**
	 * 初始化应用主界面, 首页等布局初始化, 数据请求
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_App_Day);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		setBehindContentView(R.layout.menu_left_frame);
		boardServer = MopDataBaseServer.Instance();

		// 定位服务
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		setLocationOption();

		// 设置当前的选择的城市名称和对应的域名
		city = SpUtils.getCity(this);
		// The domain is resolved from the saved city before initLeftData, whose worker thread
		// builds its URL from Commons.DOMAIN.
		String domain = boardServer.getDomainByCityName(city);
		Commons.DOMAIN = domain;

		sm = getSlidingMenu();
		sm.setId(R.id.slidingmenumain);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); // 设置滑动菜单的属性值:边缘滑动
		sm.setMode(SlidingMenu.LEFT);// 设置为左侧滑动菜单
		sm.setShadowWidth(15);// 设置阴影宽度
		// Menu width is 192 dp converted to pixels; at density 2.0 that is 384 px.
		sm.setBehindWidth((int) (192 * getResources().getDisplayMetrics().density));
		sm.setFadeDegree(0.35f);// 设置淡入淡出的比例

		// 获取标签组件
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		rbTabHome = (RadioButton) findViewById(R.id.tab_rb_home);

		// 添加子界面
		homeFragment = new HomeFragment();
		activityFragment = new NewActivityFragment();
		photoFragment = new PhotoFragment();
		userCenterFragment = new UserCenterFragment();

		// 往列表中添加fragment
		fragmentsList.add(homeFragment);
		fragmentsList.add(activityFragment);
		fragmentsList.add(photoFragment);
		fragmentsList.add(userCenterFragment);

		// initTitle must run before the handler calls initTab, because TabAdapter receives the
		// title bar. initLeftViews must create leftListAdapter before the handler notifies it.
		checkUpdate();
		initTitle();
		initLeftViews();
		initLeftData();
	}

	/**
	 * 检查是否有新的版本
	 */
	private void checkUpdate() {
		int versionCode = MopUtils.getVersionCode(this);
		// The configured version is a numeric string; an empty string means no update info. For
		// example, installed code 12 and config "13" show the update dialog unless 13 was marked
		// as ignored.
		String newVersionCode = SpUtils.getAppConfig(this).getVersioncode();
		// 版本版本号(整数) < 新版本 （则弹出版本更新）
		if (!"".equals(newVersionCode)
				&& (versionCode < Integer.valueOf(newVersionCode))) {
			// 判断是否选择了已忽略的版本
			if (!SpUtils.getNeglectVerUpdata(this, newVersionCode)) {
				// 显示版本升级
				MopUtils.showUpdateMessage(this, SpUtils.getAppConfig(this)
						.getUrl());
			}
		}
	}

	/**
	 * 初始化Tab标签
	 */
	private void initTab() {
		// Runs only from the handler, so the home fragment has its board list before TabAdapter
		// shows the tabs.
		homeFragment.initFbList(fbServerList);
		// 在布局界面中显示tab标签
		tabAdapter = new TabAdapter(this, fragmentsList, title, city,
				R.id.tab_content, rgs);

		// 处理不同类型的点击事件
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new TabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						// Only index 1, the activity tab, needs extra work. Its search views are
						// reset to the menu bar only when its layout is already inflated, which
						// the null check detects.
						switch (index) {
						case 1:// 活动选项
							if (findViewById(R.id.layout_activity_search_type) != null) {
								findViewById(R.id.layout_activity_search_type)
										.setVisibility(View.GONE);
								findViewById(R.id.layout_activity_searchbar)
										.setVisibility(View.GONE);
								findViewById(R.id.layout_activity_menubar)
										.setVisibility(View.VISIBLE);
								// 取消搜索框内容清空历史搜索,弹出搜索框
								activityFragment.filterCancel();
							}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 直接连续点击两次即可退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Post-increment: the first press (0 becomes 1) shows a toast and schedules a reset
			// after 3000 ms. A second press inside that window (value 1) finishes and ends the
			// process. Later presses match no case but are still consumed by returning true.
			switch (clickBackCount++) {
			case 0:
				Toast.makeText(this, R.string.click_again_exit,
						Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						clickBackCount=0;
					}
				}, 3000);
				break;
			case 1:
				finish();
				System.exit(0);
				break;
			}
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 主界面左侧滑动菜单的初始化
	 */
	private void initLeftViews() {

		settingsBtn = (ImageView) findViewById(R.id.btn_leftframe_settings);
		settingsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.startActivity(new Intent(MainActivity.this,
						SettingsActivity.class));
			}
		});
		boardList = (ListView) findViewById(R.id.left_menu_list);
		boardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes boardsServerAndLocal directly, the same list the
				// adapter displays.
				Intent intent = new Intent(MainActivity.this,
						TopicListActivity.class);
				intent.putExtra("topicListFid",
						boardsServerAndLocal.get(position).getFid());
				intent.putExtra("topicListName", boardsServerAndLocal
						.get(position).getName());
				MainActivity.this.startActivity(intent);
			}
		});

		// 点击首页
		left_menu_home = (LinearLayout) findViewById(R.id.left_menu_home);
		left_menu_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the menu, then clicking the home radio button switches the tab through
				// the radio group.
				sm.toggle();// 切换
				rbTabHome.performClick();
			}
		});
		// 点击更多版块
		left_menu_more = (LinearLayout) findViewById(R.id.left_menu_more);
		left_menu_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MoreBoradsActivity.class);
				// The result is handled under bookingRequestCode in onActivityResult, which
				// reloads local subscriptions.
				startActivityForResult(intent, Commons.bookingRequestCode);
			}
		});
		// 展示左侧的列表
		leftListAdapter = new LeftMenuListAdapter(this, boardsServerAndLocal);
		boardList.setAdapter(leftListAdapter);
	}

	/**
	 * Holds at most five server boards, or the cached boards on failure. It is given to the home
	 * fragment and placed at the top of the menu.
	 */
	private List<ForumBoard> fbServerList = new ArrayList<ForumBoard>();

	/**
	 * 左侧滑动菜单的数据初始化
	 */
	private void initLeftData() {

		// The network request runs off the main thread. Its outcome reaches the handler as what 0
		// on success, or what -1 with the AppException in obj.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The URL reads Commons.DOMAIN when the thread runs. The domain must therefore be
				// set before this is called, as onCreate and onActivityResult do.
				String url = "http://" + Commons.DOMAIN
						+ "/app_wap.php?mod=forum&do=forumlist";
				Log.i(TAG, "url:" + url);
				try {

					// 定义请求对象
					RequestObject ro = new RequestObject();
					ro.setWithCookie(false);
					ro.setUrl(url);

					// 请求数据,并处理数据
					String result = NetUtil.get(ro);
					serverBoardList.clear();
					serverBoardList = MopJsonParser.jsonStringToArrayList(
							result, ForumBoard.class);
					// 发送handler
					handler.sendEmptyMessage(0);
				} catch (AppException e) {
					e.printStackTrace();
					// 发送handler
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Handler处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 更新数据库
				fbServerList.clear();
				List<ForumBoard> cacheList = new ArrayList<ForumBoard>();
				// Earlier cache rows (flag 2) are removed first, so the cache ends up holding only
				// the newest boards.
				boardServer.deleteCacheBoard(2); // 删除符合条件的临时板块信息
				if (serverBoardList.size() > 0) {
					int serverListSize = serverBoardList.size();
					// Only the first five boards are kept: 8 boards give 5 and 3 boards give 3.
					if (serverListSize >= 5) {
						for (int i = 0; i < 5; i++) {
							ForumBoard fb = serverBoardList.get(i);
							// Flag 1 marks boards shown in the menu.
							fb.setIsSubscribed(1);
							fb.setDomain(Commons.DOMAIN);
							fbServerList.add(fb);
						}
						for (int i = 0; i < 5; i++) {
							ForumBoard fbCache = serverBoardList.get(i);
							// Flag 2 marks cache rows; the failure branch reads them back with
							// getBookingBoardList(domain, 2).
							fbCache.setIsSubscribed(2);
							fbCache.setDomain(Commons.DOMAIN);
							cacheList.add(fbCache);
						}

					} else {
						for (int i = 0; i < serverListSize; i++) {
							ForumBoard fb = serverBoardList.get(i);
							fb.setIsSubscribed(1);
							fb.setDomain(Commons.DOMAIN);
							fbServerList.add(fb);
						}
						for (int i = 0; i < serverListSize; i++) {
							ForumBoard fbCache = serverBoardList.get(i);
							fbCache.setIsSubscribed(2);
							fbCache.setDomain(Commons.DOMAIN);
							cacheList.add(fbCache);
						}
					}
					// Runs only when the server returned boards; an empty reply leaves the cache
					// emptied by the delete above.
					boardServer.insertBoardList(cacheList);
				}
				boardsServerAndLocal.clear();
				// Locally subscribed boards (flag 1) for the current domain, appended after the
				// server boards.
				List<ForumBoard> boardsLocal = boardServer.getBookingBoardList(
						Commons.DOMAIN, 1);

				// Server boards come first, then local subscriptions. The menu's item click
				// indexes this combined list by position, so this order and the adapter's order
				// must stay the same.
				boardsServerAndLocal.addAll(fbServerList);
				boardsServerAndLocal.addAll(boardsLocal);
				leftListAdapter.notifyDataSetChanged();

				// 初始化Tab标签
				if (!isSwitchCity) {
					initTab();
				} else {
					homeFragment.initFbList(fbServerList);
					homeFragment.initData();
					if (activityFragment.isAdded()) {
						activityFragment.initActivityData();
					}
					if(photoFragment.isAdded()){
						photoFragment.initPhotoData();
					}
				}
				
				isSwitchCity = false;
				break;
			// On a failed request the error is shown and the menu falls back to the cached flag-2
			// boards for the current domain.
			case -1:
				// 请求异常的时候
				((AppException) msg.obj).makeToast(MainActivity.this);

				// 读取缓存的版块信息
				fbServerList.clear();
				List<ForumBoard> cacheForumBoradList = boardServer
						.getBookingBoardList(Commons.DOMAIN, 2);
				fbServerList.addAll(cacheForumBoradList);
				List<ForumBoard> local = boardServer.getBookingBoardList(
						Commons.DOMAIN, 1);
				boardsServerAndLocal.clear();
				boardsServerAndLocal.addAll(fbServerList);
				boardsServerAndLocal.addAll(local);
				leftListAdapter.notifyDataSetChanged();

				// The home fragment gets the cached list before initTab builds the tabs.
				homeFragment.initFbList(fbServerList);

				// 初始化Tab标签
				if (!isSwitchCity) {
					initTab();
				} else {
					// On a failed city switch only the home fragment reloads, and only if it is
					// attached.
					if (homeFragment.isAdded()) {
						homeFragment.initData();
					}
				}
				isSwitchCity = false;
				break;
			}
		}
	};

	/**
	 * 初始化定位相关信息
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setServiceName("com.baidu.location.service_v2.9");// 服务的位置名称
		option.setPoiExtraInfo(true);
		// The address type "all" makes the delivered location carry address fields, including the
		// city read by the listener.
		option.setAddrType("all");
		option.setPriority(1);
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		// 更改当前选择的城市
		city = SpUtils.getCity(this);
		title = (TitleBar) findViewById(R.id.tb_topiclist_titlebar);

		// 获取屏幕的相关信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 设置向下小箭头为选择城市按钮
		Drawable downArrow = getResources().getDrawable(
				R.drawable.btn_titlebar_down);
		// setCompoundDrawables draws only within the drawable's bounds, so the bounds are set here
		// from its minimum size.
		downArrow.setBounds(0, 0, downArrow.getMinimumWidth(),
				downArrow.getMinimumHeight());// 为Drawable对象设置宽和高
		TextView cityView = (TextView) title.findViewById(R.id.tv_titlebar_city);
		cityView.setCompoundDrawables(null, null, downArrow, null);// 设置在右边显示向下箭头

		// 设置左侧菜单的点击事件
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_menu);
		backImg.setScaleType(ImageView.ScaleType.CENTER);

		// The left image opens the menu, and the middle text shows the city and opens the city
		// list.
		title.initTitleBar(Color.rgb(253, 82, 64), backImg, "首页", city,
				Color.WHITE, null);
		title.getTitleBar().setMinimumWidth(dm.widthPixels);
		title.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

			@Override
			public void onRightButtonClick() {

			}

			@Override
			public void onMidButtonClick() {
				Intent intent = new Intent(MainActivity.this,
						CityListActivity.class);
				// Handled under cityRequestCode in onActivityResult.
				startActivityForResult(intent, Commons.cityRequestCode);

			}

			@Override
			public void onLeftButtonClick() {
				sm.showMenu();
			}
		});

	}

	/**
	 * Activity之间的传值和标签事件
	 * 
	 * @param requestCode
	 *            请求代码
	 * @param resultCode
	 *            返回代码
	 * @param data
	 *            传值体
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		// 设置"更多"返回的版块信息
		if (requestCode == Commons.bookingRequestCode) {
			// Rebuilds the menu from the current server boards plus the refreshed local
			// subscriptions, without a new network request.
			if (resultCode == RESULT_OK) {
				// 刷新左侧菜单
				boardServer = MopDataBaseServer.Instance();
				List<ForumBoard> boardsLocal = boardServer.getBookingBoardList(
						Commons.DOMAIN, 1);
				boardsServerAndLocal.clear();
				boardsServerAndLocal.addAll(fbServerList);
				boardsServerAndLocal.addAll(boardsLocal);
				leftListAdapter.notifyDataSetChanged();

				sm.showMenu();
			}
		} else {
			// 设置"城市列表"返回的城市信息
			if (requestCode == Commons.cityRequestCode) {
				if (resultCode == RESULT_OK) {
					// The city is always saved, but the domain is replaced only when the returned
					// value is not blank; otherwise the previous domain stays.
					city = data.getStringExtra("cityName");
					SpUtils.setCity(this, city);
					String domain = data.getStringExtra("domain");
					if (!StringUtils.isBlank(domain)) {
						Commons.DOMAIN = domain;
					}
					// Set before initLeftData so the handler refreshes the fragments instead of
					// creating a second TabAdapter.
					isSwitchCity = true;
					// 获取并刷新首页的数据信息（+本地数据信息, 本地数据可以暂时不刷新）
					initTitle();// 重新设置标题
					initLeftData();// 重新设置左侧菜单列表信息
				}
			} else {
				// 设置“登录”返回的页码
				if (requestCode == Commons.LOGIN_REQUESTCODE) {
					if (resultCode == RESULT_OK) {
						// Posted so the tab change runs on a later turn of the main message loop,
						// after this callback returns.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								tabAdapter
										.setCurrectTab(R.id.tab_rb_usercenter);
							}
						});

					} else {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								// When login is cancelled while the user center tab (index 3) is
								// current, the view moves to home; otherwise it returns to the
								// previous tab.
								if (tabAdapter.getCurrentTab() == 3) {
									tabAdapter.setCurrectTab(R.id.tab_rb_home);
								} else {
									tabAdapter.backToLastTab();
								}
							}
						});
					}
				} else {
					//"发帖"返回的结果
					if (requestCode == Commons.POSTINGACTIVITY) {
						if (resultCode == RESULT_OK) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									tabAdapter
											.setCurrectTab(R.id.tab_rb_posting);
								}
							});

						} else {
							// 跳转到其他所在的tab
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									if (tabAdapter.getCurrentTab() == 3) {
										tabAdapter.setCurrectTab(R.id.tab_rb_home);
									} else {
										tabAdapter.backToLastTab();
									}
								}
							});
						}
					} else {
						//默认跳转到首页
						tabAdapter.setCurrectTab(R.id.tab_rb_home);
					}
				}
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The view is hidden only after a hiding animation finishes.
		if (mIsTitleHide) {
			tv.setVisibility(View.GONE);
		}
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		tv.setVisibility(View.VISIBLE);
		LinearLayout mlinear_listview = (LinearLayout) findViewById(R.id.lay_list);
		// When the title is hiding, the list's top margin drops to 0. Otherwise it is set to the
		// title height so the list sits below the title.
		if (mIsTitleHide) {
        	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mlinear_listview
    				.getLayoutParams(); 
    		lp.setMargins(0, 0, 0, 0);
    		mlinear_listview.setLayoutParams(lp);
		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mlinear_listview
					.getLayoutParams(); 
			lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.title_height), 0, 0);
			mlinear_listview.setLayoutParams(lp);
		}
	}
	
	
    /**
     * 定位监听器
     * 
     */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			String tempCity = location.getCity();
			// Locations without a city name are ignored.
			if (tempCity != null && !"".equals(tempCity)) {
				// The "市" suffix is removed so the name can match the city table used by
				// getDomainByCityName and isCityExists.
				final String cityName = tempCity.replace("市", "");
				final String domain = boardServer.getDomainByCityName(cityName);

				// The prompt appears only when the located city differs from the saved one and
				// exists in the database.
				if (!cityName.equals(SpUtils.getCity(MainActivity.this))&& boardServer.isCityExists(cityName)) {
					new AlertDialog.Builder(MainActivity.this).setTitle("提示")
							.setMessage("定位到您目前所在的城市是 " + cityName+ "，是否切换到该城市?")
							.setPositiveButton("切换",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Confirming follows the city-list result path.
											// initLeftViews also rebinds the menu listeners and
											// creates a new adapter over the same list before the
											// data is fetched again.
											SpUtils.setCity(MainActivity.this, cityName);
											Commons.DOMAIN = domain;
											isSwitchCity = true;
											initTitle();
											initLeftViews();
											initLeftData();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.show();		
				}
				// The title is refreshed on every fix that has a city name, whether or not a
				// prompt was shown.
				initTitle();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}

	}

	/**
	 * 界面切换的时候刷新并显示主界面的标题
	 */
	@Override
	protected void onResume() {
		super.onResume();
		city = SpUtils.getCity(this);
		MobclickAgent.onResume(this); // 友盟统计
		// Each return to this screen starts the double-back exit over.
		clickBackCount=0;
	}

	/**
	 * 当界面停止的时候停止定位
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 销毁定位
		mLocationClient.stop();
		MobclickAgent.onPause(this); // 友盟统计

	}

}
