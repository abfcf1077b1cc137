/*
 * Shows one activity's details, its attendee list and a join button. onCreate builds the views,
 * reads the account name and the "activityTid" extra, then initData fetches and parses the detail
 * on a worker thread and chains getJoinList. Worker threads never touch views; they post codes to
 * the handler, which on the main thread fills the fields, loads the local page, renders attendee
 * rows, reports join results or shows an AppException toast. The attend button is shared state
 * that setContent, setJoinList, checkAttend and the join result can each freeze.
 */
package com.welririx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ActivityAttendListObject;
import com.welririx.model.ActivityBean;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.model.User;
import com.welririx.net.NetUtil;
import com.welririx.utils.ShareUtil;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;
import com.welririx.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DetailActivity extends BaseActivity {

	private TitleBar titleBar;
	private TextView titleText, typeText, dateText, gender, infoText,
			placeText, costText;
	private WebView mWebView;
	/**
	 * Written by the detail worker thread and read on the main thread only after message 0
	 * arrives; also read by the share button, which checks it for null first.
	 */
	private ActivityBean dataActivity;
	/**
	 * Raw detail response, kept so the page bridge can hand the same text to the web view.
	 */
	private String activityDetailStr;
	private ImageView activityImage;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private LinearLayout usersLinearLayout;
	/**
	 * Replaced wholesale by each join-list fetch, so it holds only the most recently fetched page,
	 * never the accumulated list.
	 */
	private List<User> usersList = new ArrayList<User>();
	private String tid;
	private Button btnActivityDetailAttend;
	private String userName;
	private TextView attendNumberText;
	/**
	 * Page to request next; starts at 1 and only grows through the "load more" entry.
	 */
	private int joinListPage = 1;
	/**
	 * Total page count reported by the last join-list response; compared with joinListPage to stop
	 * paging.
	 */
	private int joinListPageNum;

	private DetailActivity activityDetail;

	/**
	 * Message codes: -1 carries an AppException, 0 means detail parsed, 1 carries a join
	 * PostResult, 2 means a join-list page is ready.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(DetailActivity.this);
				break;
			case 0:
				showWebView();
				setContent();
				break;

			case 2:
				setJoinList();
				checkAttend();
				break;
			case 1:
				// Statuses outside these fixed strings fall through silently, leaving the button
				// as it was.
				if ("success".equals(((PostResult) msg.obj).getStatus())) {
					Toast.makeText(DetailActivity.this, "报名成功！",
							Toast.LENGTH_SHORT).show();
					setAttendBtnFreeze("我已参加");
				} else if ("error:no login".equals(((PostResult) msg.obj).getStatus())) {
					// Reuses the same request code as the button's login path, so onActivityResult
					// rechecks attendance after either route.
					startActivityForResult(new Intent(DetailActivity.this,
							LoginActivity.class), Commons.ACTIVITYATTEND);
				} else if ("error:is applied"
						.equals(((PostResult) msg.obj).getStatus())) {
					Toast.makeText(DetailActivity.this, "您已经报名了",
							Toast.LENGTH_SHORT).show();
				} else if ("error:not is activity"
						.equals(((PostResult) msg.obj).getStatus())) {
					Toast.makeText(DetailActivity.this, "帖子不存在",
							Toast.LENGTH_SHORT).show();
				} else if ("error:registration finish"
						.equals(((PostResult) msg.obj).getStatus())) {
					Toast.makeText(DetailActivity.this, "报名时间已截止",
							Toast.LENGTH_SHORT).show();
				} else if ("error:activity_stop"
						.equals(((PostResult) msg.obj).getStatus())) {
					Toast.makeText(DetailActivity.this, "活动结束了",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Element 1 of the stored account is the name matched against attendee user names.
		userName = SpUtils.getUserAccount(this)[1];
		tid = getIntent().getStringExtra("activityTid");
		initData();
	}

	/**
	 * Nothing in this class re-enables the button, so once frozen it stays frozen for the life of
	 * the screen.
	 */
	private void setAttendBtnFreeze(String state) {
		btnActivityDetailAttend.setText(state);
		btnActivityDetailAttend.setEnabled(false);
		btnActivityDetailAttend.setClickable(false);
		btnActivityDetailAttend
				.setBackgroundResource(R.drawable.selector_shape_gray);
	}

	private void setContent() {
		titleText.setText(dataActivity.getSubject());
		typeText.setText(dataActivity.getClassName());
		String endDate = "";
		// Times arrive in seconds; appending "000" makes a millisecond string. An end time of "0"
		// becomes "0000", which formats in GMT+0 as the epoch, and that is taken to mean no end
		// time, so only the start is shown.
		if (StringUtils.millisTodate(
				dataActivity.getEndTime() + "000",
				TimeZone.getTimeZone("GMT+0").getID()).equals(
				"1970-01-01 00:00")) {
			dateText.setText(StringUtils.millisTodate(dataActivity
					.getStartTime() + "000"));
			// In the no-end case the start string just shown doubles as the end for the past check
			// below.
			endDate = dateText.getText().toString();
		} else {
			dateText.setText(StringUtils.millisTodate(dataActivity
					.getStartTime() + "000") + "至\n"
					+ StringUtils.millisTodate(dataActivity.getEndTime() + "000"));
			endDate = StringUtils.millisTodate(dataActivity.getEndTime() + "000");
		}
		try {
			// endDate is parsed back with the same layout as the epoch comparison above, in the
			// device's default zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date eDate = sdf.parse(endDate);
			Date nowDate = new Date();
			// Ended activities get a gray button; if the expiration check below also passes, its
			// freeze overwrites this text because it runs later.
			if (eDate.before(nowDate)) {
				btnActivityDetailAttend.setEnabled(false);
				btnActivityDetailAttend.setClickable(false);
				btnActivityDetailAttend.setText("已结束");
				btnActivityDetailAttend.setBackgroundResource(R.drawable.shape_gray);
			}
			String expDataStr = dataActivity.getExpirationTime();
			Date expDate = sdf.parse(expDataStr);
			if (expDate.before(nowDate)) {
				setAttendBtnFreeze("报名时间已截止");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Codes 0, 1 and 2 map to any, male and female; any other value leaves the text from the
		// layout.
		if (dataActivity.getGender().equals("0")) {
			gender.setText("不限");
		} else if (dataActivity.getGender().equals("1")) {
			gender.setText("男");
		} else if (dataActivity.getGender().equals("2")) {
			gender.setText("女");
		}
		// Any value other than "0" counts as already attended.
		if (!dataActivity.getIsAttend().equals("0")) {
			setAttendBtnFreeze("我已参加");
		}
		imageLoader.displayImage(dataActivity.getImage(), activityImage, options);

		attendNumberText.setText(dataActivity.getApplyNumber());
		placeText.setText(dataActivity.getPlace());
		costText.setText("每人花销:" + dataActivity.getMoneyCost() + "元");
	}

	private void setJoinList() {
		// Returns before hiding the "no users" hint, so an empty first page leaves it visible.
		if (usersList == null || usersList.size() <= 0) {
			return;
		}
		for (int i = 0; i < usersList.size(); i++) {
			// Matching the current user freezes the button, but the loop carries on so every row
			// is still rendered.
			if (userName.equals(usersList.get(i).getUserName())) {
				setAttendBtnFreeze("我已参加");
			}

			LinearLayout newUserLayout = (LinearLayout) inflater.inflate(
					R.layout.newactivity_detail_userlist_item, null);
			((TextView) newUserLayout
					.findViewById(R.id.text_acitvity_appendusername))
					.setText(usersList.get(i).getUserName());
			ImageView userAvatar = (ImageView) newUserLayout
					.findViewById(R.id.img_userlist_item_avatar);
			imageLoader.displayImage("http://usercenter.example/avatar.php?uid=" + usersList.get(i).getUserId(),
					userAvatar, options);
			// Rows are appended and the container is never cleared, so each fetched page adds
			// below the previous ones.
			usersLinearLayout.addView(newUserLayout);

			// after every fifth user, offer a "load more" entry
			if (((i + 1) % 5 == 0)) {
				final LinearLayout moreJoin = (LinearLayout) inflater.inflate(
						R.layout.activity_join_list_more, null);
				usersLinearLayout.addView(moreJoin);
				moreJoin.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Equal counters mean the last page is already shown, so the entry
								// just hides without fetching.
								if (joinListPageNum != joinListPage) {
									joinListPage++;
									getJoinList();
									moreJoin.setVisibility(View.GONE);
								} else {
									moreJoin.setVisibility(View.GONE);
								}
							}
						});
			}
		}
		findViewById(R.id.text_activitydetail_nouserjoin).setVisibility(
				View.GONE);
	}

	private void initData() {
		// Network runs off the main thread; results and errors reach the UI only through the
		// handler.
		new Thread() {
			public void run() {
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject requestObject = new RequestObject();
				requestObject.setUrl(url);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mod", "activity");
				params.put("do", "detail");
				params.put("tid", tid);
				requestObject.setSimpleParams(params);
				requestObject.setWithCookie(true);
				requestObject.setContext(DetailActivity.this);

				try {
					activityDetailStr = NetUtil.get(requestObject);
					Log.i("sky", "activityDetailStr:" + activityDetailStr);
					dataActivity = MopJsonParser.jsonStringToObject(
							activityDetailStr, ActivityBean.class);
					// A null parse posts nothing, so the fields stay empty, but the join list is
					// still fetched below.
					if (dataActivity != null) {
						handler.sendEmptyMessage(0);
					}
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}

				// Called after the detail attempt whether it succeeded or failed; it starts its
				// own thread.
				getJoinList();
			};
		}.start();
	}

	private void getJoinList() {
		new Thread() {
			public void run() {
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject requestObject = new RequestObject();
				requestObject.setUrl(url);
				HashMap<String, String> paramsGetJoinUsers = new HashMap<String, String>();
				paramsGetJoinUsers.put("mod", "activity");
				paramsGetJoinUsers.put("do", "joinlist");
				paramsGetJoinUsers.put("tid", tid);
				// The page number is read from the field when this thread runs, after any
				// increment from the click.
				paramsGetJoinUsers.put("page", String.valueOf(joinListPage));
				requestObject.setSimpleParams(paramsGetJoinUsers);
				// Unlike the detail and join requests, this one is sent without cookies.
				requestObject.setWithCookie(false);
				try {
					ActivityAttendListObject listObject = MopJsonParser
							.jsonStringToObject(NetUtil.get(requestObject),
									ActivityAttendListObject.class);
					if (listObject != null) {
						usersList = listObject.getUserList();
						joinListPageNum = listObject.getPage_number();
						handler.sendEmptyMessage(2);
					}
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	private void initViews() {
		// Kept so the title bar's anonymous listener can finish this screen.
		activityDetail = this;
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.newactivity_detail);
		btnActivityDetailAttend = (Button) findViewById(R.id.btn_activity_detail_attend);
		titleText = (TextView) findViewById(R.id.text_activity_title);
		typeText = (TextView) findViewById(R.id.text_activity_type);
		dateText = (TextView) findViewById(R.id.text_activity_date);
		gender = (TextView) findViewById(R.id.text_activity_gender);
		placeText = (TextView) findViewById(R.id.text_activity_place);
		costText = (TextView) findViewById(R.id.text_activity_cost);
		mWebView = (WebView) findViewById(R.id.wv_activity_info);
		activityImage = (ImageView) findViewById(R.id.img_activity_detail);
		usersLinearLayout = (LinearLayout) findViewById(R.id.list_activity_users);
		attendNumberText = (TextView) findViewById(R.id.text_apply_number);

		titleBar = (TitleBar) findViewById(R.id.tb_topiclist_titlebar);
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		ImageView shareImg = new ImageView(this);
		shareImg.setImageResource(R.drawable.selector_ico_titlebar_share);
		shareImg.setScaleType(ImageView.ScaleType.CENTER);
		// Back image on the left, share image on the right; taps arrive in the listener set below.
		titleBar.initTitleBar(0xFFFD5240, backImg, "活动详情", null, Color.WHITE, shareImg);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		titleBar.getTitleBar().setMinimumWidth(displayMetrics.widthPixels);
		titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

			@Override
			public void onRightButtonClick() {
				// Sharing does nothing until the detail has been parsed; the link is built from
				// the bean's tid.
				if (dataActivity != null) {
					ShareContent sContent = new ShareContent();
					sContent.setTitle(dataActivity.getSubject());
					sContent.setContent(dataActivity.getSubject());
					sContent.setLinkUrl("http://" + Commons.DOMAIN
							+ "/mobile/html/activity-a.html?tid="
							+ dataActivity.getTid());
					ShareUtil.share(DetailActivity.this, getWindow(), sContent);
				}

			}

			@Override
			public void onMidButtonClick() {

			}

			@Override
			public void onLeftButtonClick() {
				activityDetail.finish();
			}
		});

		btnActivityDetailAttend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users join at once; others log in first and attendance is rechecked on
				// return.
				if (SpUtils.isLogin(DetailActivity.this)) {
					sendAttend();
				} else {
					Intent intent = new Intent(DetailActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, Commons.ACTIVITYATTEND);
				}

			}
		});
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_top)
				.showImageForEmptyUri(R.drawable.activity_detail_default)
				.showImageOnFail(R.drawable.img_top).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login result triggers the recheck; it does not send the join request.
		if (requestCode == Commons.ACTIVITYATTEND && resultCode == RESULT_OK) {
			checkAttend();
		}
	}

	private void checkAttend() {
		// The account is reread because a login may have just changed it.
		userName = SpUtils.getUserAccount(this)[1];
		if (usersList == null || usersList.size() <= 0) {
			return;
		}
		for (int i = 0; i < usersList.size(); i++) {
			if (userName.equals(usersList.get(i).getUserName())) {
				setAttendBtnFreeze("我已参加");
				return;
			}
		}
	}

	private void sendAttend() {
		new Thread() {
			public void run() {
				super.run();
				RequestObject ro = new RequestObject();
				ro.setContext(DetailActivity.this);
				ro.setUrl("http://" + Commons.DOMAIN + Commons.PAGE);
				ro.setWithCookie(true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "activity");
				params.put("do", "join");
				params.put("tid", tid);
				ro.setSimpleParams(params);
				try {
					final PostResult result = MopJsonParser.jsonStringToObject(
							NetUtil.get(ro), PostResult.class);
					// A null parse posts nothing, so the button stays as it was with no message
					// shown.
					if (result != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	final static String mimeType = "text/html";
	final static String encoding = "utf-8";

	/**
	 * Enables JavaScript, registers the bridge as "jsObj" and loads the bundled page, which can
	 * call jsObj.getTopicDetail() to receive the detail.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					DetailActivity.this.setTitle("Loading...");
					DetailActivity.this.setProgress(progress);
					// The title stays "Loading..." until progress reaches 80.
					if (progress >= 80) {
						DetailActivity.this.setTitle("mop");
					}
				}
			});
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// Back steps through the web view's own history first; returning false
					// otherwise leaves the key to the activity.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						result = true;
					}
					return result;
				}
			});
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName(encoding);
			mWebView.addJavascriptInterface(getHtmlObject(), "jsObj");

			mWebView.loadUrl("file:///android_asset/activity_detail.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// js调用的一个对象
	public Object getHtmlObject() {
		// Only methods marked @JavascriptInterface on this object are reachable from page script.
		return new Object() {
			@JavascriptInterface
			public void getTopicDetail() {
				// Bridge calls arrive off the main thread, so the web view is touched only inside
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The answer goes to the page as JSON text, which it parses; none runs as script.
						mWebView.evaluateJavascript("showDetail("
								+ JSONObject.quote(activityDetailStr) + ")", null);
					}
				});
			}
		};
	}
}
