/*
 * Shows the user's notices as a paged pull-to-refresh list, loading one page at a time from the
 * server. onCreateView builds the list with a "load more" footer and an empty-view label, then
 * asks for page 1. Each refresh call fetches and parses a page on a worker thread, posts the new
 * rows to the main thread, then sends message 0 (or -1 on failure) to the handler, which updates
 * the footer and empty texts and ends the pull animation. currentPage, pageCount and isLoading are
 * shared by the scroll listener, the pull listener, the worker and the handler.
 */
package com.welririx.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welririx.activity.R;
import com.welririx.adapter.MessageAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.Notice;
import com.welririx.model.NoticeObject;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:消息通知列表
 */
public class MessageFragment extends Fragment {
	private List<Notice> messageList = new ArrayList<Notice>();
	private PullToRefreshListView pullToRefreshListView;
	private ListView messageListView;
	private MessageAdapter adapter;
	/**
	 * 1-based page number. The scroll listener raises it before asking for that page, and a failed
	 * load-more lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Starts at 2, so the first scroll to the footer can ask for page 2 before any reply has
	 * arrived. Each parsed reply then overwrites it with the server's page total.
	 */
	private int pageCount = 2;
	private Activity activity;
	private TextView emptyTextView;

	private LinearLayout loadingmore;
	private TextView loadingMoreText;
	/**
	 * Only the scroll listener sets this. The handler's -1 branch uses it to tell a failed
	 * load-more from a failed first load or pull refresh.
	 */
	private boolean isLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		activity = getActivity();
		View extendView = inflater.inflate(R.layout.tab_photowall, container,
				false);
		pullToRefreshListView = (PullToRefreshListView) extendView
				.findViewById(R.id.pic_list);
		pullToRefreshListView.setTag("picList");
		messageListView = pullToRefreshListView.getRefreshableView();
		// 添加加载更多视图
		loadingmore = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.home_listitem_end, null);
		loadingMoreText = (TextView) loadingmore
				.findViewById(R.id.tv_list_item_more);
		// The footer goes in before setAdapter, because older platform versions only accept
		// footers added before an adapter is set.
		messageListView.addFooterView(loadingmore);

		// 添加空视图
		emptyTextView = new TextView(activity);
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setTextColor(Color.LTGRAY);
		emptyTextView.setText("正在加载，请稍后...");
		// The list shows this label while messageList has no rows. The handler swaps in the "no
		// messages" text once the server reports zero pages.
		pullToRefreshListView.setEmptyView(emptyTextView);

		adapter = new MessageAdapter(activity, messageList);

		messageListView.setAdapter(adapter);

		pullToRefreshListView.setOnScrollListener(new OnScrollListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isShown is true only while the footer is on screen, meaning the list has been
				// scrolled to its end. Example: with currentPage 1 and pageCount 3, page 2 is
				// requested; once currentPage reaches 3, further scrolls do nothing.
				if (loadingmore.isShown() && !isLoading
						&& (currentPage < pageCount)) {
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

		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull refresh restarts from page 1 with an emptied list. It leaves
						// isLoading unset, so a failure here does not roll back currentPage.
						currentPage = 1;
						adapter.prevNotice = null;
						messageList.clear();
						adapter.notifyDataSetChanged();
						emptyTextView.setText("正在加载，请稍后..");
						refresh(currentPage);
					}
				});

		refresh(1);
		return extendView;
	}

	/**
	 * Created on the main thread as a field, so handleMessage and posted runnables run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(activity);
				// A failed page is asked again at the next scroll to the end.
				if (isLoading) {
					currentPage--;
					loadingMoreText.setText("上滑加载更多");
				}
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				break;
			case 0:
				if (pageCount == 0) {
					emptyTextView.setText("没有收到任何消息");
				}
				// Example: currentPage 2 and pageCount 2 means the last page is shown, so the
				// footer reports that there is nothing more.
				if (currentPage >= pageCount) {
					loadingMoreText.setText("没有更多了");
				} else {
					loadingMoreText.setText("上滑加载更多");
				}
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * pageId is the 1-based page to fetch. The fetch runs on a new thread because NetUtil.get does
	 * network I/O.
	 */
	private void refresh(final int pageId) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setUrl(url);
				ro.setContext(getActivity());
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "home");
				params.put("do", "notice");
				params.put("page", String.valueOf(pageId));
				ro.setSimpleParams(params);
				ro.setWithCookie(true);
				try {
					String result = NetUtil.get(ro);
					NoticeObject noticeObj = MopJsonParser.jsonStringToObject(
							result, NoticeObject.class);
					// If the reply parses to null or has no list, nothing is appended and
					// pageCount keeps its old value. Message 0 is still sent.
					if (noticeObj != null
							&& noticeObj.getNoticeList() != null) {
						// Changed on the main thread, where the list view reads the list.
						handler.post(new Runnable() {
							@Override
							public void run() {
								messageList.addAll(noticeObj.getNoticeList());
								adapter.notifyDataSetChanged();
							}
						});
						pageCount = noticeObj.getPageNumber();
					}
					// This is queued behind the runnable posted above on the same looper, so the
					// rows are appended before the handler updates the footer.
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
}
