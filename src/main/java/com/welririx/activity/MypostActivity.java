/*
 * Shows the signed-in user's own threads as a paged list, with pull-to-refresh and load-more on
 * scroll. refresh asks for one page on a worker thread with the cookie attached, appends the
 * parsed topics on the main thread and then signals the handler, which sets the empty text, the
 * footer label and the refresh state. The scroll listener, worker thread and handler share
 * currentPage, pageCount and isLoading: reaching the footer asks for the next page, while a pull
 * resets to page 1 and clears the list. Tapping a row opens the activity detail screen or the
 * topic detail screen, depending on the topic.
 */
package com.welririx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welririx.adapter.UserCenterTopicListAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.RequestObject;
import com.welririx.model.Topic;
import com.welririx.model.TopicListObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.SpUtils;
import com.welririx.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MypostActivity extends BaseActivity {

	private TitleBar title;
	private PullToRefreshListView pullToRefreshListView;
	private ListView mypostListView;
	
	private TextView emptyTextView;//没有数据的空提示
	private MypostActivity activity;
	private UserCenterTopicListAdapter adapter;
	private TextView loadingMoreText;
	private LinearLayout loadingmore;
	/**
	 * This is true only while a footer-triggered page load runs. The first load and
	 * pull-to-refresh leave it false, which is how the handler tells the two apart on failure.
	 */
	private boolean isLoading;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(activity);
				// A failed page is asked again at the next scroll to the end.
				if (isLoading) {
					// Only footer loads advanced currentPage, so only they roll it back. For
					// example, a failed page 3 leaves currentPage at 2, and a failed pull keeps it
					// at 1.
					currentPage--;
					loadingMoreText.setText("上滑加载更多");
				}
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				break;
			case 0:
				// A pageCount of 0 means the reply parsed to no object or reported no pages, so
				// the empty view swaps its loading text for the no-posts text.
				if(pageCount == 0){
					emptyTextView.setText("您还没有发过贴哦");
				}
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				// Example: with pageCount 3, currentPage 3 shows the no-more label and currentPage
				// 2 shows the swipe-up label.
				if(currentPage >= pageCount){
					loadingMoreText.setText("没有更多了");
				}else{
					loadingMoreText.setText("上滑加载更多");
				}
				break;
			}
		}
	};
	private List<Topic> mypostList = new ArrayList<Topic>();
	private int currentPage = 1;
	/**
	 * This starts at 2 so the load-more test currentPage < pageCount can pass until the first
	 * reply replaces it with the server's page count.
	 */
	private int pageCount = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypostlist);
		activity = this;
		
		initTitleBar(activity);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mypostlist_list);
		pullToRefreshListView.setTag("mypostList");

		mypostListView = pullToRefreshListView.getRefreshableView();
		
		emptyTextView = new TextView(this);
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setTextColor(Color.LTGRAY);
		emptyTextView.setText("正在努力为您加载帖子列表，请稍后...");
		pullToRefreshListView.setEmptyView(emptyTextView);

		adapter = new UserCenterTopicListAdapter(mypostList, this);
		
		mypostListView.setAdapter(adapter);
		mypostListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of mypostList. The footer row then gives an index
				// equal to the list size, which the bound check skips.
				int index = position - 1;
				if(index < mypostList.size()){
					if(mypostList.get(index).isAnActivity()){//活动
						Intent intent = new Intent(activity,DetailActivity.class);
						intent.putExtra("activityTid", mypostList.get(index).getTid());
						activity.startActivity(intent);
					}else{//帖子
						Intent intent = new Intent(activity,TopicDetailActivity.class);
						intent.putExtra("topicId", mypostList.get(index).getTid());
						activity.startActivity(intent);
					}
				}
				
			}
			
		});
		//footerview
		loadingmore = (LinearLayout) getLayoutInflater().inflate(R.layout.topic_listitem_end, null);
		loadingMoreText = (TextView)loadingmore.findViewById(R.id.tv_topic_list_item_more);
		mypostListView.addFooterView(loadingmore);

		//滑动监听
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A visible footer is taken to mean the list has reached its end. currentPage is
				// advanced before the request, so the handler can compare it with pageCount
				// afterwards.
				if (loadingmore.isShown() && !isLoading && currentPage <pageCount) {
					isLoading = true;
					currentPage++;
					loadingMoreText.setText("正在加载，请稍后..");
					refresh(currentPage);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		//下拉刷新
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is reset and the list emptied before the request, so page 1 is not
				// appended after stale rows.
				currentPage = 1;
				emptyTextView.setText("正在加载，请稍后...");
				mypostList.clear();
				adapter.notifyDataSetChanged();
				refresh(1);

			}
		});
		
		refresh(1);
		
	}

	/**
	 * 刷新
	 * @param pageId
	 */
	private void refresh(final int pageId) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setWithCookie(true);
				ro.setUrl(url);
				ro.setContext(activity);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "home");
				params.put("do", "mythread");
				params.put("page", String.valueOf(pageId));
				ro.setSimpleParams(params);
				ro.setWithCookie(true);

				try {
					String result = NetUtil.get(ro);

					// Every topic on the page is stamped with element 1 of the stored user account
					// as its author name.
					String authorName = SpUtils.getUserAccount(activity)[1];

					TopicListObject object = MopJsonParser
							.jsonStringToObject(result, TopicListObject.class);
					// This is written on the worker thread and read afterwards by the handler and
					// the scroll listener.
					pageCount = object == null ? 0 : object.getPageNumber();
					
					if(pageCount != 0){
						List<Topic> tempTopicList = object.getThreadlist();
						for(Topic topic:tempTopicList){
							topic.setAuthorName(authorName);
						}
						// Changed on the main thread, where the list view reads the list.
						handler.post(new Runnable() {
							@Override
							public void run() {
								mypostList.addAll(tempTopicList);
								adapter.notifyDataSetChanged();
							}
						});
					}
					
					// This is sent after the post above, so on the main queue the topics are
					// appended before case 0 refreshes the adapter and the footer.
					handler.sendEmptyMessage(0);
				} catch (AppException e) {
					e.printStackTrace();

					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}

			}

		}.start();
		
	}

	
	private void initTitleBar(final MypostActivity activity) {
		title = (TitleBar) findViewById(R.id.tb_mypostlist_titlebar);
	
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);

		title.initTitleBar(0xfffd5240, backImg, "我的发帖", null, Color.WHITE, null);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		title.getTitleBar().setMinimumWidth(displayMetrics.widthPixels);
		
		title.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {
			@Override
			public void onRightButtonClick() {
				
			}
			
			@Override
			public void onMidButtonClick() {
				
			}
			
			@Override
			public void onLeftButtonClick() {
				// Uses the activity passed in, which onCreate sets to this instance.
				activity.finish();
			}
		});
	}
}
