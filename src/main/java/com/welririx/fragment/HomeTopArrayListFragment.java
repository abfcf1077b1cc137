/*
 * Shows one banner page: an ad's title and image, and tapping the image opens TopicDetailActivity
 * for that ad's tid. The host must call setTopItemMsg before the view is created; without an ad
 * the page shows only its bare layout. Images come through the shared ImageLoader, which uses
 * img_top while loading, for an empty URI and on failure, and caches in memory and on disc.
 */
package com.welririx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.model.Advertisement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeTopArrayListFragment extends Fragment {
	ImageView iv_topPic;
	TextView tv_topTitle;
	int position;
	Advertisement topItem;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener mDownloader = new AnimateFirstDisplayListener();

	/**
	 * Must be called before onCreateView, which reads topItem to fill the page.
	 */
	public void setTopItemMsg(Advertisement topItem, int position) {
		this.topItem = topItem;
		this.position = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The loader and display options are set up once per fragment instance, on its first view
		// creation.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_top)
					.showImageForEmptyUri(R.drawable.img_top)
					.showImageOnFail(R.drawable.img_top).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}
		View topView = inflater
				.inflate(R.layout.home_top_list_item, container, false);
		iv_topPic = (ImageView) topView
				.findViewById(R.id.iv_topiclisttopitem_pictures);
		tv_topTitle = (TextView) topView
				.findViewById(R.id.tv_topiclisttopitem_title);
		if (topItem != null) {
			tv_topTitle.setText(topItem.getTitle());
			imageLoader.displayImage(topItem.getImg(), iv_topPic, options,
					mDownloader);
			iv_topPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TopicDetailActivity.class);
					// The ad's tid is passed under the "topicId" extra.
					intent.putExtra("topicId", topItem.getTid());
					startActivity(intent);

				}
			});
		}
		return topView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void openTopic(Advertisement advertisement, int position) {

	}

	/**
	 * Records each image URI the first time a non-null bitmap finishes loading. The list is static
	 * and synchronized, so every banner page and loader thread shares one record, and the contains
	 * check keeps each URI from being stored twice.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
