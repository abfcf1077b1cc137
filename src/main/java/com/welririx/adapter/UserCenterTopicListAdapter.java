/*
 * Binds topics to list rows whose layout depends on how many images each topic has. No images
 * gives a text-only row, one or two give a row with the first image, and three or more give a row
 * with the first three. getItemViewType caps the image count at 3 to get the type. getView then
 * inflates the layout and holder for that type, or reads the holder back from a recycled view's
 * tag, before filling in the texts and starting image loads. Holders live in shared fields that
 * each getView call overwrites.
 */
package com.welririx.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welririx.activity.R;
import com.welririx.model.Topic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserCenterTopicListAdapter extends BaseAdapter {
	private List<Topic> topicList;// 话题列表
	private Activity activity;

	public UserCenterTopicListAdapter(List<Topic> topicList, Activity activity) {
		this.topicList = topicList;
		this.activity = activity;
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			// img_top is shown while loading, for an empty URI and on failure; here images are
			// cached in memory as well as on disk.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_top).showImageForEmptyUri(R.drawable.img_top)
					.showImageOnFail(R.drawable.img_top).cacheInMemory(true).cacheOnDisc(true).build();

		}
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public int getViewTypeCount() {
		// Four types cover the values 0 to 3 from getItemViewType; types 1 and 2 share a layout
		// but are still recycled separately.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Every position gives a null item and an id of 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, 0 images gives 0, 2 images gives 2 and 5 images gives 3; getImagesList must
		// not return null because size is called on it.
		return Math.min(topicList.get(position).getImagesList().size(), 3);//图片数目，0表示没图，1表示一张图，3表示三张及以上
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// Fresh row: inflate the layout for the type, find the child views once and store the
		// holder as the tag.
		if (convertView == null) {
			if (type == 0) {
				viewHolder_NonPic = new ViewHolder_Favorite_NonPic();
				convertView = activity.getLayoutInflater().inflate(R.layout.topic_listitem_nonpic, null);
				viewHolder_NonPic.textView_bottom_title = (TextView) convertView.findViewById(R.id.home_listitem_bottom_tv_title);
				viewHolder_NonPic.textView_authorName = (TextView) convertView.findViewById(R.id.home_listitem_tv_author);
				viewHolder_NonPic.textView_replyCount = (TextView) convertView.findViewById(R.id.home_listitem_tv_comm);
				convertView.setTag(viewHolder_NonPic);

			}

			else if (type == 3 || type > 3) {
				convertView = activity.getLayoutInflater().inflate(R.layout.home_listitem_bottomwithpic, null);
				viewHolder_BottomWithPic = new ViewHolder_Favorite_MiniBottomWithPic();
				viewHolder_BottomWithPic.textView_bottom_title = (TextView) convertView.findViewById(R.id.home_listitem_bottom_tv_title);
				viewHolder_BottomWithPic.imageViewbottom_pic_one = (ImageView) convertView.findViewById(R.id.home_listitem_iv_one);
				viewHolder_BottomWithPic.imageViewbottom_pic_two = (ImageView) convertView.findViewById(R.id.home_listitem_iv_two);
				viewHolder_BottomWithPic.imageViewbottom_pic_three = (ImageView) convertView.findViewById(R.id.home_listitem_iv_three);
				viewHolder_BottomWithPic.textViewleft_authorName = (TextView) convertView.findViewById(R.id.home_listitem_tv_author);
				viewHolder_BottomWithPic.textViewleft_replyCount = (TextView) convertView.findViewById(R.id.home_listitem_tv_comm);

				convertView.setTag(viewHolder_BottomWithPic);

			} else if (type == 1 || type == 2) {
				convertView = activity.getLayoutInflater().inflate(R.layout.favorite_listitem_leftwithpic, null);
				viewHolder_OnePic = new ViewHolder_Favorite_MiniWithOnePic();
				viewHolder_OnePic.textViewleft_title = (TextView) convertView.findViewById(R.id.tv_bigleftwithpic_title);
				viewHolder_OnePic.textViewleft_authorName = (TextView) convertView.findViewById(R.id.tv_bigleftwithpic_username);
				viewHolder_OnePic.textViewleft_replyCount = (TextView) convertView.findViewById(R.id.tv_bigleftwithpic_replynum);
				viewHolder_OnePic.imageViewleft_pic = (ImageView) convertView.findViewById(R.id.iv_bigleftwithpic_pic);
				convertView.setTag(viewHolder_OnePic);
			}

		} else {
			// A recycled view comes from a row of the same type, so its tag holds the matching
			// holder.
			if (type == 0) {
				viewHolder_NonPic = (ViewHolder_Favorite_NonPic) convertView.getTag();
			}

			else if (type == 3 || type > 3) {
				viewHolder_BottomWithPic = (ViewHolder_Favorite_MiniBottomWithPic) convertView.getTag();
			} else if (type == 1 || type == 2) {
				viewHolder_OnePic = (ViewHolder_Favorite_MiniWithOnePic) convertView.getTag();
			}
		}

		// 给单个view填充数据
		if (type == 0) {
			viewHolder_NonPic.textView_bottom_title.setText(topicList.get(position).getSubject());
			viewHolder_NonPic.textView_authorName.setText(topicList.get(position).getAuthorName());
			viewHolder_NonPic.textView_replyCount.setText(topicList.get(position).getRepliesCount());
		}

		else if (type == 3 || type > 3) {
			// 有多图的情况
			viewHolder_BottomWithPic.textView_bottom_title.setText(topicList.get(position).getSubject());
			viewHolder_BottomWithPic.textViewleft_authorName.setText(topicList.get(position).getAuthorName());
			viewHolder_BottomWithPic.textViewleft_replyCount.setText(topicList.get(position).getRepliesCount());

			// Type 3 means at least three images, so indexes 0 to 2 exist; any images after the
			// third are not shown.
			imageLoader.displayImage(topicList.get(position).getImagesList().get(0), viewHolder_BottomWithPic.imageViewbottom_pic_one, options);
			imageLoader.displayImage(topicList.get(position).getImagesList().get(1), viewHolder_BottomWithPic.imageViewbottom_pic_two, options);
			imageLoader.displayImage(topicList.get(position).getImagesList().get(2), viewHolder_BottomWithPic.imageViewbottom_pic_three,
					options);
		} else if (type == 1 || type == 2) {

			// 有图的情况
			viewHolder_OnePic.textViewleft_title.setText(topicList.get(position).getSubject());
			viewHolder_OnePic.textViewleft_authorName.setText(topicList.get(position).getAuthorName());
			viewHolder_OnePic.textViewleft_replyCount.setText(topicList.get(position).getRepliesCount());
			// Types 1 and 2 mean at least one image, so index 0 exists.
			imageLoader.displayImage(topicList.get(position).getImagesList().get(0), viewHolder_OnePic.imageViewleft_pic, options);
		}

		return convertView;
	}

	/**
	 * Reassigned in each getView call for the row being bound.
	 */
	private ViewHolder_Favorite_MiniWithOnePic viewHolder_OnePic;
	private ViewHolder_Favorite_MiniBottomWithPic viewHolder_BottomWithPic;
	private ViewHolder_Favorite_NonPic viewHolder_NonPic;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 小图（单图）样式。
	 */
	class ViewHolder_Favorite_MiniWithOnePic {
		RelativeLayout relativeLayout_left, relativeLayout_right;
		/**
		 * Filled from favorite_listitem_leftwithpic ids in getView.
		 */
		TextView textViewleft_title;
		TextView textViewleft_authorName;
		TextView textViewleft_replyCount;
		ImageView imageViewleft_pic;
		TextView textView_content;
		ImageView imageViewright_pic;
	}

	/**
	 * 小图（三图）样式。
	 */
	class ViewHolder_Favorite_MiniBottomWithPic {
		// 底部title
		TextView textView_bottom_title;

		// 底部图片组

		// 图片1
		ImageView imageViewbottom_pic_one;
		// 图片2
		ImageView imageViewbottom_pic_two;
		// 图片3
		ImageView imageViewbottom_pic_three;

		// 底部相对布局
		RelativeLayout relativeLayout_bottom;

		// 底部用户（左侧）
		public TextView textViewleft_authorName;
		public TextView textViewleft_replyCount;

	}

	/**
	 * 无图样式。
	 */
	class ViewHolder_Favorite_NonPic {
		/**
		 * Filled from the same topic_listitem_nonpic ids that the other topic list uses.
		 */
		TextView textView_bottom_title;

		TextView textView_authorName;

		TextView textView_replyCount;
	}

}
