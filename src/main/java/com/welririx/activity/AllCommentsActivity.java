/*
 * Shows a topic's comments in a local HTML page inside a WebView, and lets the user reply and
 * praise individual comments. Requests go out on throwaway threads and post results to a
 * main-thread Handler, which either starts the next request or pushes data into the page. The
 * normal chain is hot comments, then the first page, then loading comment.html; the page then
 * pulls the data back through the exposed jsObj bridge. When a non-blank "from" extra is present,
 * the hot-comments call is skipped and the first-page response is used to find a page number,
 * which is then fetched instead. Paging and praise start from page script and come back through
 * the same Handler.
 */
package com.welririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.CommentsObject;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;
import com.welririx.widget.TitleBar;
import com.welririx.widget.TitleBar.OnTitlebarClickListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AllCommentsActivity extends Activity implements OnClickListener {
    /**
     * Id of the comment being praised; set by the page's praise callback and read later by
     * sentPraise and praiseResult.
     */
    private String pid;
    private View process;
    private EditText et_topic_detail_comment;
    /**
     * Raw response for a later page, written on a worker thread and read on the UI thread by
     * showMoreComments after message 2.
     */
    private String nextPageComments;
    private WebView mWebView = null; // 声明WebView变量
    private TitleBar title;
    /**
     * Starts as an empty string, so comment() gets a quoted string even on the "from" path, where
     * no hot-comments request is made.
     */
    private String hotComments = "";
    private String allComments;
    /**
     * Page number kept as text and sent as the "page" parameter; starts at "1" and is replaced by
     * showMore and by the page-number lookup in case 1.
     */
    private String currentPage = "1";
    /**
     * Stays empty until case 1 has read a page number on the "from" path; once it is non-empty,
     * the second first-page response goes straight to showWebView.
     */
    private String lastPage = "";

    /**
     * Static, so it is shared by all instances; each onCreate overwrites it with its own intent's
     * value.
     */
    private static String topicId;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comments);
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras, since getExtras() is dereferenced directly here.
        topicId = bundle.getString("topicId");
        from = bundle.getString("from");
        initViews();
        initTitleBar();
        // A non-blank "from" skips hot comments and starts with the page-number lookup; otherwise
        // the chain begins with hot comments.
        if (!StringUtils.isBlank(from)) {
            getFirstPageData();
        } else {
            getHotComments();
        }
    }

    private void initViews() {
        process = findViewById(R.id.topic_detail_process);
        et_topic_detail_comment = (EditText) findViewById(R.id.et_all_comment);
        mWebView = (WebView) findViewById(R.id.webview_all_comments);
        et_topic_detail_comment.setOnClickListener(this);
    }

    private void initTitleBar() {
        title = (TitleBar) findViewById(R.id.tb_all_comments_titlebar);
        ImageView backImg = new ImageView(this);
        backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
        backImg.setScaleType(ScaleType.CENTER);
        title.initTitleBar(0xfffd5240, backImg, "所有评论", null, Color.WHITE, null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Forces the title bar to at least the full screen width in pixels.
        title.getTitleBar().setMinimumWidth(displayMetrics.widthPixels);
        title.setOnTitlebarClickListener(new OnTitlebarClickListener() {
            @Override
            public void onRightButtonClick() {
            }

            @Override
            public void onMidButtonClick() {
            }

            @Override
            public void onLeftButtonClick() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_all_comment:
                // A non-empty first entry from the stored account counts as logged in; otherwise
                // login runs first, and onActivityResult opens the reply screen if login succeeds.
                if (!"".equals(SpUtils.getUserAccount(this)[0])) {
                    Intent reply = new Intent(this, ReplyActivity.class);
                    reply.putExtra("topicId", topicId);
                    startActivityForResult(reply, Commons.REPLY_REQUESTCODE);
                } else {
                    Intent loginIt = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIt, Commons.LOGIN_REQUESTCODE);
                }
                break;
        }
    }

    private void getFirstPageData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Every request here hits the same endpoint; the mod/do parameters select the
                // action.
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject ro = new RequestObject();
                // Comment lists are fetched without sending or storing cookies.
                ro.setWithCookie(false);
                ro.setUpdateCookie(false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "forum");
                params.put("do", "comments");
                params.put("tid", topicId);
                // Reads currentPage when the thread runs. On the "from" path's second call, this
                // is already the page number case 1 parsed.
                params.put("page", currentPage);
                ro.setSimpleParams(params);
                ro.setUrl(url);
                try {
                    allComments = NetUtil.get(ro);
                    // A null response sends no message, so the progress view stays and the WebView
                    // never loads.
                    if (allComments != null) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (AppException e) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void getNextPageData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject ro = new RequestObject();
                ro.setWithCookie(false);
                ro.setUpdateCookie(false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "forum");
                params.put("do", "comments");
                params.put("tid", topicId);
                params.put("page", currentPage);
                ro.setSimpleParams(params);
                ro.setUrl(url);
                try {
                    nextPageComments = NetUtil.get(ro);
                    // Message 2 is sent even when the response is null, unlike the first-page and
                    // hot-comment fetches.
                    handler.sendEmptyMessage(2);
                } catch (AppException e) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void getHotComments() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject ro = new RequestObject();
                ro.setWithCookie(false);
                ro.setUpdateCookie(false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "forum");
                params.put("do", "hot_comments");
                params.put("tid", topicId);
                ro.setSimpleParams(params);
                ro.setUrl(url);
                try {
                    hotComments = NetUtil.get(ro);
                    if (hotComments != null) {
                        // Message 0 only chains to getFirstPageData; the hot comments wait in the
                        // field until the page asks for them.
                        handler.sendEmptyMessage(0);
                    }
                } catch (AppException e) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 点赞并返回点赞结果
     */
    public void sentPraise() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "http://" + Commons.DOMAIN + Commons.PAGE;
                RequestObject ro = new RequestObject();
                ro.setContext(AllCommentsActivity.this);
                // Praise sends cookies with the activity as context; without a session, the server
                // status handled in case 3 is "error:not login".
                ro.setWithCookie(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "forum");
                params.put("do", "support");
                params.put("pid", pid);
                ro.setSimpleParams(params);
                ro.setUrl(url);

                try {
                    String result = NetUtil.get(ro);
                    // Parse failures also raise AppException and reach the -1 toast path; a null
                    // result sends nothing.
                    PostResult postResult = MopJsonParser.jsonStringToObject(result, PostResult.class);
                    if (postResult != null) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = postResult;
                        handler.sendMessage(msg);
                    }
                } catch (AppException e) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 下一页评论数据渲染
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showMoreComments() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Called on the UI thread because WebView methods must run there; exportAll gets
                // the new page's raw text plus the page number that was asked for.
                mWebView.evaluateJavascript("exportAll(" + JSONObject.quote(nextPageComments) + ","
                        + JSONObject.quote(currentPage) + ")", null);
            }
        });
    }

    /**
     * 点赞数据渲染
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void praiseResult() {
        runOnUiThread(new Runnable() {
            public void run() {
                // pid must parse as an int, because Integer.valueOf throws NumberFormatException
                // otherwise; ding_1 updates the praised comment in the page.
                mWebView.loadUrl("javascript: ding_1(" + Integer.valueOf(pid) + ")");
            }
        });
    }

    /**
     * 加载assets目录下的评论页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            // 获得焦点
            mWebView.requestFocus();

            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // Activity的进度
                    AllCommentsActivity.this.setTitle("Loading...");
                    AllCommentsActivity.this.setProgress(progress);
                    if (progress >= 80) {
                        AllCommentsActivity.this.setTitle("JsAndroid Test");
                    }
                }

            }

            );

            mWebView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Back moves through the WebView's history first; only when it cannot go back
                    // is the key left unhandled, so the activity gets it.
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        result = true;
                    }
                    return result;
                }
            });
            WebSettings webSettings = mWebView.getSettings();
            // 设置与Js交互的权限
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // The page reaches the methods of getHtmlObject through the global name jsObj; only
            // methods marked @JavascriptInterface are visible to it.
            mWebView.addJavascriptInterface(getHtmlObject(), "jsObj");
            mWebView.loadUrl("file:///android_asset/comment.html");
            // The spinner is hidden as soon as loading starts; the comments themselves appear only
            // after the page calls jsObj.getAllComments.
            process.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object getHtmlObject() {
        return new Object() {
            @JavascriptInterface
            public void getAllComments() {
                // Bridge calls arrive on a WebView background thread, so script evaluation is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The answers go to the page as JSON text, which it parses; none runs as script.
                        if (!StringUtils.isBlank(from) && !StringUtils.isBlank(lastPage)) {
                            mWebView.evaluateJavascript("comment(" + JSONObject.quote(hotComments) + ","
                                    + JSONObject.quote(allComments) + "," + JSONObject.quote(lastPage) + ")", null);
                        } else {
                            mWebView.evaluateJavascript("comment(" + JSONObject.quote(hotComments) + ","
                                    + JSONObject.quote(allComments) + "," + JSONObject.quote(currentPage) + ")", null);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void showRecommendTopic(String recommendIds) {
            }

            @JavascriptInterface
            public void showPic(String url) {
            }

            @JavascriptInterface
            public void showMore(String next) {
                // currentPage is set before the fetch starts, so the request and the later
                // exportAll call both use the page the script asked for.
                currentPage = next;
                getNextPageData();
            }

            @JavascriptInterface
            public void praise(String pid) {
                // The parameter shadows the field, so the bridge stores it through the outer-class
                // reference before sentPraise reads it.
                AllCommentsActivity.this.pid = pid;
                sentPraise();
            }

        };
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there; worker
     * threads communicate only through what = -1, 0, 1, 2 or 3.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Every failed request carries its AppException as obj, which shows its own toast.
                case -1:
                    ((AppException) msg.obj).makeToast(AllCommentsActivity.this);
                    break;
                case 0:
                    getFirstPageData();
                    break;
                case 1:
                    // The first branch covers the plain path (from blank) and the second arrival
                    // on the "from" path (lastPage set). Otherwise this is the first "from"
                    // response: the page number is parsed and the same request runs again.
                    if (StringUtils.isBlank(AllCommentsActivity.this.from)
                            || !StringUtils.isBlank(AllCommentsActivity.this.lastPage)) {
                        showWebView();
                        break;
                    } else {
                        try {
                            // On the "from" path, the first-page response takes the hot-comments
                            // slot that comment() receives.
                            hotComments = allComments;
                            CommentsObject co = MopJsonParser.jsonStringToObject(allComments, CommentsObject.class);
                            // Trace: the page-1 response gives page_number "5", so currentPage and
                            // lastPage become "5". Then getFirstPageData fetches page 5, and the
                            // next message 1 takes the first branch.
                            currentPage = co.getPage_number();
                            lastPage = co.getPage_number();
                            getFirstPageData();
                        } catch (AppException e) {
                            e.printStackTrace();
                            e.makeToast(AllCommentsActivity.this);
                        }
                        break;
                    }

                case 2:
                    showMoreComments();
                    break;

                case 3:
                    // Only these four status strings produce a toast, and only "success" updates
                    // the page; any other status is silently ignored.
                    if ("success".equals(((PostResult) msg.obj).getStatus())) {
                        Toast.makeText(AllCommentsActivity.this, "顶帖成功！", Toast.LENGTH_SHORT).show();
                        praiseResult();
                    } else if ("error:not login".equals(((PostResult) msg.obj).getStatus())) {
                        Toast.makeText(AllCommentsActivity.this, "您还木有登录哦！", Toast.LENGTH_SHORT).show();
                    } else if ("error:is supported".equals(((PostResult) msg.obj).getStatus())) {
                        Toast.makeText(AllCommentsActivity.this, "您已经支持过了", Toast.LENGTH_SHORT).show();
                    } else if ("error:not tid".equals(((PostResult) msg.obj).getStatus())) {
                        Toast.makeText(AllCommentsActivity.this, "帖子不存在", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login goes straight on to the reply screen the user originally tapped for.
        if (requestCode == Commons.LOGIN_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            Intent reply = new Intent(this, ReplyActivity.class);
            reply.putExtra("topicId", topicId);
            startActivityForResult(reply, Commons.REPLY_REQUESTCODE);
        } else if (requestCode == Commons.REPLY_REQUESTCODE && resultCode == RESULT_OK) {
            finish(); // 回帖成功,关闭页面
        }
    }
}
