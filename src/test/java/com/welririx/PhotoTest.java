/*
 * Covers the photo wall on MainActivity and the pages it leads to. The wall tests read rows
 * through the list adapter, allowing for header and footer views, and check which picture slots
 * carry a topic id tag and which are hidden. The picture-page test opens BigPicViewActivity for a
 * topic, pages through it and toggles its info panel. It then adds a favourite, saves and shares
 * the shown picture, and drags past the last page into the related posts.
 */
package com.welririx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.cloudsdk.social.share.SocialShare;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welririx.activity.AllCommentsActivity;
import com.welririx.activity.BigPicViewActivity;
import com.welririx.activity.MainActivity;
import com.welririx.activity.PhotoRecommendsActivity;
import com.welririx.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class PhotoTest extends AppTest {

	private BigPicViewActivity openPost(String tid) {
		atCityForum();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigPicViewActivity.class);
		return open(intent.putExtra("bigpicTid", tid), BigPicViewActivity.class);
	}

	@Test
	public void wallRowsHoldThePostsAndATapOpensOne() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_photo).performClick();
		waitFor("the photo wall", () -> main.findViewById(R.id.pic_list) != null);
		ListView wall = (ListView) main.findViewById(R.id.pic_list).findViewById(android.R.id.list);
		// The adapter's count includes the header and footer views, so this waits for exactly two
		// data rows.
		waitFor("the posts", () -> wall.getAdapter().getCount() == 2 + wall.getFooterViewsCount() + wall.getHeaderViewsCount());
		// The second row holds a single post, 507 in slot 1, so slot 2 is made invisible.
		View second = wall.getAdapter().getView(wall.getHeaderViewsCount() + 1, null, wall);
		assertEquals("507", second.findViewById(R.id.img_picwall_1).getTag());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.img_picwall_2).getVisibility());
		View first = wall.getAdapter().getView(wall.getHeaderViewsCount(), null, wall);
		first.findViewById(R.id.img_picwall_3).performClick();
		Intent post = nextStarted(main);
		assertEquals(BigPicViewActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("503", post.getStringExtra("bigpicTid"));

		// With the Nanning host unreachable, a pull-to-refresh must still leave its refreshing
		// state rather than stay stuck.
		unreachable("nanning.forum.example");
		PullToRefreshBase<?> pull = pullToRefresh(wall);
		waitFor("the refresh to end", () -> !pull.isRefreshing());
	}

	@Test
	public void anotherCitysShorterRowHidesTheSlotsItDoesNotFill() {
		MainActivity main = startApp();
		main.findViewById(R.id.tab_rb_photo).performClick();
		waitFor("the photo wall", () -> main.findViewById(R.id.pic_list) != null);
		ListView wall = (ListView) main.findViewById(R.id.pic_list).findViewById(android.R.id.list);
		// Header and footer views are counted once here, so the later waits compare only the
		// number of data rows.
		int around = wall.getFooterViewsCount() + wall.getHeaderViewsCount();
		waitFor("the posts", () -> wall.getAdapter().getCount() == 2 + around);
		View fullRow = wall.getAdapter().getView(wall.getHeaderViewsCount(), null, wall);
		assertEquals(View.VISIBLE, fullRow.findViewById(R.id.img_picwall_6).getVisibility());

		chooseCity(main, 1);
		waitFor("the Guilin post", () -> wall.getAdapter().getCount() == 1 + around);
		// The list hands the old first row back for the new one, as it does when it recycles.
		View row = wall.getAdapter().getView(wall.getHeaderViewsCount(), fullRow, wall);
		// Guilin has one post, so the reused six-slot row must show 511 in slot 1 and hide slot 2,
		// which was visible before.
		assertEquals("511", row.findViewById(R.id.img_picwall_1).getTag());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_picwall_2).getVisibility());
	}

	@Test
	public void picturesPageFavouriteSaveAndTheRelatedPosts() throws Exception {
		logIn("bob", "bob456", "2");
		// External storage is reported as mounted so that the download button has somewhere to
		// write the picture file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BigPicViewActivity post = openPost("501");
		waitFor("the post", () -> "1/4".equals(text(post, R.id.tv_bigpicview_indicator)));
		assertEquals("南宁的秋天", text(post, R.id.tv_bigpicview_title));
		assertEquals("秋天的南湖很美。", text(post, R.id.tv_bigpicview_info));
		ViewPager pager = (ViewPager) post.findViewById(R.id.vp_bigpicview_bigview);
		// Item 2 is the third of four pictures, hence 3/4.
		pager.setCurrentItem(2);
		assertEquals("3/4", text(post, R.id.tv_bigpicview_indicator));
		idle();
		View picture = pager.getChildAt(0);
		// Follows first children down to the innermost view, and a click on it hides the info
		// panel.
		while (picture instanceof ViewGroup) {
			picture = ((ViewGroup) picture).getChildAt(0);
		}
		picture.performClick();
		assertEquals(View.GONE, post.findViewById(R.id.rl_bigpicview_picinfo).getVisibility());

		post.findViewById(R.id.btn_picwall_addfavorite).performClick();
		waitFor("the favourite", () -> server.favorites("bob").contains("501"));

		String shown = "http://" + server.address("nanning.forum.example") + "/img/p501c.png";
		waitFor("the picture to be shown", () -> ImageLoader.getInstance().getDiscCache().get(shown).exists());
		post.findViewById(R.id.iv_bigpicview_download).performClick();
		// The saved file keeps the picture's name, p501c.png, under WelriRix/favorite on external
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "WelriRix/favorite/p501c.png").exists());
		// A second tap finds the file already there and only shows the already-saved toast.
		post.findViewById(R.id.iv_bigpicview_download).performClick();
		assertEquals("您已经保存了这张图片。", lastToast());

		post.findViewById(R.id.iv_bigpicview_share).performClick();
		// Sharing passes on the same picture URL that was shown.
		assertEquals(shown, SocialShare.getLastShown().getImageUri().toString());

		// Jumping to the last page without smooth scrolling and then making a fake drag starts
		// PhotoRecommendsActivity.
		pager.setCurrentItem(3, false);
		pager.beginFakeDrag();
		pager.endFakeDrag();
		Intent related = nextStarted(post);
		assertEquals(PhotoRecommendsActivity.class.getName(), related.getComponent().getClassName());
		PhotoRecommendsActivity recommends = open(related, PhotoRecommendsActivity.class);
		waitFor("the related posts", () -> "夜色邕江".equals(text(recommends, R.id.text_picwall_recommend_a)));
		assertEquals("青秀山的花", text(recommends, R.id.text_picwall_recommend_c));
		recommends.findViewById(R.id.layout_picwall_recommand_b).performClick();
		// Related post b is topic 503, and the comment button opens the comments of the post the
		// page came from, 501.
		assertEquals("503", nextStarted(recommends).getStringExtra("bigpicTid"));
		recommends.findViewById(R.id.btn_picwall_recommand_comment).performClick();
		Intent comments = nextStarted(recommends);
		assertEquals(AllCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("501", comments.getStringExtra("topicId"));
	}

	@Test
	public void aPostThatCanNotBeLoadedIsTold() {
		// Topic 999 is answered with a 404, shown as the server-error toast.
		openPost("999");
		waitFor("the message", () -> "服务器出错(404)，请稍后再试".equals(lastToast()));
	}
}
