/*
 * Binds a list of Topic objects to list rows in one of two layouts. A row whose picture string is
 * blank uses a text-only layout; any other row uses a layout with one image, loaded by the image
 * loader. getItemViewType picks the layout. getView then either inflates it and stores a new
 * holder as the view tag, or reads the holder back from a recycled view's tag, before filling in
 * the texts. The holder fields are shared and overwritten on each getView call, so they hold the
 * row being bound only during that call.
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
import com.welririx.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicListAdapter extends BaseAdapter {
	private List<Topic> topicList;
	private Activity activity;

	public TopicListAdapter(List<Topic> topicList, Activity activity) {
		this.topicList = topicList;
		this.activity = activity;
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			// img_top is shown while loading, for an empty URI and on failure; images are cached
			// on disk but not in memory.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_top).showImageForEmptyUri(R.drawable.img_top)
					.showImageOnFail(R.drawable.img_top).cacheInMemory(false).cacheOnDisc(true)
					.build();
		}
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle a row only into a row of the same type, so the tag casts
		// in getView match.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed: getItem gives null and getItemId gives 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, a topic whose getPic is blank gives type 0 and the text-only layout; any
		// other topic gives type 1.
		return StringUtils.isBlank(topicList.get(position).getPic()) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// A null convertView means a fresh row: inflate the layout for its type, look up the child
		// views once and keep them in the tag.
		if (convertView == null) {
			if (type == 0) {
				viewHolder_NonPic = new ViewHolder_NonPic();
				convertView = activity.getLayoutInflater().inflate(R.layout.topic_listitem_nonpic, null);
				viewHolder_NonPic.textView_bottom_title = (TextView) convertView.findViewById(R.id.home_listitem_bottom_tv_title);
				viewHolder_NonPic.textView_authorName = (TextView) convertView.findViewById(R.id.home_listitem_tv_author);
				viewHolder_NonPic.textView_replyCount = (TextView) convertView.findViewById(R.id.home_listitem_tv_comm);
				convertView.setTag(viewHolder_NonPic);

			}
			else if (type == 1) {
				convertView = activity.getLayoutInflater().inflate(R.layout.home_listitem_leftwithpic, null);
				viewHolder_MiniWithOnePic = new ViewHolder_MiniWithOnePic();
				viewHolder_MiniWithOnePic.textViewleft_title = (TextView) convertView.findViewById(R.id.tv_bigleftwithpic_title);
				viewHolder_MiniWithOnePic.textViewleft_authorName = (TextView) convertView.findViewById(R.id.tv_bigleftwithpic_username);
				viewHolder_MiniWithOnePic.textViewleft_replyCount = (TextView) convertView.findViewById(R.id.tv_bigleftwithpic_replynum);
				viewHolder_MiniWithOnePic.imageViewleft_pic = (ImageView) convertView.findViewById(R.id.iv_bigleftwithpic_pic);
				convertView.setTag(viewHolder_MiniWithOnePic);
			}

		} else {
			// A recycled view came from a row of the same type, so its tag holds the matching
			// holder class.
			if (type == 0) {
				viewHolder_NonPic = (ViewHolder_NonPic) convertView.getTag();
			}
			else if (type == 1) {
				viewHolder_MiniWithOnePic = (ViewHolder_MiniWithOnePic) convertView.getTag();
			}
		}

		// 给单个view填充数据
		if (type == 0) {
			// 无图的情况
			viewHolder_NonPic.textView_bottom_title.setText(topicList.get(position).getSubject());
			viewHolder_NonPic.textView_authorName.setText(topicList.get(position).getAuthorName());
			viewHolder_NonPic.textView_replyCount.setText(topicList.get(position).getRepliesCount());
		}
		else if (type == 1) {
			// 有图的情况
			viewHolder_MiniWithOnePic.textViewleft_title.setText(topicList.get(position).getSubject());
			viewHolder_MiniWithOnePic.textViewleft_authorName.setText(topicList.get(position).getAuthorName());
			viewHolder_MiniWithOnePic.textViewleft_replyCount.setText(topicList.get(position).getRepliesCount());
			// The picture string is passed unchanged as the image URI.
			imageLoader.displayImage((topicList.get(position).getPic()), viewHolder_MiniWithOnePic.imageViewleft_pic, options);
		}
		return convertView;
	}

	/**
	 * Reassigned in each getView call for the row being bound.
	 */
	private ViewHolder_MiniWithOnePic viewHolder_MiniWithOnePic;
	private ViewHolder_MiniBottomWithPic viewHolder_BottomWithPic;
	private ViewHolder_NonPic viewHolder_NonPic;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 小图（单图）样式。
	 */
	class ViewHolder_MiniWithOnePic {
		RelativeLayout relativeLayout_left, relativeLayout_right;
		/**
		 * getView fills only the title, author, reply count and picture views, taken from
		 * home_listitem_leftwithpic.
		 */
		TextView textViewleft_title;
		public TextView textViewleft_authorName;
		public TextView textViewleft_replyCount;
		ImageView imageViewleft_pic;
		TextView textView_content;
		ImageView imageViewright_pic;
	}

	/**
	 * 小图（三图）样式。
	 */
	class ViewHolder_MiniBottomWithPic {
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
	class ViewHolder_NonPic {
		/**
		 * Looked up from topic_listitem_nonpic ids in getView.
		 */
		TextView textView_bottom_title;

		TextView textView_authorName;

		TextView textView_replyCount;
	}

}
