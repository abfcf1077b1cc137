/*
 * Binds a list of ActivityBean items to search-result rows, one row per list element. getView
 * inflates a row or reuses one, keeping its child views in a ViewHolder_Activity stored as the
 * view's tag. It then fills the time range, state, place, subject and picture from the bean at
 * that position. When the end time has already passed, the bean's state is overwritten with "已结束"
 * before display, so the caller's list carries the change. Tapping the row's detail button starts
 * DetailActivity with the activity's tid under "activityTid".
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
import com.welririx.model.ActivityBean;
import com.welririx.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ActivityFilterAdapter extends BaseAdapter {
	/**
	 * Holder of the row being bound right now; it is reassigned on every getView call, so code
	 * that needs a row's own holder must read it during that call.
	 */
	private ViewHolder_Activity viewHolder_Activity = null;
	private List<ActivityBean> activityList;
	private Activity activity;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The list is kept by reference, and getCount and getView read it directly, so the caller must
	 * call notifyDataSetChanged after changing it.
	 */
	public ActivityFilterAdapter(List<ActivityBean> activityList,
			Activity activity) {
		this.activityList = activityList;
		this.activity = activity;
		if (imageLoader == null) {

			// ImageLoader.getInstance returns the library's shared loader; the options show
			// img_top while loading, for an empty URI and on failure, and cache images in memory
			// and on disk.
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_top)
					.showImageForEmptyUri(R.drawable.img_top)
					.showImageOnFail(R.drawable.img_top).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}
	}

	@Override
	public int getCount() {
		return activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated without a parent and its child views are looked up once; a
		// recycled row brings its holder back through getTag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.newactivity_search_result_list_item, null);
			viewHolder_Activity = new ViewHolder_Activity();
			viewHolder_Activity.textViewleft_name = (TextView) convertView
					.findViewById(R.id.activity_list_item_title);
			viewHolder_Activity.textView_time = (TextView) convertView
					.findViewById(R.id.activity_list_item_time);
			viewHolder_Activity.textViewleft_address = (TextView) convertView
					.findViewById(R.id.activity_list_item_address);
			viewHolder_Activity.imageView_image_pic = (ImageView) convertView
					.findViewById(R.id.activity_list_item_img);
			viewHolder_Activity.btnActivityDetail = (LinearLayout) convertView
					.findViewById(R.id.btn_activity_detail);
			viewHolder_Activity.text_activity_state = (TextView)convertView.findViewById(R.id.text_activity_state);
			convertView.setTag(viewHolder_Activity);
		} else {
			viewHolder_Activity = (ViewHolder_Activity) convertView.getTag();
		}
		// Any exception here, such as a ParseException from the end date, is printed, and the row
		// is returned filled only up to that point, with later views still showing their recycled
		// content.
		try {
			
			viewHolder_Activity.activityData = activityList.get(position);
			// Appending "000" multiplies the stored time by 1000, so 1500000000 becomes
			// 1500000000000. A zero end time formats in GMT+0 as "1970-01-01 00:00", and this
			// marks the end as missing; formatting in that fixed zone makes the check independent
			// of the device's zone. In that case only the start time is shown, and it also serves
			// as the end date for the expiry check.
			String endDate;
			// 如果截止时间为空，那么就只显示一个时间
			if (StringUtils.millisTodate(
					activityList.get(position).getEndTime() + "000",
					TimeZone.getTimeZone("GMT+0").getID())
					.equals("1970-01-01 00:00")) {
				viewHolder_Activity.textView_time
						.setText(StringUtils.millisTodate(activityList.get(position)
								.getStartTime() + "000"));
				endDate = viewHolder_Activity.textView_time.getText().toString(); 
			} else {
				// Otherwise the text reads start, then "至", then end, and the end text alone is
				// kept for the check below.
				viewHolder_Activity.textView_time.setText(StringUtils
						.millisTodate(activityList.get(position).getStartTime()
								+ "000")
						+ "至"
						+ StringUtils.millisTodate(activityList.get(position)
								.getEndTime() + "000"));
				endDate = StringUtils.millisTodate(activityList.get(position)
						.getEndTime() + "000");
			}
			 // 如果当前时间 大于 活动结束时间 则活动已结束
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Parsed with the "yyyy-MM-dd HH:mm" pattern, so the text must have that shape or
			// parse throws; with minute precision, an activity ending at 10:30 counts as ended
			// from just after 10:30:00.
			Date eDate = sdf.parse(endDate);
			 Date nowDate = new  Date();   
			if(eDate.before(nowDate)){
				// This writes into the caller's bean, so the ended state stays on later binds.
				activityList.get(position).setState("已结束");
			}
			viewHolder_Activity.text_activity_state.setText(activityList.get(position).getState());
			viewHolder_Activity.textViewleft_address.setText(activityList.get(position).getPlace());
			viewHolder_Activity.textViewleft_name.setText(activityList.get(position)
					.getSubject());
			if (activityList.get(position).getPic() != null
					&& !activityList.get(position).getPic().equals("")) {
				imageLoader.displayImage(activityList.get(position).getPic(),
						viewHolder_Activity.imageView_image_pic, options);
				viewHolder_Activity.imageView_image_pic
						.setVisibility(View.VISIBLE);
			} else {
				viewHolder_Activity.imageView_image_pic
						.setVisibility(View.GONE);
			}
			// The tid is copied into the listener when the listener is created, because the
			// adapter's holder field moves to other rows; reading it inside onClick could give
			// another row's tid.
			viewHolder_Activity.btnActivityDetail.setOnClickListener(new View.OnClickListener() {
				private String tid = viewHolder_Activity.activityData.getTid();
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(activity,DetailActivity.class);
					intent.putExtra("activityTid", tid);
					activity.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Per-row cache of child views plus the bean last shown, kept through setTag and getTag so
	 * findViewById runs only when a row is inflated.
	 */
	class ViewHolder_Activity {

		public ActivityBean activityData;
		public LinearLayout btnActivityDetail;
		ImageView imageView_image_pic;
		RelativeLayout relativeLayout_left, relativeLayout_right;
		TextView textViewleft_name, textView_time, textViewleft_address,text_activity_state,
				textView_attend_num, textView_remain, textView_cost,
				textViewActivityType;
		LinearLayout layout_remain, layout_cost;

	}
}
