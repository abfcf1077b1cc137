/*
 * Loads the forum's board list on a background thread and shows it as swipeable tabs, one page per
 * board. The worker thread fills boardList and then signals the main-thread handler, which only
 * then builds TitlePagerAdapter and ties the tab strip to the pager, so the adapter always sees
 * the full list. A failed request shows the AppException's toast instead and leaves the pager
 * without an adapter. Leaving by the title-bar back button or by the system back key both report
 * RESULT_OK to the caller.
 */
package com.welririx.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.welririx.data.Commons;
import com.welririx.fragment.MoreBoardFragment;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ForumBoard;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.MopUtils;
import com.welririx.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreBoradsActivity extends FragmentActivity{

	private PagerSlidingTabStrip tabs;
	
	private TitleBar title;
	private ViewPager pager;
	private TitlePagerAdapter adapter;
	private List<ForumBoard> boardList = new ArrayList<ForumBoard>();
	
	/**
	 * What 0 means here is that boardList is loaded; -1 carries the AppException in msg.obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The adapter is created here rather than in onCreate, so getCount and
				// getPageTitle read the loaded list; the tab strip needs the pager to have an
				// adapter before setViewPager, which is why the adapter is set first.
				adapter = new TitlePagerAdapter(getSupportFragmentManager());
				pager.setAdapter(adapter);	
				pager.setBackgroundColor(0xffcccccc);	
				tabs.setViewPager(pager);
				break;
			case -1:
				AppException ae = (AppException)msg.obj;
				ae.makeToast(MoreBoradsActivity.this);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_more);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		initTitle();
		initData();
	
		// This styling is always in place before the tabs are built, because the handler runs on
		// this same main thread and gets no message until onCreate has returned.
		tabs.setIndicatorColor(0xfffd5240);
		tabs.setIndicatorHeight(4);
		tabs.setTextSize(MopUtils.dip2px(this, 17));
	}

	private void initTitle(){
		title = (TitleBar)findViewById(R.id.tb_more_board);
	
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		title.initTitleBar(0xfffd5240, backImg, "添加板块", null, Color.WHITE, null);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Stretches the title bar to at least the full screen width in pixels.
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
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	private void initData(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				try {
					RequestObject ro = new RequestObject();
					// The board list is requested without sending a cookie and without storing one
					// from the reply.
					ro.setWithCookie(false);
					ro.setUpdateCookie(false);
					Map<String,String> params = new HashMap<String,String>();
					params.put("mod", "forum");
					params.put("do", "column");
					ro.setSimpleParams(params);
					ro.setUrl(url);
					String result = NetUtil.get(ro);

					List<ForumBoard> tempboardList =  MopJsonParser.jsonStringToArrayList(
							result, ForumBoard.class); 
					boardList.addAll(tempboardList);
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
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Pages map one-to-one onto boardList positions: the tab title is the board name, and the page
	 * is a MoreBoardFragment given that board's fid.
	 */
	public class TitlePagerAdapter extends FragmentPagerAdapter {

		public TitlePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return boardList.get(position).getName();
		}

		@Override
		public int getCount() {
			return boardList.size();
		}

		@Override
		public Fragment getItem(int position) {
			MoreBoardFragment mf = new MoreBoardFragment();
			mf.setFid(boardList.get(position).getFid());
			return mf;
		}

	}
}
