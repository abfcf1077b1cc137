/*
 * Shows a paged, pull-to-refresh list of activities from the server and switches it among modes:
 * the default browse list, a filter bar with time and type pickers, a keyword search, and the
 * signed-in user's joined activities. The ModeState field decides which of four lists and adapters
 * the list view shows, which page counter scrolling advances, and which text the empty view gets.
 * Fetches run on plain threads, which post the appending of results to the main handler and then
 * send it a what=0 message that updates the footer and empty text and clears isLoading. Title bar
 * buttons move between modes. resetTitle returns to browse mode through filterCancel and a what=1
 * message that resets every filter field.
 */
package com.welririx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welririx.activity.LoginActivity;
import com.welririx.activity.R;
import com.welririx.adapter.ActivityFilterAdapter;
import com.welririx.adapter.ActivityListAdapter;
import com.welririx.adapter.SelectionListAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ActivityBean;
import com.welririx.model.ActivityBeanObject;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.SpUtils;
import com.welririx.widget.TitleBar;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's layout must hold the title bar and sliding menu that onAttach looks up, because every
 * mode change redraws the title bar.
 */
public class NewActivityFragment extends Fragment {

    /**
     * Set in onCreateView and then used by the fetch threads, the login checks and the error
     * toasts.
     */
    private Activity activity;
    /**
     * Root of the inflated layout; every mode change finds its bars through it, so those methods
     * only work after onCreateView has run.
     */
    private View extendView;

    private TextView searchTypeText, searchTimeText;
    private EditText searchKeywordText;
    private Button searchBtn;
    private SelectionListAdapter searchTypeAdapter, searchTimeAdapter;
    private PopupWindow searchTypePopupWindow, searchTimePopupWindow;

    private SlidingMenu slidingMenu;
    private TitleBar titleBar;
    /**
     * Page counters are 1-based, one per mode. Scrolling advances the current mode's counter only
     * while it is below pageCount. FILTER mode has no counter of its own and advances
     * currentPageNormal, because it still shows the browse list.
     */
    private int currentPageNormal = 1, currentPageFilter = 1, currentPageSearch = 1, currentPageMyJion = 1;
    // 标记当前是哪种类型的activity列表，activityBeanList(默认) , filterBeanList(过滤selection里面的条件) , searchBeanList(通过searchbar搜索关键字)
    private List<ActivityBean> activityBeanList;
    private List<ActivityBean> filterBeanList;
    /**
     * Filled only by getMyjionActivityList, whatever the current mode.
     */
    private List<ActivityBean> myAttendBeanList;
    private List<ActivityBean> searchBeanList;

    private ActivityListAdapter actListadapter;
    /**
     * The four adapters use the same four list objects for the fragment's whole life: lists are
     * only cleared and refilled in place, and modes switch content by swapping the list view's
     * adapter.
     */
    private ActivityFilterAdapter filterListadapter, myAttendListAdapter ,searchListAdapter;


    /**
     * Total pages reported by the most recent response of any kind, shared by all modes. It starts
     * at 2 (and what=1 resets it to 2), so counters still at 1 pass the below-pageCount check and
     * page 2 can be requested before a response sets the real value.
     */
    private int pageCount = 2;
    /**
     * SEARCH is the search bar waiting for a keyword; SEARCH_RESULT follows a submit. FILTER is
     * the filter bar over the browse list; FILTER_RESULT follows a pick in either popup.
     */
    enum ModeState{MY_JION, SEARCH, FILTER, FILTER_RESULT, SEARCH_RESULT, NORMAL};
    private ModeState modeState;

    private PullToRefreshListView activityPullToRefreshListView;
    private ListView activityListView;
    private LinearLayout loadingMore;
    private TextView loadingMoreText, emptyTextView;
    /**
     * Set to true only after a scroll or pull has started a fetch, and cleared by the main
     * handler's what=0, -1 and 1 messages. While it is true, both listeners ignore the user.
     */
    private Boolean isLoading;
    /**
     * Sent as time_type with every getActivityList request in every mode, not only in filter
     * modes.
     */
    private int timeTypeIndex;
    private List<String> searchTimeList, searchTypeList;
    /**
     * The chosen type label. While it equals the all-types label, getActivityList sends no class
     * parameter.
     */
    private String classTypesString;

