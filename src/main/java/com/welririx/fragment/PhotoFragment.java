/*
 * Shows a pull-to-refresh list of pictures loaded from the server, with a footer row that asks for
 * the next page when it scrolls into view. Every load goes through refresh, which runs the HTTP
 * GET and JSON parse on a new thread and hands results back through handler, so list and view
 * changes happen on the handler's thread. The scroll listener, the pull listener and the handler
 * share currentPage, pageCount and isLoading to decide whether another page may be loaded and
 * which footer text to show.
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
import com.welririx.adapter.PhotoWallAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ImageWallPicture;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends Fragment {

    // 列表数据
    private List<ImageWallPicture> picList = new ArrayList<ImageWallPicture>();
    // 当前第几页
    private int currentPage = 1;
    // 总共多少页
    private int pageCount = 1;

    private static int firstItem = 0;

    private PullToRefreshListView pullToRefreshListView;
    private ListView picListView;

    private Activity activity;

    private PhotoWallAdapter adapter;

    private LinearLayout loadingmore;

    // 上滑加载更多的文字区域
    private TextView loadingmoreText;

    /**
     * Set only by the scroll listener before it loads the next page, and cleared by the handler
     * after either outcome, so a second page load can't start while one is running; a
     * pull-to-refresh leaves it false.
     */
    private boolean isLoading;

    private TextView emptyTextView;

    /**
     * Empties the list and redraws at once so old pictures vanish while the first page reloads;
     * the adapter check lets this run before onCreateView has created it.
     */
    public void initPhotoData() {
        picList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refresh(1);
    }

    public PhotoFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void setTitle() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 查找Activity
        activity = this.getActivity();

        // 加载布局
        View extendView = inflater.inflate(R.layout.tab_photowall, container, false);

        // 绑定listview
        pullToRefreshListView = (PullToRefreshListView) extendView.findViewById(R.id.pic_list);
        pullToRefreshListView.setTag("picList");
        picListView = pullToRefreshListView.getRefreshableView();
        // 上滑刷新的布局
        loadingmore = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_listitem_end, null);
        // 上滑刷新的文字区域
        loadingmoreText = (TextView) loadingmore.findViewById(R.id.tv_list_item_more);

        // The footer is added before setAdapter, which older ListView versions require; its
        // visibility is what the scroll listener tests to detect the end of the list.
        picListView.addFooterView(loadingmore);
        // 添加空白文字区域
        emptyTextView = new TextView(activity);
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setTextColor(Color.LTGRAY);
        emptyTextView.setText("正在努力为您加载图片列表，请稍后...");
        // Until the first load finishes, an empty list shows this loading text; the handler
        // replaces it when the first page comes back with nothing.
        pullToRefreshListView.setEmptyView(emptyTextView);
        // listview绑定数据
        adapter = new PhotoWallAdapter(activity, picList);
        picListView.setAdapter(adapter);

        // 滚动监听上滑刷新
        pullToRefreshListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when the footer is on screen, no load is running and pages remain;
                // with currentPage 1 and pageCount 3, a scroll state change moves to page 2 and
                // calls refresh(2), and later changes are ignored until the handler clears
                // isLoading.
                if (loadingmore.isShown() && (!isLoading) && (currentPage < pageCount)) {
                    isLoading = true;
                    currentPage++;
                    loadingmoreText.setText("正在加载，请稍后..");
                    refresh(currentPage);
                }
            }

        });

        // 下拉刷新监听
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page with the rows cleared, so the reload replaces the old
                // list instead of extending it.
                currentPage = 1;
                picList.clear();
                adapter.notifyDataSetChanged();
                refresh(1);
            }
        });

        // 初次刷新页面
        refresh(1);

        return extendView;
    }

    /**
     * The thread does the network call and parsing only; it never touches views itself.
     */
    private void refresh(final int pageId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject ro = new RequestObject();
                ro.setUrl(url);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "shw");
                params.put("do", "getlist");
                ro.setSimpleParams(params);
                ro.setWithCookie(false);

                try {
                    String result = NetUtil.get(ro);
                    List<ImageWallPicture> newPicList = MopJsonParser.jsonStringToArrayList(result, ImageWallPicture.class);
                    // A null parse result counts as no data; only on page 1 does it set pageCount
                    // to 0, which the handler turns into the no-pictures text.
                    if (newPicList != null) {
                        // Changed on the main thread, where the list view reads the list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                picList.addAll(newPicList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else if (currentPage == 1) {
                        pageCount = 0;
                    }

                    // Sent after the post above on the same handler, so the append runs before the
                    // finish handling updates the footer and ends the refresh.
                    handler.sendEmptyMessage(0);
                } catch (AppException e) {
                    e.printStackTrace();
                    // The exception travels in obj so the handler can cast it back and show its
                    // toast.
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the Looper of the thread that
     * creates the fragment; the view updates here depend on that being the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 页面加载结束
                    if (pageCount == 0) {
                        emptyTextView.setText("没有任何图片");
                    }

                    // With currentPage 3 and pageCount 3 the footer reads no more; with pageCount
                    // 0 after an empty first page it reads the same.
                    if (currentPage >= pageCount) {
                        loadingmoreText.setText("没有更多了");
                    } else {
                        loadingmoreText.setText("上滑加载更多");
                    }

                    adapter.notifyDataSetChanged();

                    pullToRefreshListView.onRefreshComplete();
                    isLoading = false;
                    break;
                case -1:// 如果发生错误，将获取异常信息
                    ((AppException) msg.obj).makeToast(activity);
                    // A failed page is asked again at the next scroll to the end.
                    if (isLoading) {
                        // Undoes the increment made by the scroll listener, e.g. page 2 fails and
                        // currentPage returns to 1; a failed pull-to-refresh never set isLoading,
                        // so page 1 stays.
                        currentPage--;
                        loadingmoreText.setText("上滑加载更多");
                    }
                    pullToRefreshListView.onRefreshComplete();
                    isLoading = false;
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics counts only the time the page is visible.
        MobclickAgent.onPageStart("Photo");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Photo");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
