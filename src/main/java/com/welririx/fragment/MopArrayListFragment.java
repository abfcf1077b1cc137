/*
 * Holds the fragment class used as one page of the picture pager. onCreateView reads the URL back
 * from the arguments, loads it into an ImageView and routes taps to the hosting activity.
 */
package com.welririx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welririx.activity.BigPicViewActivity;
import com.welririx.activity.R;

/**
 * Pages of the app's pagers.
 */
public class MopArrayListFragment {

	/**
	 * One picture of the picture view. It loads the picture under the URL that saving looks up in
	 * the disc cache; a tap shows or hides the title and text.
	 */
	public static class BigPicArrayListFragment extends Fragment {

		/**
		 * The values go into arguments rather than fields, so they survive when the system
		 * re-creates the fragment.
		 */
		public static BigPicArrayListFragment newInstance(String picUrl, int theme) {
			BigPicArrayListFragment fragment = new BigPicArrayListFragment();
			Bundle args = new Bundle();
			args.putString("picUrl", picUrl);
			args.putInt("theme", theme);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ImageView picView = (ImageView) inflater.inflate(R.layout.bigpic_item, container, false);
			// Swaps the width placeholder for "_500x", so "a{picwidth}.jpg" becomes "a_500x.jpg".
			// This throws if picUrl was never put.
			String url = getArguments().getString("picUrl").trim()
					.replaceAll("\\{picwidth\\}", "_500x");
			// The same drawable serves for both loading and failure, so a broken link stays on the
			// placeholder.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_top).showImageOnFail(R.drawable.img_top)
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(url, picView, options);
			// The cast assumes the host is a BigPicViewActivity; any other host throws
			// ClassCastException on a tap.
			picView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BigPicViewActivity) getActivity()).dismissPicInfo();
				}
			});
			return picView;
		}
	}
}
