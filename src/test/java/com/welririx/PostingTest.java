/*
 * Drives PostingActivity for a logged-in user on the city forum. openPosting waits until the forum
 * and type choices have loaded, and choose taps a field and then a row of the popup it opens.
 * pickTime sets the date and time in DatePickerActivity and delivers its result back, and publish
 * taps the title-bar button. Outcomes are checked through toasts, the next started activity and
 * the server's JSON lists.
 */
package com.welririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.welririx.activity.DatePickerActivity;
import com.welririx.activity.DetailActivity;
import com.welririx.activity.PostingActivity;
import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class PostingTest extends AppTest {

	private PostingActivity openPosting() throws Exception {
		atCityForum();
		logIn("alice", "alice123", "1");
		PostingActivity posting = open(new Intent(RuntimeEnvironment.getApplication(), PostingActivity.class),
				PostingActivity.class);
		// The event-type field shows 户外 once the choices have arrived, so this wait marks the form
		// as loaded.
		waitFor("the forums and types", () -> text(posting, R.id.text_posting_activity_type).equals("户外"));
		return posting;
	}

	private static void type(PostingActivity posting, int id, String text) {
		((EditText) posting.findViewById(id)).setText(text);
	}

	/** Opens the selection behind the view and taps its row. */
	private static void choose(PostingActivity posting, int id, int row) {
		posting.findViewById(id).performClick();
		chooseInPopup(row);
	}

	/** Picks a time through DatePickerActivity, as the time field opens it. */
	private void pickTime(PostingActivity posting, int id, int year, int month, int day, int hour, int minute) {
		posting.findViewById(id).performClick();
		Intent intent = nextStarted(posting);
		assertEquals(DatePickerActivity.class.getName(), intent.getComponent().getClassName());
		// DatePicker months start at 0, so a month of 5 is passed on as 4. For 2030, 5, 1, 9, 5
		// the field then reads 2030-05-01 09:05.
		DatePickerActivity picker = open(intent, DatePickerActivity.class);
		((DatePicker) picker.findViewById(R.id.dp_picker_date)).updateDate(year, month - 1, day);
		((TimePicker) picker.findViewById(R.id.tp_picker_time)).setCurrentHour(hour);
		((TimePicker) picker.findViewById(R.id.tp_picker_time)).setCurrentMinute(minute);
		picker.findViewById(R.id.btn_picker_ok).performClick();
		// The picker's result code and intent are handed to the posting screen, which only then
		// shows the picked time.
		shadowOf(posting).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private void publish(PostingActivity posting) {
		posting.findViewById(R.id.layout_titlebar_right).performClick();
	}

	@Test
	public void aTopicReachesItsBoardAndOpens() throws Exception {
		// The draft is saved with the same title that gets published. A reopened form showing an
		// empty title therefore means the draft was dropped.
		SpUtils.saveTopicDraft(RuntimeEnvironment.getApplication(), "灌水区的新帖子", "");
		PostingActivity posting = openPosting();
		choose(posting, R.id.text_posting_forum_type, 1);
		assertEquals("娱乐", text(posting, R.id.text_posting_forum_type));
		waitFor("the boards", () -> text(posting, R.id.text_posting_board_type).equals("摄影天地"));
		// Row 3 of the entertainment boards is 灌水乐园, which the server lists as fid 24.
		choose(posting, R.id.text_posting_board_type, 3);
		assertEquals("灌水乐园", text(posting, R.id.text_posting_board_type));

		// 四个字 has four characters, one short of the five-character minimum.
		type(posting, R.id.text_posting_title, "四个字");
		publish(posting);
		assertEquals("标题至少5个字", lastToast());
		type(posting, R.id.text_posting_title, "灌水区的新帖子");
		type(posting, R.id.text_posting_content, "大家好");
		publish(posting);
		Intent[] opened = new Intent[1];
		// A one-element array carries the intent out of the lambda, since a lambda may only
		// capture effectively final locals.
		waitFor("the new topic", () -> (opened[0] = nextStarted(posting)) != null);
		assertEquals(TopicDetailActivity.class.getName(), opened[0].getComponent().getClassName());
		String board = serverJson("mod=forum&do=threadlist&fid=24&page=1");
		assertTrue(board, board.startsWith("{\"page_number\":1,\"threadlist\":[{\"tid\":\""
				+ opened[0].getStringExtra("topicId") + "\",\"fid\":\"24\",\"subject\":\"灌水区的新帖子\""));
		// The posted topic is no draft any more.
		assertEquals("", text(openPosting(), R.id.text_posting_title));
	}

	@Test
	public void anEventEndingBeforeItStartsIsRefusedAndAValidOneOpens() throws Exception {
		PostingActivity posting = openPosting();
		choose(posting, R.id.act_posting_type, 1);
		assertEquals(View.VISIBLE, posting.findViewById(R.id.posting_lo_activity).getVisibility());
		choose(posting, R.id.text_posting_activity_type, 2);
		choose(posting, R.id.text_posting_sex_type, 1);
		assertEquals("男", text(posting, R.id.text_posting_sex_type));
		type(posting, R.id.text_posting_place, "南湖公园");
		type(posting, R.id.text_posting_cost, "10");
		type(posting, R.id.text_posting_title, "周末南湖骑行");
		type(posting, R.id.text_posting_content, "一起骑车");
		pickTime(posting, R.id.btn_posting_setstarttime, 2030, 5, 1, 9, 5);
		assertEquals("2030-05-01 09:05", text(posting, R.id.text_posting_starttime));
		posting.findViewById(R.id.btn_posting_addendtime).performClick();
		// April 30 at 08:00 comes before the May 1, 09:05 start, so publishing is refused.
		pickTime(posting, R.id.btn_posting_setendtime, 2030, 4, 30, 8, 0);
		publish(posting);
		assertEquals("结束时间不能早于开始时间", lastToast());
		// Without its end time the event goes.
		posting.findViewById(R.id.btn_posting_removeendtime).performClick();
		publish(posting);
		waitFor("the event without an end", () -> nextStarted(posting) != null);
		posting.findViewById(R.id.btn_posting_addendtime).performClick();
		type(posting, R.id.text_posting_title, "周末南湖骑行");
		type(posting, R.id.text_posting_content, "一起骑车");

		// The clock reads 11:00, so an event from 11:30 to 12:10 today is open to joining.
		TimeZone zone = TimeZone.getDefault();
		// offset is the number of minutes to add to UTC so that the local clock reads 11:00, kept
		// within -720 to 719. The added 1440 turns Java's negative remainder positive. At 03:00
		// UTC (180): 660 - 180 = 480, (480 + 2160) % 1440 = 1200, and 1200 - 720 = 480, giving
		// GMT+08:00. At 20:00 UTC (1200): -540 + 2160 = 1620, 1620 % 1440 = 180, and 180 - 720 =
		// -540, giving GMT-09:00.
		long offset = ((660 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
		try {
			Calendar today = Calendar.getInstance();
			// Calendar.MONTH starts at 0, so 1 is added to match pickTime's 1-based month.
			int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH) + 1, day = today.get(Calendar.DAY_OF_MONTH);
			pickTime(posting, R.id.btn_posting_setstarttime, year, month, day, 11, 30);
			pickTime(posting, R.id.btn_posting_setendtime, year, month, day, 12, 10);
			// 3000000000 is above the 16777214 limit named in the toast, and also above the
			// largest int, 2147483647.
			type(posting, R.id.text_posting_cost, "3000000000");
			publish(posting);
			assertEquals("亲,每人花销太大了，不能超过16777214元", lastToast());
			type(posting, R.id.text_posting_cost, "10");
			publish(posting);
			Intent[] opened = new Intent[1];
			waitFor("the new event", () -> (opened[0] = nextStarted(posting)) != null);
			assertEquals(DetailActivity.class.getName(), opened[0].getComponent().getClassName());
			// The listing must show the event under 运动, the type picked as row 2, and with gender
			// 1 for 男.
			String events = serverJson("mod=activity&do=getlist&page=1&time_type=0&key_word=");
			assertTrue(events, events.contains("{\"tid\":\"" + opened[0].getStringExtra("activityTid")
					+ "\",\"subject\":\"周末南湖骑行\",\"className\":\"运动\""));
			assertTrue(events.contains("\"gender\":\"1\""));
			DetailActivity detail = open(opened[0], DetailActivity.class);
			waitFor("the event", () -> text(detail, R.id.text_activity_place).length() > 0);
			assertEquals("我要报名", text(detail, R.id.btn_activity_detail_attend));
		} finally {
			// The default zone applies to the whole process, so it is restored even when an
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void backWithTextOffersADraft() throws Exception {
		PostingActivity posting = openPosting();
		type(posting, R.id.text_posting_title, "草稿标题");
		// Back with a typed title brings up a dialog. Its positive button keeps the text as a
		// draft, which the next opening of the form shows.
		posting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("草稿标题", text(openPosting(), R.id.text_posting_title));
	}
}
