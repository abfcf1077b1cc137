/*
 * Shows a list of notices, each with its message text and a formatted date, and hides the date
 * when it matches the date of the notice just above. getView reuses row views through a holder
 * stored as the view's tag, and it formats the previous notice's date again for the comparison.
 */
package com.welririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welririx.activity.R;
import com.welririx.model.Notice;
import com.welririx.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holder of the row getView bound most recently; it is reassigned on every call.
	 */
	private Noticeitem notice;
	private List<Notice> noticeList = new ArrayList<Notice>();
	public Noticeitem prevNotice = null;

	/**
	 * Keeps the caller's list by reference, replacing the empty list created at the field.
	 */
	public MessageAdapter(Context context, List<Notice> messageList) {
		this.context = context;
		this.noticeList = messageList;

	}

	@Override
	public int getCount() {

		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 根据view对象的状态来重用现有的view对象
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.usercenter_message_item,
					null);
			notice = new Noticeitem();
			notice.avatar = (ImageView) convertView
					.findViewById(R.id.img_usercenter_avatar);
			notice.message = (TextView) convertView
					.findViewById(R.id.text_usercenter_message);
			notice.datetimeTextView = (TextView) convertView
					.findViewById(R.id.text_usercenter_dateline);
			convertView.setTag(notice);
		} else {
			notice = (Noticeitem) convertView.getTag();
		}
		// "&nbsp;" entities in the message are turned into plain spaces before display.
		notice.message.setText(this.noticeList.get(position).getMessage()
				.replace("&nbsp;", " "));

		notice.dateType = DateTimeUtils.getStandardDate(noticeList.get(position).getDateline());
		notice.datetimeTextView.setText(notice.dateType.getValue());
		notice.datetimeTextView.setVisibility(View.VISIBLE);

		// The date shows only on the first of a run of notices with equal formatted dates, because
		// each row compares its value with the previous notice's. Since VISIBLE is set above, a
		// reused view whose date was hidden before gets it back.
		if (position > 0) {

			DateTimeUtils.NoticeDateTime prevNoticeTime = DateTimeUtils.getStandardDate(noticeList.get(position - 1)
					.getDateline());
			if (notice.dateType.getValue().equals(prevNoticeTime.getValue())) {
				notice.datetimeTextView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * dateType keeps the formatted date of the row last bound to this view.
	 */
	public class Noticeitem {
		ImageView avatar;
		TextView message;
		DateTimeUtils.NoticeDateTime dateType;
		TextView datetimeTextView;

		Noticeitem() {
		}
	}
}
