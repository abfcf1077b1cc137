/*
 * Turns a row of tab buttons into fragment switching. The constructor shows the first fragment and
 * sends clicks on every child of the radio group to changeTab. changeTab maps a button id to a
 * fragment index and checks login for the user-center and posting buttons. It then pauses the
 * outgoing fragment, adds or resumes the incoming one, hides the rest through showTab and rebuilds
 * the title bar. oldId and currentTab carry the last shown tab between calls, so backToLastTab and
 * getCurrentFragment rely on changeTab keeping them in step.
 */
package com.welririx.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welririx.activity.CityListActivity;
import com.welririx.activity.LoginActivity;
import com.welririx.activity.PostingActivity;
import com.welririx.activity.R;
import com.welririx.data.Commons;
import com.welririx.utils.SpUtils;
import com.welririx.widget.TitleBar;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * 处理Tab按钮组,具体内容
 */
public class TabAdapter implements View.OnClickListener {

	/**
	 * Indexed by tab position 0 to 3, as mapped in changeTab; index 0 must exist because the
	 * constructor shows it first.
	 */
	private List<Fragment> fragments;
	private int fragmentContentId;
	private FragmentActivity fragmentActivity;
	private RadioGroup rgs;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	/**
	 * Starts at 0, matching the fragment added in the constructor; only showTab changes it.
	 */
	private int currentTab; // 当前Tab页面索引
	public TitleBar titleBar;
	ImageView menuImg;
	ImageView favoriteImg;
	/**
	 * Titles by tab index, in the same order as the switch in changeTab.
	 */
	String[] titleStrings = { "首页", "活动", "晒图墙", "个人资料" };
	/**
	 * Id of the last button whose tab was actually switched to; the posting branch re-checks it
	 * and backToLastTab switches back to it.
	 */
	int oldId = R.id.tab_rb_home;
	public String city;

	public TabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, TitleBar titleBar, String city, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.city = city;
		this.titleBar = titleBar;

		menuImg = new ImageView(fragmentActivity);
		menuImg.setImageResource(R.drawable.selector_ico_titlebar_menu);
		menuImg.setScaleType(ImageView.ScaleType.CENTER);

		favoriteImg = new ImageView(fragmentActivity);
		favoriteImg.setImageResource(R.drawable.btn_titlebar_favorites);
		favoriteImg.setScaleType(ImageView.ScaleType.CENTER);

		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// commitAllowingStateLoss commits even after the activity state has been saved, at the
		// cost of this change being lost on restore.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commitAllowingStateLoss();
		// Each child gets this click listener, so tab changes arrive through onClick and not
		// through the group's checked-change callback.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			// RadioGroup里面有几个子View，这里就循环几次
			View layout = rgs.getChildAt(i);
			layout.setOnClickListener(this);
		}

	}

	/**
	 * Takes a radio button view id. Unknown ids take the default branch,
	 * show fragment 0 and still become oldId.
	 */
	void changeTab(int checkedId) {
		int i = 0;
		switch (checkedId) {
		case R.id.tab_rb_home:
			i = 0;
			break;
		case R.id.tab_rb_activity:
			i = 1;
			break;
		case R.id.tab_rb_photo:
			i = 2;
			break;
		case R.id.tab_rb_usercenter:
			i = 3;
			// An empty first account entry means not logged in: login is started and the method
			// returns before oldId or the shown fragment changes.
			if (SpUtils.getUserAccount(fragmentActivity)[0].equals("")) {
				Intent it = new Intent(fragmentActivity, LoginActivity.class);
				fragmentActivity.startActivityForResult(it, Commons.LOGIN_REQUESTCODE);
				return;
			}
			break;
		case R.id.tab_rb_posting:
			// Posting never switches fragments; both branches end at the return below.
			if (SpUtils.getUserAccount(fragmentActivity)[0].equals("")) {
				Intent it = new Intent(fragmentActivity, LoginActivity.class);
				fragmentActivity.startActivityForResult(it, Commons.POSTINGACTIVITY);
			} else {
				((RadioButton) fragmentActivity.findViewById(oldId)).setChecked(true);
				// The activity start is posted to this thread's message queue, so it runs after
				// the current click handling, including the re-check of the previous tab button,
				// has finished.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(fragmentActivity, PostingActivity.class);
						fragmentActivity.startActivity(intent);
					}
				});

			}
			return;
		default:
			break;
		}
		if (oldId != checkedId) {
			oldId = checkedId;
		}
		((RadioButton) fragmentActivity.findViewById(oldId)).setChecked(true);

		Fragment fragment = fragments.get(i);
		FragmentTransaction ft = obtainFragmentTransaction(i);

		// Runs while currentTab still names the outgoing tab, because showTab updates it only
		// later; for example, going from tab 0 to tab 2 pauses fragment 0.
		getCurrentFragment().onPause();
		// A fragment added earlier only gets onResume; one not yet added is placed in the
		// container by this transaction, which is committed after showTab.
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(fragmentContentId, fragment);
		}
		showTab(i); // 显示目标tab
		changeTitle(i);
		ft.commitAllowingStateLoss();
		// Optional hook, given the clicked id and the index now shown.
		if (onRgsExtraCheckedChangedListener != null) {
			onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(rgs, checkedId, i);
		}
	}

	@Override
	public void onClick(View v) {
		// 得到被点击的按钮的ID
		changeTab(v.getId());

	}

	private void changeTitle(int i) {
		String tempCity = null;
		if (i == 0) {
			tempCity = SpUtils.getCity(fragmentActivity);
		}
		// The city text appears only on the home tab (index 0); every other tab passes null.
		// 0xfffd5240 is an opaque ARGB color.
		titleBar.initTitleBar(0xfffd5240, menuImg, titleStrings[i], tempCity, Color.WHITE, null);

		// Each tab change installs a new listener that replaces the old one; the middle button
		// opens the city list for a result and the left button opens the sliding menu.
		titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {
			@Override
			public void onRightButtonClick() {

			}

			@Override
			public void onMidButtonClick() {
				fragmentActivity.startActivityForResult(new Intent(fragmentActivity, CityListActivity.class), Commons.cityRequestCode);
			}

			@Override
			public void onLeftButtonClick() {
				((SlidingMenu) fragmentActivity.findViewById(com.slidingmenu.lib.R.id.slidingmenumain)).showMenu();
			}
		});

	}

	/**
	 * Each fragment gets its own transaction, which shows the one at idx and hides all the others.
	 */
	private void showTab(int idx) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}

	/**
	 * index is not used; each call returns a fresh transaction from the activity's fragment
	 * manager.
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		return ft;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public void setCurrectTab(int checkedId) {
		changeTab(checkedId);
	}

	/**
	 * Listener whose method does nothing by default; subclass it and override the method to react
	 * after a tab change.
	 */
	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
		}
	}

	/**
	 * Re-runs changeTab with oldId, which re-checks that button and shows its fragment again.
	 */
	public void backToLastTab() {
		changeTab(oldId);
	}
}
