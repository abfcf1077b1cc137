/*
 * Feeds a grid view from the list it was given, without copying it. Each cell's picture is loaded
 * through the shared ImageLoader, and the cell is tagged with the smiley's code.
 */
package com.welririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welririx.activity.R;
import com.welririx.model.Face;

import java.util.List;

/**
 * The smiley grid: one picture per smiley, at the smiley's index in the list.
 */
public class GridFaceImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Face> faceList;
	private DisplayImageOptions options;

	public GridFaceImageAdapter(Context context, List<Face> faceList) {
		this.inflater = LayoutInflater.from(context);
		this.faceList = faceList;
		// One options object serves every cell, caching each picture in memory and on disc so that
		// scrolling back does not download it again.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return faceList.size();
	}

	@Override
	public Object getItem(int position) {
		return faceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells keep their old view; only the image and the description are reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_face_item, parent, false);
		}
		ImageView faceImage = (ImageView) convertView.findViewById(R.id.iv_face_item);
		// The smiley's code stays on the view itself, readable from the tapped ImageView without
		// going back to the list.
		faceImage.setContentDescription(faceList.get(position).getCode());
		ImageLoader.getInstance().displayImage(faceList.get(position).getImage(), faceImage, options);
		return convertView;
	}
}