    /**
     * The lists are built here rather than in onCreateView, so initActivityData and the adapters
     * always find them non-null. The fragment starts in NORMAL with no filters set.
     */
    public NewActivityFragment() {
        activityBeanList = new ArrayList<ActivityBean>();
        filterBeanList = new ArrayList<ActivityBean>();
        myAttendBeanList = new ArrayList<ActivityBean>();
        searchBeanList = new ArrayList<ActivityBean>();
        isLoading = false;
        searchTimeList = new ArrayList<String>();
        searchTypeList = new ArrayList<String>();
        classTypesString="全部类型";
        modeState = ModeState.NORMAL;
    }

    /**
     * Empties the browse list and fetches page 1 without resetting currentPageNormal or the mode,
     * so the response goes to whichever list the current mode selects. The null check covers a
     * call made before onCreateView has created the adapter.
     */
    public void initActivityData() {
        activityBeanList.clear();
        if (actListadapter != null) {
            actListadapter.notifyDataSetChanged();
        }
        getActivityList("1");
    }

    /**
     * Built in onCreateView. backImg leads every sub-mode's title bar, menuImg leads the browse
     * title bar, and searchImg is the filter mode's right button.
     */
    ImageView menuImg, searchImg, backImg;

    /* 重写fragment与activity绑定的方法，在该方法中对titlebar进行初始化。 */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looked up on the host rather than on this fragment's layout, so they are available
        // before onCreateView. Every mode method redraws titleBar.
        titleBar = (TitleBar) activity.findViewById(R.id.tb_topiclist_titlebar);
        slidingMenu = (SlidingMenu) activity.findViewById(com.slidingmenu.lib.R.id.slidingmenumain);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the fragment system adds the returned view to the container.
        extendView = inflater.inflate(R.layout.tab_activity, container, false);

        activity = getActivity();

        backImg = new ImageView(activity);
        backImg.setImageResource(R.drawable.btn_titlebar_back);
        backImg.setScaleType(ImageView.ScaleType.CENTER);

        searchImg = new ImageView(activity);
        searchImg.setImageResource(R.drawable.btn_titlebar_search);
        searchImg.setScaleType(ImageView.ScaleType.CENTER);

        menuImg = new ImageView(activity);
        menuImg.setImageResource(R.drawable.selector_ico_titlebar_menu);
        menuImg.setScaleType(ImageView.ScaleType.CENTER);

        // Each adapter is handed its list once; later code refreshes by calling
        // notifyDataSetChanged after changing the list.
        actListadapter = new ActivityListAdapter(activityBeanList, activity);
        filterListadapter = new ActivityFilterAdapter(filterBeanList, activity);
        myAttendListAdapter = new ActivityFilterAdapter(myAttendBeanList, activity);
        searchListAdapter = new ActivityFilterAdapter(searchBeanList, activity);

        activityPullToRefreshListView = (PullToRefreshListView) extendView.findViewById(R.id.activity_list);
        // Adapter and footer go on the inner ListView, while the scroll and refresh listeners go
        // on the pull-to-refresh wrapper.
        activityListView = activityPullToRefreshListView.getRefreshableView();
        activityListView.setAdapter(actListadapter);

        // 顶部条状态加载..
        emptyTextView = new TextView(activity);
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setTextColor(Color.LTGRAY);
        emptyTextView.setText("正在努力为您加载活动列表，请稍后...");
        // Visible while the current adapter is empty. Its text changes to a loading message on
        // pull, and the main handler changes it to a mode-specific message when a response has
        // zero pages.
        activityPullToRefreshListView.setEmptyView(emptyTextView);

