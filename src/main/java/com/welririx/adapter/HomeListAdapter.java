/*
 * Feeds a list view of topics and category headers, choosing one of four row layouts for each
 * entry from its pic value and its image count. getItemViewType sorts each row. getView then
 * inflates or reuses a view for that type, keeps its child views in a holder stored as the view's
 * tag, and fills it from the topic at that position. Header rows open a topic list for their forum
 * id, and other rows call openTopic, which opens one of two detail screens depending on whether
 * the topic is an activity. Images load asynchronously through the shared image loader.
 */
package com.welririx.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welririx.activity.DetailActivity;
import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.activity.TopicListActivity;
import com.welririx.model.Topic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {

	/**
	 * Row type codes returned by getItemViewType. TYPE_WITHTHREEPICTURES also caps the image
	 * count, and there is no constant for 2, which shares the single-image layout.
	 */
	final private static int TYPE_NOPIC = 0;

	final private static int TYPE_WITHONEPICTURE = 1;
	final private static int TYPE_WITHTHREEPICTURES = 3;

	/**
	 * Category header rows use -1, which ListView treats as its ignore type, so these rows are
	 * left out of its view recycling.
	 */
	final private static int TYPE_HOMETYPE=-1;

	private Activity activity;

	/**
	 * The holder fields are shared across calls: getView reassigns the one for the current row's
	 * type and then fills it, so each holds whatever row was bound last and must not be read
	 * later, for example from a click listener.
	 */
	ViewHolder_Type viewHolder_Type=null;

	ViewHolder_MiniWithOnePic viewHolder_MiniWithOnePic = null;

	ViewHolder_MiniBottomWithPic viewHolder_BottomWithPic = null;

	ViewHolder_End viewHolder_End = null;

	ViewHolder_NonPic viewHolder_NonPic = null;

	/**
	 * Kept by reference from the caller, and every row lookup reads this list by position, so its
	 * size and order drive both the row count and the row content.
	 */
	private List<Topic> topicList;

	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Sets up the image display options: the img_top drawable is shown while loading, for a
	 * missing URI and on failure, and images are cached both in memory and on disk.
	 */
	public HomeListAdapter(List<Topic> topicList, Activity activity) {
		this.topicList = topicList;
		this.activity = activity;
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_top)
					.showImageForEmptyUri(R.drawable.img_top)
					.showImageOnFail(R.drawable.img_top).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}
	}

	/**
	 * One row per entry, headers included.
	 */
	@Override
	public int getCount() {
		return this.topicList.size();
	}

	/**
	 * No item or id lookup is offered; rows read topicList directly and clicks work from the
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Four pooled types cover 0 through 3 (no pictures, one, two, three or more); header rows are
	 * outside the pool because their type is -1.
	 */
	@Override
	public int getViewTypeCount() {

		return 4;
	}

	/**
	 * A pic of "-1" gives TYPE_HOMETYPE. Otherwise the type is the image count: 0 is TYPE_NOPIC, 1
	 * or 2 use the single-image layout, and 3 or more use the three-image layout as type 3.
	 */
	@Override
	public int getItemViewType(int position) {
		// a pic value of "-1" marks a category header; otherwise the type is the number of images,
		// at most TYPE_WITHTHREEPICTURES
		if("-1".equals(this.topicList.get(position).getPic())){
		    return TYPE_HOMETYPE;
		}
		return Math.min(this.topicList.get(position).getImagesList().size(), TYPE_WITHTHREEPICTURES);

	}

	/**
	 * Works in two stages. First it obtains a view and holder for the type, either by inflating
	 * and tagging a new one or by taking the holder from a reused view's tag. Then it binds the
	 * topic's fields and a click listener. For example, a topic with five images has type 3, so it
	 * gets the bottom layout and its first three image URLs.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		// For a new view, inflate the layout for this type and look up its children once, storing
		// them in a holder set as the view's tag so that later reuse skips findViewById.
		if (convertView == null) {
			if(type==TYPE_HOMETYPE){
			    convertView = activity.getLayoutInflater().inflate(
						R.layout.home_listitem_type, null);
				viewHolder_Type = new ViewHolder_Type();
				viewHolder_Type.layout_left_type = (LinearLayout) convertView
						.findViewById(R.id.layout_home_list_item_type);
				viewHolder_Type.textViewleft_type = (TextView) convertView
						.findViewById(R.id.home_tv_type_name);
				convertView.setTag(viewHolder_Type);
			}else if (type >= TYPE_WITHONEPICTURE) {
			    if(type < TYPE_WITHTHREEPICTURES){
			        convertView = activity.getLayoutInflater().inflate(
							R.layout.home_listitem_leftwithpic, null);
					viewHolder_MiniWithOnePic = new ViewHolder_MiniWithOnePic();
					viewHolder_MiniWithOnePic.textViewleft_title = (TextView) convertView
							.findViewById(R.id.tv_bigleftwithpic_title);
					viewHolder_MiniWithOnePic.textViewleft_authorName = (TextView) convertView
							.findViewById(R.id.tv_bigleftwithpic_username);
					viewHolder_MiniWithOnePic.textViewleft_replyCount = (TextView) convertView
							.findViewById(R.id.tv_bigleftwithpic_replynum);
					viewHolder_MiniWithOnePic.imageViewleft_pic = (ImageView) convertView
							.findViewById(R.id.iv_bigleftwithpic_pic);
					viewHolder_MiniWithOnePic.linearLayout_left = (LinearLayout) convertView
							.findViewById(R.id.rl_bigleftwithpic_item);
					convertView.setTag(viewHolder_MiniWithOnePic);
			    }else {
			        convertView = activity.getLayoutInflater().inflate(
							R.layout.home_listitem_bottomwithpic, null);
					viewHolder_BottomWithPic = new ViewHolder_MiniBottomWithPic();
					viewHolder_BottomWithPic.textView_bottom_title = (TextView) convertView
							.findViewById(R.id.home_listitem_bottom_tv_title);
					viewHolder_BottomWithPic.imageViewbottom_pic_one = (ImageView) convertView
							.findViewById(R.id.home_listitem_iv_one);
					viewHolder_BottomWithPic.imageViewbottom_pic_two = (ImageView) convertView
							.findViewById(R.id.home_listitem_iv_two);
					viewHolder_BottomWithPic.imageViewbottom_pic_three = (ImageView) convertView
							.findViewById(R.id.home_listitem_iv_three);
					viewHolder_BottomWithPic.textViewleft_authorName = (TextView) convertView
							.findViewById(R.id.home_listitem_tv_author);
					viewHolder_BottomWithPic.textViewleft_replyCount = (TextView) convertView
							.findViewById(R.id.home_listitem_tv_comm);
					viewHolder_BottomWithPic.linearLayout_bottom = (LinearLayout) convertView
							.findViewById(R.id.ll_home_list_item_button_withpic);
					convertView.setTag(viewHolder_BottomWithPic);

			    }
			} else if (type == TYPE_NOPIC) {
				viewHolder_NonPic = new ViewHolder_NonPic();
				convertView = activity.getLayoutInflater().inflate(R.layout.topic_listitem_nonpic,
						null);
				viewHolder_NonPic.textView_bottom_title = (TextView) convertView
						.findViewById(R.id.home_listitem_bottom_tv_title);
				viewHolder_NonPic.textView_authorName = (TextView) convertView
						.findViewById(R.id.home_listitem_tv_author);
				viewHolder_NonPic.textView_replyCount = (TextView) convertView
						.findViewById(R.id.home_listitem_tv_comm);
				viewHolder_NonPic.ll_home_list_item_nopic = (LinearLayout) convertView
						.findViewById(R.id.ll_home_list_item_nopic);
				convertView.setTag(viewHolder_NonPic);
			}

		} else {
			if(type==TYPE_HOMETYPE){
				viewHolder_Type=(ViewHolder_Type) convertView.getTag();
			}else
			if (type >= TYPE_WITHONEPICTURE) {
			    if(type < TYPE_WITHTHREEPICTURES){
			        viewHolder_MiniWithOnePic = (ViewHolder_MiniWithOnePic) convertView
							.getTag();
			    }else {
			        viewHolder_BottomWithPic = (ViewHolder_MiniBottomWithPic) convertView
							.getTag();
			    }
			} else if (type == TYPE_NOPIC) {
				viewHolder_NonPic = (ViewHolder_NonPic) convertView.getTag();
			}

		}

		if(type==TYPE_HOMETYPE){
			viewHolder_Type.fid=this.topicList.get(position).getFid();
			viewHolder_Type.textViewleft_type.setText(this.topicList.get(position)
					.getMessage());
			// Copied into a final local so that the listener keeps this row's holder; the shared
			// field will point at other rows after later getView calls.
			final ViewHolder_Type typeHolder = viewHolder_Type;
			viewHolder_Type.layout_left_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, TopicListActivity.class);
					intent.putExtra("topicListFid", typeHolder.fid);
					// The name passed on is the text the header shows, which is the topic's
					// message.
					intent.putExtra("topicListName", typeHolder.textViewleft_type.getText());
					activity.startActivity(intent);
				}
			});
		}else
		if (type >= TYPE_WITHONEPICTURE) {
		    if(type < TYPE_WITHTHREEPICTURES){
		        viewHolder_MiniWithOnePic.textViewleft_title
						.setText(this.topicList.get(position).getSubject());
				viewHolder_MiniWithOnePic.textViewleft_authorName
						.setText(this.topicList.get(position).getAuthorName());
				viewHolder_MiniWithOnePic.textViewleft_replyCount
						.setText(this.topicList.get(position).getRepliesCount());
				// Type 1 or 2 guarantees at least one image, so index 0 exists; for two images
				// only the first is shown.
				imageLoader.displayImage(this.topicList.get(position)
						.getImagesList().get(0),
						viewHolder_MiniWithOnePic.imageViewleft_pic, options);
				// A new listener is set on every bind, replacing the one from the row this view
				// showed before, so a click opens the topic now at this position.
				viewHolder_MiniWithOnePic.linearLayout_left
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								openTopic(position);
							}
						});
		    }else {
		        viewHolder_BottomWithPic.textView_bottom_title
						.setText(this.topicList.get(position).getSubject());
				viewHolder_BottomWithPic.textViewleft_authorName
						.setText(this.topicList.get(position).getAuthorName());
				viewHolder_BottomWithPic.textViewleft_replyCount
						.setText(this.topicList.get(position).getRepliesCount());

				// Type 3 means at least three images, so indices 0 to 2 all exist; any images past
				// the third are not shown.
				imageLoader.displayImage(this.topicList.get(position)
						.getImagesList().get(0),
						viewHolder_BottomWithPic.imageViewbottom_pic_one, options);
				imageLoader.displayImage(this.topicList.get(position)
						.getImagesList().get(1),
						viewHolder_BottomWithPic.imageViewbottom_pic_two, options);
				imageLoader.displayImage(this.topicList.get(position)
						.getImagesList().get(2),
						viewHolder_BottomWithPic.imageViewbottom_pic_three, options);
				viewHolder_BottomWithPic.linearLayout_bottom
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openTopic(position);
							}
						});
		    }

		} else if (type == TYPE_NOPIC) {
			viewHolder_NonPic.textView_bottom_title.setText(this.topicList
					.get(position).getSubject());
			viewHolder_NonPic.textView_authorName.setText(this.topicList
					.get(position).getAuthorName());
			viewHolder_NonPic.textView_replyCount.setText(this.topicList
					.get(position).getRepliesCount());
			viewHolder_NonPic.ll_home_list_item_nopic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTopic(position);
				}
			});
		}

		return convertView;

	}

	/**
	 * Chooses the screen from isAnActivity. Activities open DetailActivity with the tid under
	 * activityTid, and other topics open TopicDetailActivity with it under topicId. The position
	 * must still be valid in topicList when the click happens.
	 */
	private void openTopic(int position) {
		if (this.topicList.get(position).isAnActivity()) {
			Intent intent = new Intent(activity,DetailActivity.class);
			intent.putExtra("activityTid", this.topicList.get(position)
					.getTid());
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, TopicDetailActivity.class);
			intent.putExtra("topicId", this.topicList.get(position)
					.getTid());
			activity.startActivity(intent);
		}
	}

	/**
	 * Holder for the single-image layout; getView fills only its title, author, reply count, image
	 * and container fields.
	 */
	class ViewHolder_MiniWithOnePic {
		TextView textViewleft_title;
		public TextView textViewleft_authorName;
		public TextView textViewleft_replyCount;
		ImageView imageViewleft_pic;
		LinearLayout linearLayout_left;
		TextView textView_content;
		ImageView imageViewright_pic;
		RelativeLayout relativeLayout_right;
	}

	/**
	 * Holder for the three-image layout, with one ImageView for each of the first three images.
	 */
	class ViewHolder_MiniBottomWithPic {
		TextView textView_bottom_title;
		ImageView imageViewbottom_pic_one;
		ImageView imageViewbottom_pic_two;
		ImageView imageViewbottom_pic_three;
		LinearLayout linearLayout_bottom;
		public TextView textViewleft_authorName;
		public TextView textViewleft_replyCount;

	}

	class ViewHolder_NonPic {
		TextView textView_bottom_title;
		TextView textView_authorName;
		TextView textView_replyCount;
		LinearLayout ll_home_list_item_nopic;
	}

	class ViewHolder_End {
		TextView textViewleft_type;
	}

	/**
	 * Holder for category header rows; fid keeps the forum id that the header's click listener
	 * sends.
	 */
	class ViewHolder_Type {
		LinearLayout layout_left_type;
		TextView textViewleft_type;
		protected String fid;
	}
}
