/*
 * Tests the user centre tab of MainActivity, signed in as alice. openUserCentre starts the app,
 * switches to the tab and waits for her profile, and page reaches the lists inside the ViewPager's
 * fragments. The tests cover profile values, sign-in, the message and favourite lists, the
 * my-posts and my-replies screens, and logout. They also check that a failed refresh ends in every
 * list, and that a sign-in answered after the screen is destroyed causes no error.
 */
package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welririx.activity.DetailActivity;
import com.welririx.activity.LoginActivity;
import com.welririx.activity.MainActivity;
import com.welririx.activity.MypostActivity;
import com.welririx.activity.MyreplyActivity;
import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.utils.SpUtils;

import org.junit.Test;

import java.util.Arrays;

public class UserCenterTest extends AppTest {

	/** The list of the user centre's page: 1 messages, 2 favourites. */
	private static ListView page(MainActivity main, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_user_center);
		// instantiateItem adds the page's fragment in a pending transaction, and finishUpdate
		// commits it, so the fragment has a view to search.
		Fragment fragment = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, page);
		pager.getAdapter().finishUpdate(pager);
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** Starts the app logged in as alice and opens the user centre at her profile. */
	private MainActivity openUserCentre() throws Exception {
		logIn("alice", "alice123", "1");
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_usercenter).performClick();
		// The username view is checked for null first, because it may not be inflated before the
		// tab's page is built.
		waitFor("the profile", () -> main.findViewById(R.id.text_userinfo_username) != null
				&& "alice".equals(text(main, R.id.text_userinfo_username)));
		return main;
	}

	@Test
	public void profileSignInListsAndLogout() throws Exception {
		MainActivity main = openUserCentre();
		assertEquals("120", text(main, R.id.text_userinfo_credit));
		assertEquals("35", text(main, R.id.text_userinfo_mp));
		assertEquals("中级会员", text(main, R.id.text_userinfo_group));
		assertEquals("女", text(main, R.id.text_userinfo_usersex));
		assertEquals("1990-05-01", text(main, R.id.text_userinfo_userage));
		assertEquals("3", text(main, R.id.text_userinfo_day_count));
		assertEquals("alice", text(main, R.id.text_usercenter_username));

		// Signing in raises the day count from 3 to 4, relabels the button and disables it.
		main.findViewById(R.id.btn_userinfo_sign).performClick();
		waitFor("the sign-in", () -> "已签到".equals(text(main, R.id.btn_userinfo_sign)));
		assertEquals("4", text(main, R.id.text_userinfo_day_count));
		assertFalse(main.findViewById(R.id.btn_userinfo_sign).isEnabled());
		// performClick runs the listener even on a disabled view. This second click therefore
		// still reaches the server, which answers with the already-signed-in toast.
		main.findViewById(R.id.btn_userinfo_sign).performClick();
		waitFor("the second sign-in", () -> "您今天已经签到过了哦".equals(lastToast()));

		ListView messages = page(main, 1);
		waitFor("the messages", () -> rows(messages).size() == 2);
		// The first message's time is relative, while the second's is a full date and minute
		// stamp.
		assertTrue(rows(messages).get(0), rows(messages).get(0).startsWith("bob 回复了您的帖子中山路老友粉哪家最正宗|2分钟前"));
		assertTrue(rows(messages).get(1).matches("欢迎来到论坛\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		ListView favorites = page(main, 2);
		waitFor("the favourites", () -> rows(favorites).size() == 2);
		assertTrue(rows(favorites).get(0).startsWith("南宁的秋天|carol|1"));

		main.findViewById(R.id.layout_usercenter_mypost).performClick();
		MypostActivity posts = open(nextStarted(main), MypostActivity.class);
		ListView postList = (ListView) posts.findViewById(android.R.id.list);
		waitFor("my posts", () -> rows(postList).size() == 5);
		assertTrue(rows(postList).get(0).startsWith("今天天气真好|alice"));
		// A tap on a post opens DetailActivity, while a tap on a reply, below, opens
		// TopicDetailActivity with the topic id.
		postList.performItemClick(null, 3, 3);
		assertEquals(DetailActivity.class.getName(), nextStarted(posts).getComponent().getClassName());

		main.findViewById(R.id.layout_usercenter_myrepost).performClick();
		MyreplyActivity replies = open(nextStarted(main), MyreplyActivity.class);
		ListView replyList = (ListView) replies.findViewById(android.R.id.list);
		waitFor("my replies", () -> rows(replyList).size() == 3);
		assertTrue(rows(replyList).get(0).startsWith("中山路老友粉哪家最正宗"));
		replyList.performItemClick(null, 1, 1);
		Intent topic = nextStarted(replies);
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("101", topic.getStringExtra("topicId"));

		main.findViewById(R.id.btn_userinfo_logout).performClick();
		// Logout empties the stored account name and opens the login screen.
		assertEquals("", SpUtils.getUserAccount(main)[0]);
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aFailedRefreshEndsInEachList() throws Exception {
		MainActivity main = openUserCentre();
		ListView messages = page(main, 1);
		waitFor("the messages", () -> rows(messages).size() == 2);
		ListView favorites = page(main, 2);
		waitFor("the favourites", () -> rows(favorites).size() == 2);
		main.findViewById(R.id.layout_usercenter_mypost).performClick();
		ListView posts = (ListView) open(nextStarted(main), MypostActivity.class).findViewById(android.R.id.list);
		waitFor("my posts", () -> rows(posts).size() == 5);
		main.findViewById(R.id.layout_usercenter_myrepost).performClick();
		ListView replies = (ListView) open(nextStarted(main), MyreplyActivity.class).findViewById(android.R.id.list);
		waitFor("my replies", () -> rows(replies).size() == 3);

		// With the city host unreachable, every list's pull to refresh must end. The four lists
		// come from two fragments and two activities.
		unreachable("nanning.forum.example");
		for (ListView list : Arrays.asList(messages, favorites, posts, replies)) {
			PullToRefreshBase<?> pull = pullToRefresh(list);
			waitFor("the refresh to end", () -> !pull.isRefreshing());
		}
	}

	@Test
	public void aSignInAnsweredAfterTheScreenClosedIsNotShown() throws Exception {
		MainActivity main = openUserCentre();
		main.findViewById(R.id.btn_userinfo_sign).performClick();
		// The main screen is destroyed while the sign-in answer is still outstanding. The test has
		// no assertion, so it fails only if handling the late answer throws.
		mainController.pause().stop().destroy();
		settle();
	}
}