        // 底部条状态加载..
        loadingMore = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.home_listitem_end, null);
        loadingMoreText = (TextView) loadingMore.findViewById(R.id.tv_list_item_more);
        // The footer sits at the end of the list, so its isShown state tells the scroll listener
        // that the user has reached the bottom.
        activityListView.addFooterView(loadingMore);

        activityPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Trace: NORMAL, currentPageNormal 1, pageCount 3 → counter becomes 2, page "2" is
                // requested, isLoading is set and the footer shows the loading text. At counter 3
                // the case returns before isLoading is touched, so nothing happens.
                if(loadingMore.isShown() && !isLoading){
                    switch (modeState){
                        case NORMAL:
                            if(currentPageNormal < pageCount){
                                currentPageNormal++;
                                getActivityList(String.valueOf(currentPageNormal));
                            }
                            else{
                                return;
                            }
                            break;
                        case FILTER:
                            if(currentPageNormal < pageCount){
                                currentPageNormal++;
                                getActivityList(String.valueOf(currentPageNormal));
                            }
                            else{
                                return;
                            }
                            break;
                        case FILTER_RESULT:
                            if(currentPageFilter < pageCount){
                                currentPageFilter++;
                                getActivityList(String.valueOf(currentPageFilter));
                            }
                            else{
                                return;
                            }
                            break;
                        case SEARCH_RESULT:
                            if(currentPageSearch < pageCount){
                                currentPageSearch++;
                                getActivityList(String.valueOf(currentPageSearch));
                            }
                            else{
                                return;
                            }
                            break;
                        // The joined list pages through its own request, which sends the session
                        // cookie.
                        case MY_JION:
                            if(currentPageMyJion < pageCount){
                                currentPageMyJion++;
                                getMyjionActivityList(String.valueOf(currentPageMyJion));
                            }
                            else{
                                return;
                            }
                            break;
                        // SEARCH and any other state do no paging.
                        default:
                            return;
                    }

                    // Set only after a case has started a fetch; the early returns above leave the
                    // flag and footer alone.
                    isLoading = true;
                    loadingMoreText.setText("正在加载，请稍后..");

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        // 下拉刷新
        activityPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Each mode clears its own list and notifies the adapter so rows vanish at once,
                // resets its counter to 1 and fetches page 1. A pull made while a load is running
                // is ignored.
                if(!isLoading){

                    switch (modeState) {
                        case NORMAL:
                            activityBeanList.clear();
                            actListadapter.notifyDataSetChanged();
                            currentPageNormal = 1;
                            getActivityList("1");
                            break;
                        case FILTER:
                            currentPageNormal = 1;
                            activityBeanList.clear();
                            actListadapter.notifyDataSetChanged();
                            getActivityList("1");
                            break;
                        case FILTER_RESULT:
                            filterBeanList.clear();
                            filterListadapter.notifyDataSetChanged();
                            currentPageFilter = 1;
                            getActivityList("1");
                            break;
                        case SEARCH_RESULT:
                            searchBeanList.clear();
                            searchListAdapter.notifyDataSetChanged();
                            currentPageSearch = 1;
                            getActivityList("1");
                            break;
                        case MY_JION:
                            myAttendBeanList.clear();
                            myAttendListAdapter.notifyDataSetChanged();
                            currentPageMyJion = 1;
                            String[] userAccount = SpUtils.getUserAccount(activity);
                            // An empty first account field means no stored login. The login screen
                            // is opened for a result, and the method returns before any fetch or
                            // isLoading change.
                            if (userAccount[0].equals("")) {
                                Intent it = new Intent(activity, LoginActivity.class);
                                activity.startActivityForResult(it, Commons.LOGIN_REQUESTCODE);
                                return ;
                            }
                            getMyjionActivityList("1");
                            break;
                        // SEARCH has no request to repeat.
                        default:
                            return ;
                    }

                    isLoading = true;
                    // The empty view shows this text because the list was just cleared.
                    emptyTextView.setText("正在加载，请稍后..");
                }

            }
        });



        searchKeywordText = (EditText) extendView.findViewById(R.id.text_activity_searchbar);
        searchBtn = (Button) extendView.findViewById(R.id.btn_activity_search);
        // Submits the typed keyword as a SEARCH_RESULT request.
        searchBtn.setOnClickListener(new View.OnClickListener() {

            // 进入搜索结果
            @Override
            public void onClick(View v) {
                search();
            }
        });

        /*************************************************** 搜索过滤 ********************************************************************/
        // Index1: searchTimeListPopupWindow 的绘制 -----------------------------
        searchTimeList.add("全部时间");
        searchTimeList.add("最近一周");  // 0 表示全部时间, 1 表示最近一周, 2表示最近一个月
        searchTimeList.add("最近一个月");
        searchTimeText = (TextView) extendView.findViewById(R.id.text_search_time);

        LinearLayout searchTimeListView = (LinearLayout) inflater.inflate(R.layout.posting_selection_list ,  null);
        // Starts with index 0 selected. searchTimeHandler reads the picked index from the message
        // bundle under this same key string.
        searchTimeAdapter = new SelectionListAdapter(getActivity(), searchTimeHandler, searchTimeList , "searchTimeListId", 0);
        ((ListView)searchTimeListView.findViewById(R.id.posting_selection_list)).setAdapter(searchTimeAdapter);
        searchTimePopupWindow = new PopupWindow(searchTimeListView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT , true);
        // A background is set so that touches outside, allowed on the next line, close the popup;
        // the focusable flag in the constructor lets it take key events.
        searchTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        searchTimePopupWindow.setOutsideTouchable(true);

        searchTypeText = (TextView) extendView.findViewById(R.id.text_search_type);

        LinearLayout searchTypeListView = (LinearLayout) inflater.inflate(R.layout.posting_selection_list ,  null);
        // searchTypeList is still empty here; getSelectionsData fills it.
        searchTypeAdapter = new SelectionListAdapter(getActivity(), searchTypeHandler, searchTypeList , "searchTypeListId", 0);
        ((ListView)searchTypeListView.findViewById(R.id.posting_selection_list)).setAdapter(searchTypeAdapter);
        searchTypePopupWindow = new PopupWindow(searchTypeListView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT , true);
        searchTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        searchTypePopupWindow.setOutsideTouchable(true);

        // Tapping the search area opens the filter bar (FILTER mode), not the keyword search.
        extendView.findViewById(R.id.layout_activity_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilterMode();
            }
        });
        extendView.findViewById(R.id.layout_activity_myjoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored account this path opens login with a plain startActivity,
                // unlike the refresh path, so the user must tap again after signing in.
                String[] userAccount = SpUtils.getUserAccount(activity);
                if (userAccount[0].equals("")) {
                    Intent it = new Intent(activity, LoginActivity.class);
                    activity.startActivity(it);
                }else{
                    setMyjionMode();
                }

            }
        });

        // Both calls start concurrent threads; each ends with a what=0 message to the main
        // handler, in whatever order the responses arrive.
        getSelectionsData();
        getActivityList("1");

        return extendView;
    }

    // setTitle  ; setViewMode
    private void setMyjionMode(){
        // Mode is set before the fetch so the main handler's what=0 picks the joined list's empty
        // text. All three bars are hidden, and the back button returns to browse through
        // resetTitle.
        currentPageMyJion = 1;
        modeState = ModeState.MY_JION;
        extendView.findViewById(R.id.layout_activity_search_type).setVisibility(View.GONE);
        extendView.findViewById(R.id.layout_activity_menubar).setVisibility(View.GONE);
        extendView.findViewById(R.id.layout_activity_searchbar).setVisibility(View.GONE);

        titleBar.initTitleBar(0xfffd5240, backImg, "我参加的", null, Color.WHITE, null);
        titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

            @Override
            public void onRightButtonClick() {
            }
            @Override
            public void onMidButtonClick() {
            }
            @Override
            public void onLeftButtonClick() {   // 还原
                resetTitle();
            }
        });

        // The keyword field is read by every later getActivityList call, so clearing it here keeps
        // an old search term out of the next browse or filter request.
        searchKeywordText.setText("");
        myAttendBeanList.clear();
        // Cleared and swapped in before the fetch, so the empty view shows until page 1 arrives.
        activityListView.setAdapter(myAttendListAdapter);
        getMyjionActivityList("1");


    }
    // 获取活动列表
    private void getActivityList(final String page) {
        // The answer goes to the list of the mode that asked for it.
        final ModeState requestMode = modeState;
        // 从服务器获得json 数据
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject requestObject = new RequestObject();
                requestObject.setUrl(url);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mod", "activity");
                params.put("do", "getlist");
                params.put("page", page);
                params.put("time_type", String.valueOf(timeTypeIndex));
                params.put("key_word", searchKeywordText.getText().toString().trim());  // 搜索关键字
                if (!classTypesString.equals("全部类型")) {
                    params.put("class", classTypesString);
                }
                requestObject.setSimpleParams(params);
                requestObject.setWithCookie(false);

                try {
                    // Network or parse failures surface as AppException and reach the main handler
                    // as what=-1 with the exception in obj.
                    String result = NetUtil.get(requestObject);
                    ActivityBeanObject obj = MopJsonParser.jsonStringToObject(result, ActivityBeanObject.class);
                    // A null parse still sends what=0, so isLoading is cleared and the pull
                    // indicator stops.
                    if (obj == null) {
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    final List<ActivityBean> activityList = obj.getActivityList();
                    // Written from this thread and overwrites the value any other mode stored; the
                    // main handler compares every counter against it.
                    pageCount = obj.getPageNumber();

                    // Zero pages means no results: no list is touched, and what=0 then shows the
                    // mode's empty text.
                    if (pageCount != 0) {
                        // Changed on the main thread, where the list view reads the lists.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A MY_JION requestMode matches none of these branches, so a
                                // browse request that completes after switching to joined mode
                                // adds nothing.
                                if (requestMode == ModeState.NORMAL || requestMode == ModeState.FILTER) {
                                    activityBeanList.addAll(activityList);
                                    actListadapter.notifyDataSetChanged();
                                } else if (requestMode == ModeState.FILTER_RESULT) {
                                    filterBeanList.addAll(activityList);
                                    filterListadapter.notifyDataSetChanged();
                                } else if (requestMode == ModeState.SEARCH_RESULT) {
                                    searchBeanList.addAll(activityList);
                                    searchListAdapter.notifyDataSetChanged();
                                } else if (requestMode == ModeState.SEARCH) {
                                    handler.sendEmptyMessage(0);    // 刷新数据
                                }
                            }
                        });
                    }

                    // Queued after the posted Runnable on the same handler, so the rows are
                    // appended before what=0 updates the footer and clears isLoading.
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

    // 设置搜索模式
    private void setSearchMode(ModeState lastState) {

        modeState = ModeState.SEARCH;
        extendView.findViewById(R.id.layout_activity_search_type).setVisibility(View.GONE);
        extendView.findViewById(R.id.layout_activity_menubar).setVisibility(View.GONE);
        extendView.findViewById(R.id.layout_activity_searchbar).setVisibility(View.VISIBLE);

        titleBar.initTitleBar(0xfffd5240, backImg, "搜索", null, Color.WHITE, null);
        titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

            @Override
            public void onRightButtonClick() {
            }
            @Override
            public void onMidButtonClick() {
            }
            @Override
            public void onLeftButtonClick() {   // 还原
                resetTitle();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchKeywordText.getWindowToken(), 0);
            }
        });

        currentPageSearch = 1;
        searchBeanList.clear();
        activityListView.setAdapter(searchListAdapter);
        getActivityList("1");
        handler.sendEmptyMessage(0);
    }

    // 进入搜索结果
    private void search() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchKeywordText.getWindowToken(), 0);

        modeState = ModeState.SEARCH_RESULT;

        searchBeanList.clear();
        getActivityList("1");
        titleBar.setTitle("搜索结果");
        currentPageSearch = 1;
        activityListView.setAdapter(searchListAdapter);
    }

    private void setFilterMode() {
        // Entry from the search area tap; always enters plain FILTER.
        setFilterMode(ModeState.FILTER);
    }

    // 设置过滤模式， setTitle, setViewMode
    private void setFilterMode(ModeState state){

        // Keeps a previous search term out of the filter requests, since getActivityList always
        // sends key_word.
        searchKeywordText.setText("");
        modeState = state;

        // 选项1: 时间段
        extendView.findViewById(R.id.text_search_time).setOnClickListener(new View.OnClickListener() {

            // 点选过滤时间类型
            @Override
            public void onClick(View v) {
                View popTargetView = extendView.findViewById(R.id.layout_search_time_listpop);
                // The popup is sized to its anchor's width as measured at click time, because the
                // layout may not have been measured when the popup was built.
                searchTimePopupWindow.setWidth(popTargetView.getWidth());
                searchTimePopupWindow.showAsDropDown(popTargetView, 0, 0);
            }
        });
        // 选项2: 活动类型
        extendView.findViewById(R.id.text_search_type).setOnClickListener(new View.OnClickListener() {

            // 点选过滤活动类型
            @Override
            public void onClick(View v) {
                View popTargetView = extendView.findViewById(R.id.layout_search_type_listpop);
                searchTypePopupWindow.setWidth(popTargetView.getWidth());
                searchTypePopupWindow.showAsDropDown(popTargetView, 0, 0);
            }
        });

        extendView.findViewById(R.id.layout_activity_search_type).setVisibility(View.VISIBLE);
        extendView.findViewById(R.id.layout_activity_menubar).setVisibility(View.GONE);
        extendView.findViewById(R.id.layout_activity_searchbar).setVisibility(View.GONE);

        // The right button is the search icon, which leads to setSearchMode.
        titleBar.initTitleBar(0xfffd5240, backImg, "筛选", null, Color.WHITE, searchImg);
        titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

            @Override
            public void onRightButtonClick() {
                setSearchMode(modeState);
            }
            @Override
            public void onMidButtonClick() {
            }
            @Override
            public void onLeftButtonClick() {   // 还原
                resetTitle();
            }
        });
    }

    // 还原titlebar
    private void resetTitle(){
        titleBar.initTitleBar(0xfffd5240, menuImg, "活动", null, Color.WHITE, null);

        extendView.findViewById(R.id.layout_activity_search_type).setVisibility(View.GONE);
        extendView.findViewById(R.id.layout_activity_searchbar).setVisibility(View.GONE);
        extendView.findViewById(R.id.layout_activity_menubar).setVisibility(View.VISIBLE);

        titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

            @Override
            public void onRightButtonClick() {

            }
            @Override
            public void onMidButtonClick() {
            }
            @Override
            public void onLeftButtonClick() {
                slidingMenu.showMenu();
            }
        });

        filterCancel();
    }

    // 从服务器获得 searchType类型
    private void getSelectionsData() {
        searchTypeList.add("全部类型");
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject ro = new RequestObject();
                ro.setWithCookie(false);
                ro.setUpdateCookie(false);
                ro.setUrl(url);
                Map<String, String> activityTypeParams = new HashMap<String, String>();
                activityTypeParams.put("mod", "activity");
                activityTypeParams.put("do", "activity_type");
                ro.setSimpleParams(activityTypeParams);
                ro.setWithCookie(false);
                try {
                    // 初始化活动类型列表
                    String result = NetUtil.get(ro);
                    // The parsed names are appended as they come; on failure only the all-types
                    // entry stays and the error is toasted through what=-1.
                    List<String> tempTypeList = MopJsonParser.jsonStringToArrayList(result, String.class);
                    searchTypeList.addAll(tempTypeList);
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

    // 获取参加的活动列表
    private void getMyjionActivityList(final String page) {
        // 从服务器获得json 数据
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject requestObject = new RequestObject();
                requestObject.setUrl(url);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mod", "activity");
                params.put("do", "myjoin");
                params.put("page", page);
                requestObject.setContext(activity);
                requestObject.setSimpleParams(params);
                requestObject.setWithCookie(true);

                try {
                    String result = NetUtil.get(requestObject);
                    ActivityBeanObject object = MopJsonParser.jsonStringToObject(result, ActivityBeanObject.class);
                    if (object == null) {
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    // Shares pageCount with the other modes, so a joined-list response also
                    // changes the browse paging limit.
                    pageCount = object.getPageNumber();

                    if(pageCount != 0) {
                        final List<ActivityBean> activityList = object.getActivityList();
                        // Changed on the main thread, where the list view reads the list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                myAttendBeanList.addAll(activityList);
                                myAttendListAdapter.notifyDataSetChanged();
                            }
                        });
                    }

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

    //处理 searchTimeAdapter 点选
    private void filterTime(int timeIndex){
        modeState = ModeState.FILTER_RESULT;
        titleBar.setTitle("筛选结果");

        timeTypeIndex = timeIndex;
        currentPageFilter = 1;

        filterBeanList.clear();
        activityListView.setAdapter(filterListadapter);
        filterListadapter.notifyDataSetChanged();

        getActivityList("1");
    }

    //处理 searchTypeAdapter 点选
    private void filterType(int selIndex){
        modeState = ModeState.FILTER_RESULT;
        titleBar.setTitle("筛选结果");
        classTypesString = searchTypeList.get(selIndex);    // 设置当前分类类型的字符串
        // 重新加载类型.. 从第一页开始
        currentPageFilter = 1;

        filterBeanList.clear();
        activityListView.setAdapter(filterListadapter);
        filterListadapter.notifyDataSetChanged();

        getActivityList("1");
    }

    // --------------------------------------------------- Handler -----------------------------------------

    // 返回浏览模式
    public void filterCancel(){
        modeState = ModeState.NORMAL;
        handler.sendEmptyMessage(1);
    }

    // 处理 popUpWindow Adapter 的点选消息 并更新
    private Handler searchTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {

                case  -1:   // 异常处理
                    ((AppException)msg.obj).makeToast(activity);
                    break;
                case 0 :
                    // Bundle.getInt returns 0 when the key is absent, which would select the
                    // all-time entry.
                    int selIndex = data.getInt("searchTimeListId");
                    searchTimeText.setText(searchTimeList.get(selIndex));
                    // Set before notifyDataSetChanged so the redrawn popup highlights the new
                    // pick.
                    searchTimeAdapter.selectedIndex = selIndex;
                    // Starts a FILTER_RESULT fetch before the popup closes.
                    filterTime(selIndex);   // 处理
                    searchTimePopupWindow.dismiss();// click 后，隐藏PopUpWindow
                    searchTimeAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };

    // 处理 popUpWindow Adapter 的点选消息 并更新
    private Handler searchTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {

                case  -1:   // 异常处理
                    ((AppException)msg.obj).makeToast(activity);
                    break;
                case 0 :
                    int selIndex = data.getInt("searchTypeListId");
                    searchTypeText.setText(searchTypeList.get(selIndex));
                    searchTypeAdapter.selectedIndex = selIndex;
                    // The label at selIndex becomes the class sent with the request.
                    filterType(selIndex);
                    searchTypePopupWindow.dismiss();// click 后，隐藏PopUpWindow
                    searchTypeAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    // 主Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:  //数据显示 ，  |数据填充完毕|  （有更多活动加载 和 |没有更多了|）
                    // Default empty text for NORMAL and FILTER; other modes replace it below.
                    String resultString = "暂无活动";
                    switch(modeState){
                        case NORMAL:
                            actListadapter.notifyDataSetChanged();
                            break;
                        case FILTER:
                            // 加载更多
                            actListadapter.notifyDataSetChanged();
                            break;
                        case FILTER_RESULT:
                            resultString = "找不到相关结果";
                            filterListadapter.notifyDataSetChanged();
                            break;
                        case SEARCH_RESULT:
                            resultString = "找不到相关结果";
                            searchListAdapter.notifyDataSetChanged();
                            break;
                        case SEARCH:
                            resultString = "请输入关键字";
                            // A SEARCH screen has no results to page, so pageCount 0 makes the
                            // empty view show the prompt and the footer show the no-more text.
                            pageCount = 0;
                            searchKeywordText.setText("");
                            searchListAdapter.notifyDataSetChanged();   // 搜索模式，启动列表更新
                            break;
                        case MY_JION:
                            resultString = "没有参与的活动";
                            myAttendListAdapter.notifyDataSetChanged();
                            break;
                        default:break;
                    }

                    // The text changes only when the last response had no pages; otherwise the
                    // previous text stays, shown only while the list is empty.
                    if (pageCount == 0) {
                        emptyTextView.setText(resultString);
                    }

                    // "More" needs every counter below the shared pageCount. Trace: pageCount 3,
                    // browse counter 2, others 1 → more; browse counter 3 → no more.
                    if(currentPageFilter  < pageCount && currentPageNormal< pageCount && currentPageSearch < pageCount && currentPageMyJion < pageCount){     // 还有更多
                        loadingMoreText.setText("上滑加载更多");
                    }else{  // 没有更多
                        loadingMoreText.setText("没有更多了");
                    }
                    // Ends the pull indicator whether a pull or a scroll started the load.
                    activityPullToRefreshListView.onRefreshComplete();
                    isLoading = false;

                    break;
                case  -1:   // 异常处理
                    ((AppException)msg.obj).makeToast(activity);
                    activityPullToRefreshListView.onRefreshComplete();
                    isLoading = false;
                    break;
                case  1: // searchMode cancel 后 ， adapter返回Normal状态，
                    // index =0 表示全部类型、全部时间
                    searchTimeAdapter.selectedIndex = 0;
                    searchTimeText.setText("全部时间");     // 刷新界面
                    searchTimeAdapter.notifyDataSetChanged();

                    searchTypeAdapter.selectedIndex = 0;
                    searchTypeText.setText("全部类型");
                    searchTypeAdapter.notifyDataSetChanged();

                    timeTypeIndex = 0;              // 全部时间
                    // Counters at 1 must pass the below-pageCount check again before a new
                    // response sets the real value.
                    pageCount = 2;                  // pageCount 需要手动赋值
                    searchKeywordText.setText("");  // 当前搜索关键字设为空
                    classTypesString = "全部类型";

                    // Only the filter list is emptied here; the search and joined lists are
                    // cleared the next time their modes start.
                    filterBeanList.clear();

                    // The browse list is shown again as it was; no fetch is started.
                    activityListView.setAdapter(actListadapter);       // 浏览模式，启动列表更新
                    actListadapter.notifyDataSetChanged();
                    activityPullToRefreshListView.onRefreshComplete();
                    isLoading = false;
                    break;

            }
        }
    };

}
