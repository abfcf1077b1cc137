/*
 * Binds ActivityBean items to activity list rows showing time range, place, subject, attendance
 * count, category, picture, cost and a state label. getView reuses row views through a
 * ViewHolder_Activity stored as the tag and formats the start and end times. It marks a bean as
 * ended, with state "已结束" and flag false, once its end time has passed. The bean's flag then
 * chooses a green or gray background for the state label. The detail button opens DetailActivity
 * with the bean's tid under "activityTid".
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

public class ActivityListAdapter extends BaseAdapter {

    /**
     * Holder of the row being bound right now; every getView call reassigns it, so it is valid
     * only during that call.
     */
    private ViewHolder_Activity viewHolder_Activity = null;
    private List<ActivityBean> activityList;
    private Activity activity;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * The list is kept by reference and read on every getCount and getView, so changes to it need
     * notifyDataSetChanged to show.
     */
    public ActivityListAdapter(List<ActivityBean> activityList, Activity activity) {
        this.activityList = activityList;
        this.activity = activity;
        if (imageLoader == null) {

            // Uses the library's shared loader; img_top is shown while loading, for an empty URI
            // and on failure, and images are cached in memory and on disk.
            imageLoader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_top)
                    .showImageForEmptyUri(R.drawable.img_top)
                    .showImageOnFail(R.drawable.img_top)
                    .cacheInMemory(true).cacheOnDisc(true).build();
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
        // A new row is inflated without a parent and its views are looked up once; a recycled row
        // returns its holder through getTag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.newactivity_list_item, null);
            viewHolder_Activity = new ViewHolder_Activity();
            viewHolder_Activity.textViewleft_name = (TextView) convertView.findViewById(R.id.activity_list_item_title);
            viewHolder_Activity.textView_time = (TextView) convertView.findViewById(R.id.activity_list_item_time);
            viewHolder_Activity.textViewleft_address = (TextView) convertView.findViewById(R.id.activity_list_item_address);
            viewHolder_Activity.textView_attend_num = (TextView) convertView.findViewById(R.id.activity_list_item_attend_num);
            viewHolder_Activity.imageView_image_pic = (ImageView) convertView.findViewById(R.id.activity_list_item_img);
            viewHolder_Activity.layout_cost = (LinearLayout) convertView.findViewById(R.id.activity_list_item_lo_cost);
            viewHolder_Activity.textView_cost = (TextView) convertView.findViewById(R.id.activity_list_item_tv_cost);
            viewHolder_Activity.layout_remain = (LinearLayout) convertView.findViewById(R.id.activity_list_item_lo_remain);
            viewHolder_Activity.textView_remain = (TextView) convertView.findViewById(R.id.activity_list_item_tv_remain);
            viewHolder_Activity.textViewActivityType = (TextView) convertView.findViewById(R.id.text_activity_type);
            viewHolder_Activity.btnActivityDetail = (LinearLayout) convertView.findViewById(R.id.btn_activity_detail);
            viewHolder_Activity.tv_attend_now = (TextView) convertView.findViewById(R.id.tv_attend_now);
            convertView.setTag(viewHolder_Activity);
        } else {
            viewHolder_Activity = (ViewHolder_Activity) convertView.getTag();
        }
        // Any exception, for example a ParseException from the end date, is printed, and the row
        // is returned filled only up to that point, with the remaining views keeping recycled
        // content.
        try {
            viewHolder_Activity.activityData = activityList.get(position);
            // Appending "000" multiplies the time by 1000, e.g. 1500000000 becomes 1500000000000.
            // A zero end time formats in GMT+0 as "1970-01-01 00:00" whatever the device's zone,
            // which marks the end as missing. Then only the start time is shown and reused as the
            // end date for the expiry check.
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
                // Otherwise the row shows start "至" end, and only the end text is kept for
                // comparison.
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
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Parsing requires the "yyyy-MM-dd HH:mm" shape; since seconds are dropped, an
            // activity ending at 10:30 counts as ended from just after 10:30:00.
            Date eDate = sdf.parse(endDate);
            Date nowDate = new Date();
            if (eDate.before(nowDate)) {
                // Both writes change the caller's bean, so the ended state survives later binds.
                activityList.get(position).setState("已结束");
                // A false flag greys the state label below; beans not yet ended keep whatever flag
                // they already had.
                activityList.get(position).setFlag(false);
            }
            viewHolder_Activity.tv_attend_now.setText(activityList.get(position).getState());
            // The background is set on every bind, in both branches, so a recycled row never keeps
            // the previous row's color.
            if (activityList.get(position).isFlag()) {
                viewHolder_Activity.tv_attend_now.setBackgroundResource(R.drawable.selector_shape_green);
            } else {
                viewHolder_Activity.tv_attend_now.setBackgroundResource(R.drawable.selector_shape_gray);
            }
            viewHolder_Activity.textViewleft_address.setText(activityList.get(position).getPlace());
            viewHolder_Activity.textViewleft_name.setText(activityList.get(position)
                    .getSubject());
            // tid is captured when the listener is created, because the holder field moves on to
            // other rows before any click; each bind replaces the previous listener.
            viewHolder_Activity.btnActivityDetail.setOnClickListener(new View.OnClickListener() {
                private String tid = viewHolder_Activity.activityData.getTid();

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("activityTid", tid);
                    activity.startActivity(intent);
                }
            });

            viewHolder_Activity.textView_attend_num.setText(activityList.get(position).getApplyNumber());
            viewHolder_Activity.textViewActivityType.setText(activityList.get(position).getClassName());
            // A null or empty URL hides the image with GONE so the row collapses; otherwise the
            // view is made visible before loading so the placeholder shows.
            if (activityList.get(position).getPic() != null && !"".equals(activityList.get(position).getPic())) {
                viewHolder_Activity.imageView_image_pic.setVisibility(View.VISIBLE);
                imageLoader.displayImage(activityList.get(position).getPic(),
                        viewHolder_Activity.imageView_image_pic, options);
            } else {
                viewHolder_Activity.imageView_image_pic.setVisibility(View.GONE);
            }
            // The cost block is shown on every row; the text is "每人花销:" plus getMoneyCost plus
            // "元", so a cost of 20 reads "每人花销:20元".
            viewHolder_Activity.layout_cost.setVisibility(View.VISIBLE);
            viewHolder_Activity.textView_cost.setText("每人花销:"+activityList.get(position).getMoneyCost()+"元");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Per-row cache of child views and the bean last bound, kept with setTag and getTag so view
     * lookups happen only on inflation.
     */
    class ViewHolder_Activity {

        public ActivityBean activityData;
        public LinearLayout btnActivityDetail;
        ImageView imageView_image_pic;
        RelativeLayout relativeLayout_left, relativeLayout_right;
        TextView textViewleft_name, textView_time, textViewleft_address,
                textView_attend_num, textView_remain, textView_cost,
                textViewActivityType;
        LinearLayout layout_remain, layout_cost;
        TextView tv_attend_now;
    }
}
