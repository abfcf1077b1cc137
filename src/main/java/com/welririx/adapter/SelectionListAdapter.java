/*
 * Shows a list of strings with a check icon on the entry at selectedIndex, and reports taps to the
 * given Handler rather than changing the selection itself. A tap sends a Message whose what is
 * messageId and whose data bundle holds the tapped position under bundleKey. The icon moves only
 * when selectedIndex is changed from outside and the rows are drawn again.
 */
package com.welririx.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welririx.activity.R;

import java.util.List;

public class SelectionListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<String> dataList;
    /**
     * Public so that the owner can set it; it starts at 0, so the first entry is checked until it
     * is changed.
     */
    public int selectedIndex;
    TopicTypeItem item;
    private Handler handler;
    private String bundleKey;
    private int messageId;

    public SelectionListAdapter(Context context, Handler handler, List<String> dataList,String bundleKey, int messageId) {
	inflater = LayoutInflater.from(context);
	this.handler = handler;
	this.dataList = dataList;
	this.bundleKey = bundleKey;
	this.messageId = messageId;
    }

    @Override
    public int getCount() {
	return dataList.size();
    }

    @Override
    public Object getItem(int position) {
	return null;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    item = new TopicTypeItem();
	    convertView = inflater.inflate(R.layout.posting_selection_item, null);
	    item.itemName = (TextView) convertView.findViewById(R.id.text_topictype_name);
	    item.selectedIco = (ImageView) convertView.findViewById(R.id.ico_topictype_checked);
	    convertView.setTag(item);
	} else {
	    item = (TopicTypeItem) convertView.getTag();
	}

	// A new listener on each bind captures this row's position, replacing the one from the row the
	// reused view showed before.
	convertView.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(bundleKey, position);
		msg.setData(data);
		msg.what = messageId;
		SelectionListAdapter.this.handler.sendMessage(msg);
	    }
	});

	// The icon's visibility is set both ways because a reused view may carry the icon state of
	// another row; INVISIBLE keeps the icon's space in the layout.
	if (selectedIndex == position) {
	    item.selectedIco.setVisibility(View.VISIBLE);
	} else {
	    item.selectedIco.setVisibility(View.INVISIBLE);
	}

	item.itemName.setText(this.dataList.get(position));
	return convertView;
    }

}
