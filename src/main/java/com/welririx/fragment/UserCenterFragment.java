/*
 * Shows a three-page ViewPager under a row of three tabs, plus two buttons that open
 * MypostActivity and MyreplyActivity. A tab click highlights its label and moves the pager, and
 * the page change listener applies the same highlight when the user swipes, so both paths leave
 * one label white and the other two light gray. Tab order, the pager positions 0 to 2 and the
 * adapter's getItem order must stay aligned, since each is written out by index. Analytics page
 * timing starts in onResume and ends in onPause.
 */
package com.welririx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welririx.activity.MypostActivity;
import com.welririx.activity.MyreplyActivity;
import com.welririx.activity.R;
import com.umeng.analytics.MobclickAgent;

public class UserCenterFragment extends Fragment {

    private TextView mypostLayout;
    private TextView myreplyLayout;
    private ViewPager vp_user_center;
    private LinearLayout userInfoLayout;
    private LinearLayout noticeLayout;
    private LinearLayout favoriteLayout;

    public UserCenterFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View extendView = inflater.inflate(R.layout.tab_usercenter, container, false);
        vp_user_center = (ViewPager) extendView.findViewById(R.id.vp_user_center);

        // 初始化viewpager
        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        // The adapter is given the hosting activity's support FragmentManager, so the pages are
        // added to the activity's fragment manager.
        vp_user_center.setAdapter(new UserCenterVPAdapter(fm));

        // 我的发帖的点击事件
        mypostLayout = (TextView) extendView.findViewById(R.id.layout_usercenter_mypost);
        mypostLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post list with an explicit intent built from the hosting activity.
                UserCenterFragment.this.startActivity(new Intent(UserCenterFragment.this.getActivity(), MypostActivity.class));
            }
        });
        // 我的回复的点击事件
        myreplyLayout = (TextView) extendView.findViewById(R.id.layout_usercenter_myrepost);
        myreplyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterFragment.this.startActivity(new Intent(UserCenterFragment.this.getActivity(), MyreplyActivity.class));
            }
        });

        // 顶部选项卡
        userInfoLayout = (LinearLayout) extendView.findViewById(R.id.ll_appcenter_new);
        noticeLayout = (LinearLayout) extendView.findViewById(R.id.ll_appcenter_necessary);
        favoriteLayout = (LinearLayout) extendView.findViewById(R.id.ll_appcenter_recommend);

        // Each click handler sets all three label colors itself; when the page actually changes,
        // onPageSelected then sets the same colors, so tab clicks and swipes end in the same
        // state.
        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) userInfoLayout.findViewById(R.id.tv_appcenter_new)).setTextColor(Color.WHITE);
                ((TextView) noticeLayout.findViewById(R.id.tv_appcenter_necessary)).setTextColor(Color.LTGRAY);
                ((TextView) favoriteLayout.findViewById(R.id.tv_appcenter_recommend)).setTextColor(Color.LTGRAY);
                // Smooth scroll to page 0; the index must match the position getItem maps to
                // UserInfoFragment.
                vp_user_center.setCurrentItem(0, true);
            }
        });
        noticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) noticeLayout.findViewById(R.id.tv_appcenter_necessary)).setTextColor(Color.WHITE);
                ((TextView) userInfoLayout.findViewById(R.id.tv_appcenter_new)).setTextColor(Color.LTGRAY);
                ((TextView) favoriteLayout.findViewById(R.id.tv_appcenter_recommend)).setTextColor(Color.LTGRAY);
                vp_user_center.setCurrentItem(1, true);
            }
        });
        favoriteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) favoriteLayout.findViewById(R.id.tv_appcenter_recommend)).setTextColor(Color.WHITE);
                ((TextView) userInfoLayout.findViewById(R.id.tv_appcenter_new)).setTextColor(Color.LTGRAY);
                ((TextView) noticeLayout.findViewById(R.id.tv_appcenter_necessary)).setTextColor(Color.LTGRAY);
                vp_user_center.setCurrentItem(2, true);
            }
        });
        // Only selection changes matter here; scroll progress and scroll state are ignored.
        vp_user_center.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((TextView) userInfoLayout.findViewById(R.id.tv_appcenter_new)).setTextColor(Color.WHITE);
                        ((TextView) noticeLayout.findViewById(R.id.tv_appcenter_necessary)).setTextColor(Color.LTGRAY);
                        ((TextView) favoriteLayout.findViewById(R.id.tv_appcenter_recommend)).setTextColor(Color.LTGRAY);
                        break;
                    case 1:
                        ((TextView) noticeLayout.findViewById(R.id.tv_appcenter_necessary)).setTextColor(Color.WHITE);
                        ((TextView) userInfoLayout.findViewById(R.id.tv_appcenter_new)).setTextColor(Color.LTGRAY);
                        ((TextView) favoriteLayout.findViewById(R.id.tv_appcenter_recommend)).setTextColor(Color.LTGRAY);
                        break;
                    case 2:
                        ((TextView) favoriteLayout.findViewById(R.id.tv_appcenter_recommend)).setTextColor(Color.WHITE);
                        ((TextView) userInfoLayout.findViewById(R.id.tv_appcenter_new)).setTextColor(Color.LTGRAY);
                        ((TextView) noticeLayout.findViewById(R.id.tv_appcenter_necessary)).setTextColor(Color.LTGRAY);
                        break;
                    // Positions outside 0 to 2 leave the colors as they are; getCount returns 3,
                    // so the pager does not produce them.
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        return extendView;
    }

    /**
     * Static so it keeps no reference to the enclosing fragment; it gets the manager through its
     * constructor.
     */
    private static class UserCenterVPAdapter extends FragmentStatePagerAdapter {

        public UserCenterVPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE for every item makes the pager drop and recreate its pages
            // whenever notifyDataSetChanged is called, rather than keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs and the cases handled in onPageSelected.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Maps 0 to UserInfoFragment, 1 to MessageFragment and any other position, which with
            // three pages is only 2, to MyFavoriteFragment; a new instance is made on each call,
            // and FragmentStatePagerAdapter calls this only when it holds no fragment for that
            // position.
            return position == 0 ? new UserInfoFragment() : position == 1 ? new MessageFragment() : new MyFavoriteFragment();
        }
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
        // Paired with onPageEnd in onPause so the analytics page time covers only the period the
        // tab is visible.
        MobclickAgent.onPageStart("UserCenter");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserCenter");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
