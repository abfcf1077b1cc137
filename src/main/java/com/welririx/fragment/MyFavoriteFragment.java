/*
 * Shows the topics the user has favorited as a paged pull-to-refresh list, and opens the matching
 * detail screen when a row is tapped. onCreateView wires the footer, the empty label, and the
 * click, scroll and pull listeners, then asks for page 1. refresh fetches and parses a page on a
 * worker thread, sets pageCount, posts the new topics to the main thread, then sends 0 (or -1 on
 * failure) to the handler, which updates the texts and ends the pull animation. The scroll
 * listener, the worker and the handler all share currentPage, pageCount and isLoading.
 */
package com.welririx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welririx.activity.DetailActivity;
import com.welririx.activity.R;
import com.welririx.activity.TopicDetailActivity;
import com.welririx.adapter.UserCenterTopicListAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.RequestObject;
import com.welririx.model.Topic;
import com.welririx.model.TopicListObject;
import com.welririx.net.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**@description:我收藏的话题列表
 */
@SuppressWarnings("deprecation")
public class MyFavoriteFragment extends Fragment{
	private FragmentActivity activity;
	private PullToRefreshListView pullToRefreshListView;
	private ListView favoriteListView;
	private UserCenterTopicListAdapter adapter;
	private List<Topic> topicList=new ArrayList<Topic>();
	/**
	 * Starts at 2, so a scroll to the footer may ask for page 2 before the first reply. Each reply
	 * then sets it, and an unparsable reply sets it to 0.
	 */
	private int pageCount=2;
	private int currentPage=1;
	/**
	 * Only the scroll listener sets this to true. The handler's -1 branch uses it to undo the page
	 * step of a failed load-more.
	 */
	private Boolean isLoading = false;
	
	private TextView emptyTv;
	private LinearLayout loadingmore;
	private TextView loadingMoreText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity =getActivity();
		View extendView=inflater.inflate(R.layout.favorite_list, container,false);
		pullToRefreshListView = (PullToRefreshListView) extendView.findViewById(R.id.favorite_topiclist_list);
		favoriteListView = pullToRefreshListView.getRefreshableView();
		
		emptyTv=new TextView(activity);
		emptyTv.setGravity(Gravity.CENTER);
		emptyTv.setClickable(false);
		emptyTv.setText("正在努力为您加载帖子列表，请稍后...");
		pullToRefreshListView.setEmptyView(emptyTv);
		adapter=new UserCenterTopicListAdapter(topicList,activity);
		
		loadingmore=(LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_listitem_end, null);
		loadingMoreText=(TextView)loadingmore.findViewById(R.id.tv_list_item_more);
		loadingMoreText.setClickable(false);
		loadingmore.setClickable(false);
		
		favoriteListView.addFooterView(loadingmore);
		
		favoriteListView.setAdapter(adapter);
		favoriteListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The code treats list position 1 as topic 0. Example: the footer sits at position
				// topicList.size()+1, which gives index topicList.size(), and that tap is ignored.
				int index=position-1;
				if(index<topicList.size()){
					// Activity topics open DetailActivity with "activityTid", and all other topics
					// open TopicDetailActivity with "topicId". Both pass the topic's tid.
					if(topicList.get(index).isAnActivity()){
						Intent intent=new Intent(activity, DetailActivity.class);
						intent.putExtra("activityTid", topicList.get(index).getTid());
						activity.startActivity(intent);
					}else{
						Intent intent=new Intent(activity, TopicDetailActivity.class);
						intent.putExtra("topicId", topicList.get(index).getTid());
						activity.startActivity(intent);
					}
				}
				
			}
		});
		
		pullToRefreshListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer being on screen means the list is at its end. Example: with
				// currentPage 1 and pageCount 2, page 2 is requested once; after that currentPage
				// equals pageCount and nothing more is asked for.
				if(loadingmore.isShown()&&!isLoading&&currentPage<pageCount){
					currentPage++;
					isLoading=true;
					loadingMoreText.setText("正在加载，请稍后..");
					refresh(currentPage);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull refresh empties the list and restarts at page 1 without setting
						// isLoading, so a failure here leaves currentPage at 1.
						currentPage=1;
						topicList.clear();
						adapter.notifyDataSetChanged();
						emptyTv.setText("正在加载，请稍后..");
						refresh(currentPage);
					}

				});
		refresh(1);
		return extendView;
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case -1:
				((AppException)msg.obj).makeToast(activity);
				// A failed page is asked again at the next scroll to the end.
				if(isLoading){
					currentPage--;
					loadingMoreText.setText("上滑加载更多");
				}
				pullToRefreshListView.onRefreshComplete();
				isLoading=false;
				break;
			case 0:
				// pageCount 0 comes from a null parse or from a server total of zero. Either way,
				// the empty view's text changes to say nothing has been favorited.
				if(pageCount==0){
					emptyTv.setText("您还没有收藏过帖子");
				}
				pullToRefreshListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				isLoading=false;
				// Example: currentPage 3 and pageCount 3 means the last page is shown, so the
				// footer reads that there is no more.
				if(currentPage>=pageCount){
					loadingMoreText.setText("没有更多了");
				}else{
					loadingMoreText.setText("上滑加载更多");
				}
				break;
			}
		};
	};
	/**
	 * pageIndex is the 1-based page to fetch. Network I/O runs on a new thread, and all view
	 * updates go back through handler.
	 */
	private void refresh(final int pageIndex){
		new Thread(){
			public void run() {
				super.run();
				String url="http://"+Commons.DOMAIN+Commons.PAGE;
				RequestObject ro=new RequestObject();
				ro.setUrl(url);
				Map<String,String> params=new HashMap<String,String>();
				params.put("mod", "home");
				params.put("do", "myfavorite");
				params.put("page", String.valueOf(pageIndex));
				
				ro.setContext(getActivity());
				ro.setSimpleParams(params);
				ro.setWithCookie(true);
				
				try {
					String result=NetUtil.get(ro);
					TopicListObject object=MopJsonParser.jsonStringToObject(result, TopicListObject.class);
					// pageCount is written on the worker thread before the handler reads it in its
					// message-0 branch.
					pageCount=object==null?0:object.getPageNumber();
					// Topics are appended only when the reply reports at least one page. The
					// append runs on the main thread ahead of the message sent below.
					if(pageCount!=0){
						// Changed on the main thread, where the list view reads the list.
						handler.post(new Runnable() {
							@Override
							public void run() {
								topicList.addAll(object.getThreadlist());
								adapter.notifyDataSetChanged();
							}
						});
					}
					handler.sendEmptyMessage(0);
				} catch (AppException e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=-1;
					msg.obj=e;
					handler.sendMessage(msg);
				}
				
			};
		}.start();
	}
}
