/*
 * Adapts a list of ForumBoard to menu rows that show only each board's name. The row id is the
 * position, and getItem returns the ForumBoard itself for click handlers to cast.
 */
package com.welririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welririx.activity.R;
import com.welririx.model.ForumBoard;

import java.util.List;

/**
 * The boards of the left menu, one row each, in the order of the list it is given.
 */
public class LeftMenuListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ForumBoard> boardList;

	public LeftMenuListAdapter(Context context, List<ForumBoard> boardList) {
		this.inflater = LayoutInflater.from(context);
		// Kept by reference, not copied, so changes to the caller's list show after
		// notifyDataSetChanged.
		this.boardList = boardList;
	}

	@Override
	public int getCount() {
		return boardList.size();
	}

	@Override
	public Object getItem(int position) {
		return boardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled one just has its text replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.left_menu_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_left_menu_item_name))
				.setText(boardList.get(position).getName());
		return convertView;
	}
}
