/*
 * Drives the reply screen for topic 101 against the stub forum server. openReply signs in as bob
 * and opens ReplyActivity, and the tests click its views. They then check the toasts, the comments
 * and files the server stored, and the activities the screen starts. pickPicture answers the
 * screen's gallery request with a file URI. Drafts kept through SpUtils outlive an activity, so a
 * fresh openReply reads them back.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.welririx.activity.AllCommentsActivity;
import com.welririx.activity.R;
import com.welririx.activity.ReplyActivity;
import com.welririx.utils.SpUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class ReplyTest extends AppTest {

	/**
	 * The forum and the login are set before the intent is built, so every screen opened here
	 * starts as bob. Each call makes a new activity, which is how a test sees a draft read afresh.
	 */
	private ReplyActivity openReply() throws Exception {
		atCityForum();
		logIn("bob", "bob456", "2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class);
		intent.putExtra("topicId", "101");
		return open(intent, ReplyActivity.class);
	}

	/** Picks the file as the gallery would answer "从手机相册选择". */
	private static void pickPicture(ReplyActivity reply, File file) {
		reply.findViewById(R.id.iv_reply_addpic).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 1 is the dialog's second choice. The click must start an ACTION_GET_CONTENT
		// request, which is answered with RESULT_OK and the file's URI, so the screen's own size
		// and type checks run on it.
		dialog.clickOnItem(1);
		Intent gallery = shadowOf(reply).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(reply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void replyWithASmileyAndAPictureOpensTheCommentsAtTheLastPage() throws Exception {
		// A draft with the same text is stored first. The empty box after posting then shows that
		// sending clears the draft, not that no draft was kept.
		SpUtils.saveReplyDraft(RuntimeEnvironment.getApplication(), "好吃");
		ReplyActivity reply = openReply();
		GridView faces = (GridView) reply.findViewById(R.id.gv_reply_face);
		waitFor("the smileys", () -> faces.getAdapter().getCount() == 8);
		EditText content = (EditText) reply.findViewById(R.id.et_reply_content);
		content.setText("好吃");
		// With the cursor after the two characters, the face at grid position 5 goes at the end,
		// giving the text the assertion expects.
		content.setSelection(2);
		reply.findViewById(R.id.iv_reply_addface).performClick();
		faces.performItemClick(null, 5, 5);
		assertEquals("好吃[点赞]", content.getText().toString());

		// 20 KB lies between the 4K floor and the 5M ceiling tested below, so this picture is
		// accepted.
		pickPicture(reply, picture("shot.png", 20 * 1024));
		assertEquals(1, ((GridView) reply.findViewById(R.id.gv_reply_uploadpic)).getAdapter().getCount());
		reply.findViewById(R.id.layout_titlebar_right).performClick();
		waitFor("the comments", () -> reply.isFinishing());
		assertEquals("回帖成功！", lastToast());
		assertEquals("", content.getText().toString());

		String page2 = serverJson("mod=forum&do=comments&tid=101&page=2");
		assertTrue(page2, page2.contains("\"message\":\"好吃[点赞]\""));
		String picture = page2.replaceAll("(?s).*\"images\":\\[\"http://[^/]*(/upload/[^\"]*)\".*", "$1");
		assertTrue(serverGet(picture).length > 0);

		Intent comments = nextStarted(reply);
		assertEquals(AllCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("reply", comments.getStringExtra("from"));
		AllCommentsActivity all = open(comments, AllCommentsActivity.class);
		WebView page = (WebView) all.findViewById(R.id.webview_all_comments);
		waitFor("the comments page", () -> page.getVisibility() == View.VISIBLE);
		// The page's getAllComments call is answered with a comment call. Its third argument is
		// the page shown, 2, the page that holds the new reply.
		callPage(page, "getAllComments");
		JSONArray call = lastCall(page, "comment");
		assertTrue(call.getString(1).contains("好吃[点赞]"));
		assertEquals("2", call.getString(2));
		// The posted text is no draft any more.
		assertEquals("", ((EditText) openReply().findViewById(R.id.et_reply_content)).getText().toString());
	}

	@Test
	public void picturesOfTheWrongSizeOrTypeAndOverlongTextAreRefused() throws Exception {
		ReplyActivity reply = openReply();
		GridView pictures = (GridView) reply.findViewById(R.id.gv_reply_uploadpic);
		// 5 * 1024 * 1024 + 2048 bytes is just over 5M and 1024 bytes is under 4K. The .bmp has an
		// allowed size but not an allowed type. All three are refused, so the grid stays empty.
		pickPicture(reply, picture("big.png", 5 * 1024 * 1024 + 2048));
		assertEquals("图片大小不能超过5M", lastToast());
		pickPicture(reply, picture("small.png", 1024));
		assertEquals("图片大小不能小于4K", lastToast());
		pickPicture(reply, picture("drawing.bmp", 8 * 1024));
		assertEquals("图片格式只能是gif,jpg,png", lastToast());
		assertEquals(0, pictures.getAdapter().getCount());
		pickPicture(reply, picture("ok.jpg", 8 * 1024));
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.btn_uploadpic_cancle).performClick();
		assertEquals(0, pictures.getAdapter().getCount());

		((EditText) reply.findViewById(R.id.et_reply_content)).setText(new String(new char[1501]).replace('\0', '字'));
		reply.findViewById(R.id.layout_titlebar_right).performClick();
		assertEquals("回复内容不能超过1500个字", lastToast());
		assertFalse(reply.isFinishing());
	}

	@Test
	public void backWithTextKeepsADraftForNextTime() throws Exception {
		ReplyActivity reply = openReply();
		((EditText) reply.findViewById(R.id.et_reply_content)).setText("还没写完");
		reply.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back with unsent text asks first, and the positive button keeps the draft. idle runs the
		// queued main-thread work before finishing is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(reply.isFinishing());
		ReplyActivity next = openReply();
		assertEquals("还没写完", ((EditText) next.findViewById(R.id.et_reply_content)).getText().toString());
	}
}
