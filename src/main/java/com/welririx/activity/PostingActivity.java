/*
 * Lets a user compose and submit either a forum post or an activity listing, with up to nine
 * attached images and inserted smiley codes. onCreate binds the views and popup selection lists,
 * then starts worker threads that fetch the forum, activity-type and smiley lists. Each thread
 * changes its list on the main thread and then sends a code to the inner handler, which refreshes
 * adapters or reports an AppException. Picking a popup entry reaches handleMessage through
 * Handler.Callback with the index in a Bundle, and picking a forum starts a fetch of its boards.
 * The title-bar button validates the form, a worker thread builds thumbnails and posts the form,
 * and the result comes back as code 4, which clears the draft and opens the new item.
 */
package com.welririx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welririx.R;
import com.welririx.adapter.GridFaceImageAdapter;
import com.welririx.adapter.SelectionListAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.Face;
import com.welririx.model.ForumBoard;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.BitmapUtils;
import com.welririx.utils.DateTimeUtils;
import com.welririx.utils.EncryptionUtil;
import com.welririx.utils.MopUtils;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;
import com.welririx.widget.TitleBar;
import com.welririx.widget.TitleBar.OnTitlebarClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the content box and the image and smiley buttons. It is also
 * the Handler.Callback that each SelectionListAdapter's Handler delivers choices to.
 */
public class PostingActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture; the
	 * two date pickers use codes from Commons instead.
	 */
	private static final int PICTURE_REQUEST = 1024;
	private static final int PHOTO_REQUEST = 1025;
	/**
	 * Attached image URIs in display order. The grid adapter shows them, canAddPic caps them at
	 * nine, and getUploadFilesPath turns them into file paths at submit time.
	 */
	private List<Uri> dataList = new ArrayList<Uri>();
	/**
	 * Smiley entries filled by initData; the position clicked in gvFace indexes this list to get
	 * the code that is inserted.
	 */
	private List<Face> faceList = new ArrayList<Face>();

	private GridImageAdapter gridImageAdapter;
	private GridFaceImageAdapter gridFaceImageAdapter;

	private ImageView imgAddPic;
	private ImageView imgAddFace;

	private GridView gvUploadPic;
	private GridView gvFace;

	private TextView topicTypeText;
	private TextView forumTypeText;
	private TextView boardTypeText;
	private TextView activityTypeText;
	private TextView sexTypeText;

	private TextView startTimeText;
	private TextView endTimeText;

	private FrameLayout btnStartTime;
	private FrameLayout btnEndTime;

	private InputMethodManager imm;

	/**
	 * True while the optional end-time row is hidden. The add and remove buttons each act only
	 * when this flag is in the state they expect, so a repeated tap does nothing.
	 */
	private boolean endTimeIsHiding = true;

	private PopupWindow topicTypePopupWindow;
	private PopupWindow forumTypePopupWindow;
	private PopupWindow boardTypePopupWindow;
	private PopupWindow activityTypePopupWindow;
	private PopupWindow sexTypePopupWindow;

	/**
	 * Each adapter's selectedIndex is the chosen entry. The publish methods read it:
	 * boardTypeAdapter.selectedIndex indexes boardIdList, and sexTypeAdapter.selectedIndex is sent
	 * as gender.
	 */
	private SelectionListAdapter topicTypeAdapter;
	private SelectionListAdapter forumTypeAdapter;
	private SelectionListAdapter boardTypeAdapter;
	private SelectionListAdapter activityTypeAdapter;
	private SelectionListAdapter sexTypeAdapter;

	/**
	 * Fixed entries where index 0 is a post and index 1 an activity; posting() branches on whether
	 * the selected index is 0.
	 */
	private List<String> typeList = new ArrayList<String>();
	private List<String> forumNameList = new ArrayList<String>();
	/**
	 * Parallel to forumNameList: both are cleared and filled in one loop, so the same index gives
	 * a forum's name and its fid.
	 */
	private ArrayList<String> forumIdList = new ArrayList<String>();

	private List<String> boardNameList = new ArrayList<String>();
	/**
	 * Parallel to boardNameList in the same way; publishTopic reads it at the board adapter's
	 * selectedIndex.
	 */
	private ArrayList<String> boardIdList = new ArrayList<String>();

	private List<String> activityList = new ArrayList<String>();

	private List<String> sexList = new ArrayList<String>();

	private EditText contentTextView;
	private EditText titleTextView;

	private EditText placeTextView;
	private EditText costText;

	private Boolean isUploading = false;

	/**
	 * Set by whichever publish method runs, then read by toTopic after a success to choose which
	 * detail screen opens.
	 */
	private Boolean isPublishActivity = false;

	/**
	 * Trimmed title and content stored by checkTopicInput or checkActivityInput. publishTopic
	 * sends these stored copies, so validation must run before it.
	 */
	private String strTitle = "";
	private String strContent = "";

	/**
	 * Thumbnail files built on the upload thread from pathList. Both lists are cleared before
	 * every publish, so sending again does not repeat images.
	 */
	private List<File> uploadFileList = new ArrayList<File>();
	private List<String> pathList = new ArrayList<String>();

	private LinearLayout boardTypeLayout;

	/**
	 * Shown only after validation passes; codes 4 and -1 dismiss it.
	 */
	private ProgressDialog mDialog;

	/**
	 * Smiley panel. The face button shows it; content clicks, focus changes on the content box,
	 * the image button and inserting a smiley hide it.
	 */
	private LinearLayout flface;

	private TitleBar titleBar;

	/**
	 * Picker results as returned by StringUtils.getYMDDateString; checkDate compares these fields,
	 * not the displayed text.
	 */
	private String startTime;

	private String endTime;

	private String pid;

	/**
	 * Id of the topic or activity, taken from a successful PostResult and passed to the detail
	 * screen.
	 */
	private String tid;

	LayoutInflater inflater;

	/**
	 * File URI the camera was asked to write to. onActivityResult reads it back, because the
	 * capture is checked through this stored file.
	 */
	private Uri photoUri;

	/**
	 * Runs on the main thread and receives codes from the worker threads. -1 carries an
	 * AppException to show, 0, 1 and 3 refresh lists after a fetch, 2 follows a board fetch, and 4
	 * carries the PostResult of a submit.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(PostingActivity.this);
				// This branch serves fetch errors as well as submit errors, so the progress dialog
				// is closed whichever one started it.
				mDialog.dismiss();
				break;
			case 0:
				activityTypeAdapter.notifyDataSetChanged();
				boardTypeAdapter.notifyDataSetChanged();
				break;
			case 1:
				gridFaceImageAdapter.notifyDataSetChanged();
				break;
			case 2: // 选择板块后的通知
				// Handled after the Runnable that refilled boardNameList, because both went to the
				// same queue in order. The first board becomes the default, and a forum with no
				// boards hides the board row, so publishTopic falls back to the forum id.
				boardTypeAdapter.selectedIndex = 0;
				if (boardNameList.size() > 0) {
					boardTypeText.setText(boardNameList.get(0));
					boardTypeLayout.setVisibility(View.VISIBLE);
				} else {
					boardTypeLayout.setVisibility(View.GONE);
				}
				boardTypeAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Defaults the activity type to the first entry only when the fetch returned some;
				// otherwise the shown text is left as it was.
				if (activityList.size() > 0) {
					activityTypeAdapter.selectedIndex = 0;
					activityTypeText.setText(activityList.get(0));
				}
				activityTypeAdapter.notifyDataSetChanged();
				break;

			case 4: // 发帖完成后的通知
				mDialog.dismiss();
				isUploading = false;
				// Any status containing "success" counts as success. The form, the saved draft,
				// the attached images and the upload cache directory are all cleared before the
				// new item opens.
				if (((PostResult) msg.obj).getStatus().contains("success")) {
					tid = ((PostResult) msg.obj).getTid();
					Toast.makeText(PostingActivity.this, "发帖成功！",
							Toast.LENGTH_SHORT).show();
					titleTextView.setText("");
					contentTextView.setText("");
					// Empty strings replace the saved draft, so the next open of this screen
					// starts blank.
					SpUtils.saveTopicDraft(PostingActivity.this, "", "");
					uploadFileList.clear();
					String path = Environment.getExternalStorageDirectory()
							.getPath() + File.separator + "WelriRix/Upload/"; // 上传图片缓存目录
					MopUtils.delAllFile(path); // 删除图片路径下面的内容
					pathList.clear();
					dataList.clear();
					gridImageAdapter.notifyDataSetChanged();
					toTopic();
				} else {
					// Only the exact status "error:not login" opens the login screen. Any other
					// failure shows a toast and keeps the form, so it can be sent again.
					if ("error:not login".equals(((PostResult) msg.obj)
							.getStatus())) {
						startActivity(new Intent(PostingActivity.this,
								LoginActivity.class));
					} else {
						Toast.makeText(PostingActivity.this, "发帖失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posting_fragment);
		inflater = getLayoutInflater();
		// initViews must run first, because the fetch threads and the handler use the adapters and
		// views it creates.
		initViews(); // 初始化控件
		getSelectionsData(); // 获取选择框数据
		initData(); // 读取草稿并获取表情列表
	}

	/**
	 * Fetches the top-level forum list and then the activity types on one worker thread, reusing a
	 * single RequestObject and swapping only its parameters. A failed first request is reported as
	 * code -1 but does not stop the second. The forum and activity-type text clicks call this
	 * again while their list is still empty.
	 */
	private void getSelectionsData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 获取板块类别信息
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setWithCookie(false);
				ro.setUpdateCookie(false);
				ro.setUrl(url);
				Map<String, String> forumTypeParams = new HashMap<String, String>();
				forumTypeParams.put("mod", "forum");
				forumTypeParams.put("do", "column");
				ro.setSimpleParams(forumTypeParams);
				ro.setWithCookie(false);
				try {
					String result = NetUtil.get(ro);
					final List<ForumBoard> tempForumList = MopJsonParser
							.jsonStringToArrayList(result, ForumBoard.class);
					// Changed on the main thread, where the selection lists read them.
					handler.post(new Runnable() {
						@Override
						public void run() {
							forumNameList.clear();
							forumIdList.clear();
							for (ForumBoard forumBoard : tempForumList) {
								forumNameList.add(forumBoard.getName());
								forumIdList.add(forumBoard.getFid());
							}
							forumTypeAdapter.notifyDataSetChanged();
						}
					});
					// Sent after the post call, so on the shared queue it is handled after the
					// lists have been filled.
					handler.sendEmptyMessage(0);
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}

				// 获取活动类型
				Map<String, String> activityTypeParams = new HashMap<String, String>();
				activityTypeParams.put("mod", "activity");
				activityTypeParams.put("do", "activity_type");
				ro.setSimpleParams(activityTypeParams);
				ro.setWithCookie(false);
				try {
					String result = NetUtil.get(ro);
					final List<String> tempTypeList = MopJsonParser
							.jsonStringToArrayList(result, String.class);
					// Same pattern: the list is replaced on the main thread, then code 3 picks the
					// first type as the default.
					handler.post(new Runnable() {
						@Override
						public void run() {
							activityList.clear();
							activityList.addAll(tempTypeList);
							activityTypeAdapter.notifyDataSetChanged();
						}
					});
					handler.sendEmptyMessage(3);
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

	/**
	 * Opens the new item's detail screen. isPublishActivity chooses the activity screen with the
	 * activityTid extra, or the topic screen with the topicId extra.
	 */
	private void toTopic() {
		Intent intent = new Intent();
		if (isPublishActivity) {
			intent.setClass(this, DetailActivity.class);
			intent.putExtra("activityTid", tid);
		} else {
			intent.setClass(this, TopicDetailActivity.class);
			intent.putExtra("topicId", tid);
		}
		startActivity(intent);
	}

	/**
	 * Receives choices from the five popup lists. initViews built each adapter with a key and a
	 * code, and the case for that code reads the chosen index under that key, shows its text,
	 * records selectedIndex and closes the popup. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	public boolean handleMessage(Message message) {
		Bundle data = message.getData();
		switch (message.what) {
		case 1: // topic popupwindow Selection
			int topicTypeIndex = data.getInt("topicTypeId");
			topicTypeText.setText(typeList.get(topicTypeIndex));
			topicTypeAdapter.selectedIndex = topicTypeIndex;
			topicTypePopupWindow.dismiss();
			// Index 0 (post) shows the post fields and hides the activity fields; any other index
			// does the reverse. posting() later uses the same index to choose which validation and
			// publish path runs.
			if (topicTypeIndex == 0) {
				findViewById(R.id.posting_lo_activity).setVisibility(View.GONE);
				findViewById(R.id.posting_lo_posting).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.posting_lo_activity).setVisibility(
						View.VISIBLE);
				findViewById(R.id.posting_lo_posting).setVisibility(View.GONE);
			}
			topicTypeAdapter.notifyDataSetChanged();
			break;
		case 2: // forum popupwindow Selection
			final int forumTypeIndex = data.getInt("forumTypeId");
			forumTypeText.setText(forumNameList.get(forumTypeIndex));
			forumTypeAdapter.selectedIndex = forumTypeIndex;
			forumTypePopupWindow.dismiss();
			// Fetches the chosen forum's boards by adding its fid as fup to the column request.
			// The result replaces both board lists, and code 2 then selects the first board or
			// hides the board row.
			new Thread() {
				@Override
				public void run() {
					super.run();
					String url = "http://" + Commons.DOMAIN + Commons.PAGE;
					RequestObject ro = new RequestObject();
					Map<String, String> forumTypeParams = new HashMap<String, String>();
					forumTypeParams.put("mod", "forum");
					forumTypeParams.put("do", "column");
					forumTypeParams.put("fup", forumIdList.get(forumTypeIndex));
					ro.setWithCookie(false);
					ro.setUpdateCookie(false);
					ro.setUrl(url);
					ro.setSimpleParams(forumTypeParams);
					ro.setWithCookie(false);
					try {
						String result = NetUtil.get(ro);
						final List<ForumBoard> tempForumList = MopJsonParser
								.jsonStringToArrayList(result, ForumBoard.class);
						// Changed on the main thread, where the selection list reads them.
						handler.post(new Runnable() {
							@Override
							public void run() {
								boardNameList.clear();
								boardIdList.clear();
								for (ForumBoard forum : tempForumList) {
									boardNameList.add(forum.getName());
									boardIdList.add(forum.getFid());
								}
								boardTypeAdapter.notifyDataSetChanged();
							}
						});
						handler.sendEmptyMessage(2);
					} catch (AppException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = -1;
						msg.obj = e;
						handler.sendMessage(msg);
					}
				}
			}.start();
			forumTypeAdapter.notifyDataSetChanged();
			break;
		case 3: // board popupwindow selection
			int boardTypeIndex = data.getInt("boardTypeId");
			boardTypeText.setText(boardNameList.get(boardTypeIndex));
			boardTypeAdapter.selectedIndex = boardTypeIndex;
			boardTypePopupWindow.dismiss();
			boardTypeAdapter.notifyDataSetChanged();
			break;
		case 4: // activty popupwindow selection
			int activityTypeIndex = data.getInt("activityTypeId");
			activityTypeText.setText(activityList.get(activityTypeIndex));
			activityTypeAdapter.selectedIndex = activityTypeIndex;
			activityTypePopupWindow.dismiss();
			activityTypeAdapter.notifyDataSetChanged();
			break;
		case 5: // sex popupwindow selection
			int sexTypeIndex = data.getInt("sexTypeId");
			sexTypeText.setText(sexList.get(sexTypeIndex));
			sexTypeAdapter.selectedIndex = sexTypeIndex;
			sexTypePopupWindow.dismiss();
			sexTypeAdapter.notifyDataSetChanged();
			break;
		}
		return false;
	}

	/**
	 * Checks a post in a fixed order and toasts only the first problem. As a side effect it stores
	 * the trimmed title and content that publishTopic sends. The title must be 5 to 40 characters
	 * after trimming (a two-letter title fails the first length check), the content at most 1500,
	 * and a post needs content or at least one image.
	 */
	public boolean checkTopicInput() {
		boolean ok = false;
		strTitle = titleTextView.getText().toString().trim();
		strContent = contentTextView.getText().toString().trim();
		if (forumTypeText.getText().toString().trim().length() == 0) {
			Toast.makeText(PostingActivity.this, "请选择板块", Toast.LENGTH_SHORT)
					.show();
		} else if (boardTypeText.getText().toString().trim().length() == 0) {
			Toast.makeText(PostingActivity.this, "请选择栏目", Toast.LENGTH_SHORT)
					.show();
		} else if (strTitle.length() < 5) {
			Toast.makeText(PostingActivity.this, "标题至少5个字", Toast.LENGTH_SHORT)
					.show();
		} else if (strTitle.length() > 40) {
			Toast.makeText(PostingActivity.this, "标题标题不能大于40个字",
					Toast.LENGTH_SHORT).show();
		} else if (strContent.length() > 1500) {
			Toast.makeText(PostingActivity.this, "内容不能大于1500个字",
					Toast.LENGTH_SHORT).show();
		} else if (strContent.length() == 0 && dataList.size() == 0) {
			Toast.makeText(PostingActivity.this, "不能发空白的帖", Toast.LENGTH_SHORT)
					.show();
		} else {
			ok = true;
		}
		return ok;
	}

	/**
	 * Checks an activity in a fixed order and toasts only the first failure. It needs a place, a
	 * start time other than the placeholder text, a title of at least 5 characters, content of 1
	 * to 1500 characters, an end time not before the start, and a cost no greater than 16777214
	 * when one is given.
	 */
	public boolean checkActivityInput() {
		boolean ok = false;
		strTitle = titleTextView.getText().toString().trim();
		strContent = contentTextView.getText().toString().trim();
		String costStr = costText.getText().toString();
		if (placeTextView.getText().toString().trim().length() == 0) {
			Toast.makeText(PostingActivity.this, "活动地点不能为空",
					Toast.LENGTH_SHORT).show();
		} else if ("添加活动时间".equals(startTimeText.getText().toString().trim())) {
			Toast.makeText(PostingActivity.this, "活动开始时间不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (strTitle.length() < 5) {
			Toast.makeText(PostingActivity.this, "标题至少5个字", Toast.LENGTH_SHORT)
					.show();
		} else if (strContent.length() > 1500) {
			Toast.makeText(PostingActivity.this, "内容不能大于1500个字",
					Toast.LENGTH_SHORT).show();
		} else if (strContent.length() == 0) {
			Toast.makeText(PostingActivity.this, "内容不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (!checkDate()) {
			Toast.makeText(PostingActivity.this, "结束时间不能早于开始时间",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNotBlank(costStr)
				&& Integer.valueOf(costStr) > 16777214) {
			Toast.makeText(PostingActivity.this, "亲,每人花销太大了，不能超过16777214元",
					Toast.LENGTH_SHORT).show();
		} else {
			ok = true;
		}
		return ok;
	}

	/**
	 * Runs when the title-bar button is pressed. Selected type 0 takes the post checks and
	 * publish, any other takes the activity path, and the progress dialog appears only after
	 * validation passes.
	 */
	private void posting() {
		if (topicTypeAdapter.selectedIndex == 0) {
			if (checkTopicInput()) {
				mDialog.show();
				publishTopic();
			}
		} else {
			if (checkActivityInput()) {
				mDialog.show();
				publishActivity();
			}
		}
	}

	/**
	 * Reads the activity fields from the views on the main thread, then sends them with the images
	 * from a worker thread. The start text gets ":00" appended before it is converted to
	 * milliseconds and back to a date string. gender is the sex list index: 0 for no limit, 1 for
	 * male, 2 for female. hash is the MD5 of the activity type text followed by the first element
	 * of the stored account.
	 */
	private void publishActivity() {
		isPublishActivity = true;
		String url = "http://" + Commons.DOMAIN + Commons.PAGE
				+ "?mod=activity&do=newactivity";
		HashMap<String, String> params = new HashMap<String, String>();
		long startTimeMile = Long.valueOf(DateTimeUtils
				.dateToMileSeconds(startTimeText.getText().toString() + ":00"));
		String startTime = StringUtils.getYMDDateString(StringUtils
				.millisTodate(String.valueOf(startTimeMile)));
		params.put("starttimefrom", startTime);
		// starttimeto is added only while the end-time row is showing.
		if (findViewById(R.id.layout_posting_dateendset).getVisibility() == View.VISIBLE
				&& !endTimeText.getText().equals("添加结束时间")) {
			long endTimeMile = Long.valueOf(DateTimeUtils
					.dateToMileSeconds(endTimeText.getText().toString() + ":00"));
			String endTime = StringUtils.getYMDDateString(StringUtils
					.millisTodate(String.valueOf(endTimeMile)));
			params.put("starttimeto", endTime);
		}
		params.put("place", placeTextView.getText().toString());
		params.put("type", activityTypeText.getText().toString());
		params.put("gender", String.valueOf(sexTypeAdapter.selectedIndex));
		params.put("cost", costText.getText().toString());
		params.put("subject", titleTextView.getText().toString());
		params.put("message", contentTextView.getText().toString());
		String hash = EncryptionUtil.getMD5(activityTypeText.getText()
				+ SpUtils.getUserAccount(PostingActivity.this)[0]);
		params.put("hash", hash);
		// The path lists are rebuilt from dataList on the main thread before the worker starts, so
		// the worker sees the current attachments.
		pathList.clear();
		uploadFileList.clear();
		getUploadFilesPath();
		new Thread() {
			public void run() {
				super.run();
				startUpload(url, params);
			}
		}.start();

	}

	/**
	 * Sends the selected board's id as fid, or the selected forum's id when the forum has no
	 * boards. The hash is the MD5 of that id followed by the first element of the stored account.
	 * strTitle and strContent come from the preceding checkTopicInput call.
	 */
	private void publishTopic() {
		isPublishActivity = false;
		String boardId;
		if (boardIdList.size() > 0) {
			boardId = boardIdList.get(boardTypeAdapter.selectedIndex);
		} else {
			boardId = forumIdList.get(forumTypeAdapter.selectedIndex);
		}
		String url = "http://" + Commons.DOMAIN + Commons.PAGE
				+ "?mod=forum&do=newthread";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fid", boardId);
		params.put("subject", strTitle);
		params.put("message", strContent);
		String hash = EncryptionUtil.getMD5(boardId
				+ SpUtils.getUserAccount(PostingActivity.this)[0]);
		params.put("hash", hash);
		pathList.clear();
		uploadFileList.clear();
		getUploadFilesPath();
		new Thread() {
			public void run() {
				super.run();
				startUpload(url, params);
			}
		}.start();
	}

	/**
	 * Turns each attached URI into a file path. Camera captures are file URIs whose path already
	 * holds the directory name checked here, so they are used as they are; other URIs are resolved
	 * through MopUtils.getPathFromUri.
	 */
	private void getUploadFilesPath() {
		for (int i = 0; i < dataList.size(); i++) {
			String path = dataList.get(i).getPath();
			if (!path.contains("Welririx")) {
				path = MopUtils.getPathFromUri(this, dataList.get(i));
			}
			pathList.add(path);
		}
	}

	/**
	 * Runs on a worker thread. Each path goes through BitmapUtils.getThumbUploadPath with 480; if
	 * that throws, the result stays empty and the image is left out rather than failing the post.
	 * The form and files are then posted with the cookie, and the parsed PostResult goes to the
	 * handler as code 4, or an AppException as code -1.
	 */
	private void startUpload(String url, HashMap<String, String> params) {
		try {
			for (int i = 0; i < pathList.size(); i++) {
				String small = "";
				try {
					small = BitmapUtils.getThumbUploadPath(pathList.get(i), 480);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!"".equals(small)) {
					File uploadFile = new File(small);
					uploadFileList.add(uploadFile);
				}
			}
			RequestObject ro = new RequestObject();
			ro.setContext(this);
			ro.setWithCookie(true);
			ro.setSimpleParams(params);
			ro.setUrl(url);
			ro.setFileLists(uploadFileList);
			PostResult result = MopJsonParser.jsonStringToObject(
					NetUtil.post(ro), PostResult.class);
			Message msg = new Message();
			msg.what = 4;
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (AppException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -1;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Creates the progress dialog, binds every view, and builds the title bar, the smiley grid and
	 * five popup selection lists. Each popup wraps a ListView whose SelectionListAdapter gets a
	 * Handler on this activity, the backing list, a Bundle key and a message code that
	 * handleMessage matches.
	 */
	private void initViews() {
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("提示");
		mDialog.setMessage("正在发送...请稍候...");
		mDialog.setCancelable(true);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		imgAddPic = (ImageView) findViewById(R.id.iv_publish_addpic);
		imgAddFace = (ImageView) findViewById(R.id.iv_publish_addface);

		topicTypeText = (TextView) findViewById(R.id.act_posting_type);
		forumTypeText = (TextView) findViewById(R.id.text_posting_forum_type);
		boardTypeText = (TextView) findViewById(R.id.text_posting_board_type);
		activityTypeText = (TextView) findViewById(R.id.text_posting_activity_type);
		sexTypeText = (TextView) findViewById(R.id.text_posting_sex_type);
		boardTypeLayout = (LinearLayout) findViewById(R.id.layout_posting_border);

		titleTextView = (EditText) findViewById(R.id.text_posting_title);
		contentTextView = (EditText) findViewById(R.id.text_posting_content);

		placeTextView = (EditText) findViewById(R.id.text_posting_place);
		costText = (EditText) findViewById(R.id.text_posting_cost);
		startTimeText = (TextView) findViewById(R.id.text_posting_starttime);
		endTimeText = (TextView) findViewById(R.id.text_posting_endtime);

		btnStartTime = (FrameLayout) findViewById(R.id.btn_posting_setstarttime);
		// The start and end times come back through onActivityResult under the two Commons request
		// codes.
		btnStartTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostingActivity.this,
						DatePickerActivity.class);
				startActivityForResult(intent, Commons.POSTING_PICKSTARTTIME_REQUESTCODE);

			}
		});
		btnEndTime = (FrameLayout) findViewById(R.id.btn_posting_setendtime);
		btnEndTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostingActivity.this,
						DatePickerActivity.class);
				startActivityForResult(intent, Commons.POSTING_PICKENDTIME_REQUESTCODE);

			}
		});
		contentTextView.setOnClickListener(this);
		imgAddPic.setOnClickListener(this);
		imgAddFace.setOnClickListener(this);

		flface = (LinearLayout) findViewById(R.id.fl_face);
		gvUploadPic = (GridView) findViewById(R.id.gv_uploadpic);
		gvFace = (GridView) findViewById(R.id.gv_face);

		gridImageAdapter = new GridImageAdapter(this);
		gridFaceImageAdapter = new GridFaceImageAdapter(this, faceList);
		gvUploadPic.setAdapter(gridImageAdapter);
		gvFace.setAdapter(gridFaceImageAdapter);

		// 设置标题栏
		titleBar = (TitleBar) findViewById(R.id.posting_activity_titlebar);
		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ScaleType.CENTER);
		LinearLayout publishLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_posting_publish, null);
		titleBar.initTitleBar(0xFFFD5240, backImg, "发表新帖", null, Color.WHITE,
				publishLayout);

		// 设置TitleBar宽度
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		titleBar.getTitleBar().setMinimumWidth(displayMetrics.widthPixels);

		// 设置监听
		titleBar.setOnTitlebarClickListener(new OnTitlebarClickListener() {

			// The right button carries the publish layout and submits through posting(). The left
			// back image closes the screen without the save-draft prompt that onKeyDown shows.
			@Override
			public void onRightButtonClick() {
				posting();
			}

			@Override
			public void onMidButtonClick() {
			}

			@Override
			public void onLeftButtonClick() {
				finish();
			}
		});

		// Any focus change on the content box, gained or lost, hides the smiley panel.
		contentTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				flface.setVisibility(View.GONE);
			}
		});

		gvFace.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Inserts the chosen smiley's code at the start of the content box's selection,
				// then hides the panel.
				contentTextView
						.getText()
						.insert(contentTextView.getSelectionStart(),
								faceList.get(position).getCode());
				flface.setVisibility(View.GONE);
			}
		});
		// activity items
		findViewById(R.id.posting_lo_activity).setVisibility(View.GONE);
		findViewById(R.id.layout_posting_dateendset).setVisibility(View.GONE);
		// The fixed lists are filled here, before the adapters that show them are built.
		typeList.add("帖子");
		typeList.add("活动");
		sexList.add("不限");
		sexList.add("男");
		sexList.add("女");

		// 活动类型Handler
		LinearLayout activityTypeListView = (LinearLayout) inflater.inflate(
				R.layout.posting_selection_list, null);
		activityTypeAdapter = new SelectionListAdapter(this, new Handler(this),
				activityList, "activityTypeId", 4);
		ListView activityTypeList = (ListView) activityTypeListView
				.findViewById(R.id.posting_selection_list);
		activityTypeList.setAdapter(activityTypeAdapter);
		activityTypePopupWindow = new PopupWindow(activityTypeListView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		activityTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		activityTypePopupWindow.setOutsideTouchable(true);
		activityTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果列表为空,再尝试获取列表
				if (activityList.size() == 0) {
					getSelectionsData();
				}
				View popTargetView = findViewById(R.id.layout_posting_acrivitytype_listpop);
				activityTypePopupWindow.setWidth(popTargetView.getWidth());
				activityTypePopupWindow.showAsDropDown(popTargetView, 0, 0);
			}
		});

		// 性别类型Handler
		LinearLayout sexTypeListView = (LinearLayout) inflater.inflate(
				R.layout.posting_selection_list, null);
		sexTypeAdapter = new SelectionListAdapter(this, new Handler(this),
				sexList, "sexTypeId", 5);
		ListView sextypeList = (ListView) sexTypeListView
				.findViewById(R.id.posting_selection_list);
		sextypeList.setAdapter(sexTypeAdapter);
		sexTypePopupWindow = new PopupWindow(sexTypeListView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		sexTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sexTypePopupWindow.setOutsideTouchable(true);
		sexTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View popTargetView = findViewById(R.id.layout_posting_sex_listpop);
				sexTypePopupWindow.setWidth(popTargetView.getWidth());
				sexTypePopupWindow.showAsDropDown(popTargetView, 0, 0);
			}
		});

		// 帖子类型Handler
		LinearLayout topicTypeListView = (LinearLayout) inflater.inflate(
				R.layout.posting_selection_list, null);
		topicTypeAdapter = new SelectionListAdapter(this, new Handler(this),
				typeList, "topicTypeId", 1);
		ListView topicTypeList = (ListView) topicTypeListView
				.findViewById(R.id.posting_selection_list);
		topicTypeList.setAdapter(topicTypeAdapter);
		topicTypePopupWindow = new PopupWindow(topicTypeListView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		topicTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		topicTypePopupWindow.setOutsideTouchable(true);
		topicTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View popTargetView = findViewById(R.id.layout_posting_type_listpop);
				topicTypePopupWindow.setWidth(popTargetView.getWidth());
				topicTypePopupWindow.update();
				topicTypePopupWindow.showAsDropDown(popTargetView, 0, 0);
			}
		});

		// 板块类型Handler
		LinearLayout forumTypeListView = (LinearLayout) inflater.inflate(
				R.layout.posting_selection_list, null);
		forumTypeAdapter = new SelectionListAdapter(this, new Handler(this),
				forumNameList, "forumTypeId", 2);
		ListView forumTypeList = (ListView) forumTypeListView
				.findViewById(R.id.posting_selection_list);
		forumTypeList.setAdapter(forumTypeAdapter);
		forumTypePopupWindow = new PopupWindow(forumTypeListView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		forumTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		forumTypePopupWindow.setOutsideTouchable(true);
		forumTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果列表为空,再尝试获取列表
				if (forumNameList.size() == 0) {
					getSelectionsData();
				}
				View popTargetView = findViewById(R.id.layout_posting_forumtype_listpop);
				forumTypePopupWindow.setWidth(popTargetView.getWidth());
				forumTypePopupWindow.showAsDropDown(popTargetView, 0, 0);
			}
		});

		// 板块栏目Handler
		LinearLayout boardTypeListView = (LinearLayout) inflater.inflate(
				R.layout.posting_selection_list, null);
		boardTypeAdapter = new SelectionListAdapter(this, new Handler(this),
				boardNameList, "boardTypeId", 3);
		ListView boardTypeList = (ListView) boardTypeListView
				.findViewById(R.id.posting_selection_list);
		boardTypeList.setAdapter(boardTypeAdapter);
		boardTypeAdapter.notifyDataSetChanged();
		boardTypePopupWindow = new PopupWindow(boardTypeListView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		boardTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		boardTypePopupWindow.setOutsideTouchable(true);
		boardTypeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View popTargetView = findViewById(R.id.layout_posting_board_listpop);
				boardTypePopupWindow.setWidth(popTargetView.getWidth());
				boardTypePopupWindow.showAsDropDown(popTargetView, 0, 0);
			}
		});

		ImageView btnAddEndTime = (ImageView) findViewById(R.id.btn_posting_addendtime);
		btnAddEndTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the end-time row and swaps the add icon to its disabled image; another tap
				// does nothing until the row is removed.
				if (endTimeIsHiding) {
					endTimeIsHiding = false;
					findViewById(R.id.layout_posting_dateendset).setVisibility(
							View.VISIBLE);
					((ImageView) findViewById(R.id.btn_posting_addendtime))
							.setImageResource(R.drawable.btn_posting_adddate_disable);
				}

			}
		});

		ImageView removeAddEndTime = (ImageView) findViewById(R.id.btn_posting_removeendtime);
		removeAddEndTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!endTimeIsHiding) {
					endTimeIsHiding = true;
					// A removed end time is neither checked nor sent.
					endTime = null;
					// Restores the placeholder, so the row reads as unset if it is shown again.
					endTimeText.setText("添加结束时间");
					findViewById(R.id.layout_posting_dateendset).setVisibility(
							View.GONE);
					((ImageView) findViewById(R.id.btn_posting_addendtime))
							.setImageResource(R.drawable.btn_posting_adddate);
				}
			}
		});
	}

	/**
	 * Restores a saved title and content, then fetches the smiley list on a worker thread. Faces
	 * are appended only when the fetch returns some, and code 1 then refreshes the grid; a failure
	 * reaches the handler as code -1.
	 */
	private void initData() {
		String[] draft = SpUtils.getTopicDraft(this);
		// The draft array is read as the title at index 0 and the content at index 1.
		if (draft != null && draft.length != 0) {
			titleTextView.setText(draft[0]);
			contentTextView.setText(draft[1]);
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				RequestObject ro = new RequestObject();
				ro.setContext(PostingActivity.this);
				ro.setUrl("http://" + Commons.DOMAIN + Commons.PAGE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "smileylist");
				ro.setSimpleParams(params);
				try {
					String result = NetUtil.get(ro);
					final List<Face> tempFaceList = MopJsonParser
							.jsonStringToArrayList(result, Face.class);
					if (tempFaceList != null && tempFaceList.size() > 0) {
						// Changed on the main thread, where the smiley grid reads the list.
						handler.post(new Runnable() {
							@Override
							public void run() {
								faceList.addAll(tempFaceList);
								gridFaceImageAdapter.notifyDataSetChanged();
							}
						});
					}
					handler.sendEmptyMessage(1);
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

	/**
	 * Allows another image while fewer than nine are attached: with 8 attached it returns true,
	 * with 9 false, which matches the nine-image toast.
	 */
	private Boolean canAddPic() {
		if (dataList.size() > 8) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_posting_content: // 点击内容框，隐藏表情面板
			flface.setVisibility(View.GONE);
			break;
		case R.id.iv_publish_addpic:
			flface.setVisibility(View.GONE);
			// Item 0 takes a photo and item 1 opens a gallery picker. The nine-image limit is
			// checked when an item is chosen, not when the dialog opens.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "拍照", "从手机相册选择" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (canAddPic()) {
								if (which == 0) {
									takePhoto();
								} else {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intent,
											PICTURE_REQUEST);
								}
							} else {
								Toast.makeText(PostingActivity.this, "最多只能添加9张图片！",
										Toast.LENGTH_LONG).show();
							}

						}
					}).create().show();
			builder.setCancelable(true);
			break;
		case R.id.iv_publish_addface:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentTextView.getWindowToken(), 0);
			flface.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Asks the camera to write a full-size photo to a timestamped file in a Camera folder on
	 * external storage, creating the folder if needed. With no mounted storage, savePath stays
	 * blank and only a toast is shown. The target URI is kept in photoUri for onActivityResult.
	 */
	private void takePhoto() {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Welririx/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		if (StringUtils.isBlank(savePath)) {
			Toast.makeText(this, "请插入存储卡", Toast.LENGTH_SHORT).show();
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "welririx_" + timeStamp + ".jpg";// 照片命名
			File out = new File(savePath, fileName);
			photoUri = Uri.fromFile(out);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, PHOTO_REQUEST);
		}
	}

	/**
	 * Back with an empty title and content closes at once; otherwise the save-draft dialog
	 * decides. Returning true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (titleTextView.getText().toString().trim().length() == 0
					&& contentTextView.getText().toString().trim().length() == 0) {
				finish();
			} else {
				showDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Yes saves the current title and content as the draft, and no overwrites the draft with empty
	 * strings; both then close the screen.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您有正在编辑的帖子，是否保存？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SpUtils.saveTopicDraft(PostingActivity.this,
										titleTextView.getText().toString(),
										contentTextView.getText().toString());
								finish();
							}
						})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SpUtils.saveTopicDraft(PostingActivity.this, "", "");
						finish();
					}
				}).show();
	}

	/**
	 * Shows dataList as thumbnails, each with a cancel button that removes its image. Each cell
	 * decodes its image again through the ContentResolver with inSampleSize 8, so the bitmap is
	 * one eighth of the width and height, about 1/64 of the pixels.
	 */
	class GridImageAdapter extends BaseAdapter {

		public GridImageAdapter(Context context) {
			mContext = context;
			dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
		}

		private ContentResolver cr;
		private InputStream inputStream;
		private Bitmap picBitmap;
		protected ImageLoader imageLoader;
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.posting_picupload_item, null);
				viewHolder.ivUpload = (ImageView) convertView
						.findViewById(R.id.img_posting_pic_item);
				viewHolder.ivCancle = (ImageView) convertView
						.findViewById(R.id.btn_uploadpic_cancle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on every bind, so a recycled cell removes its current
			// position, not the one it first showed.
			viewHolder.ivCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dataList.remove(position);
					gridImageAdapter.notifyDataSetChanged();
				}
			});

			String path;
			if (dataList != null && position < dataList.size()) {
				path = dataList.get(position).getPath();
			} else {
				path = "camera_default";
			}
			Log.i("path", "path:" + path + "::" + "position" + position);
			cr = mContext.getContentResolver();
			try {
				// Open and decode failures are logged and leave the cell's previous bitmap in
				// place; the stream is closed in finally either way.
				inputStream = cr.openInputStream(dataList.get(position));
				Options options = new Options();
				options.inSampleSize = 8;
				picBitmap = BitmapFactory.decodeStream(inputStream, null,
						options);
				viewHolder.ivUpload.setImageBitmap(picBitmap);
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivUpload;

			ImageView ivCancle;
		}

		private DisplayMetrics dm;
		private Context mContext;

		/**
		 * Converts dp to pixels with rounding: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		 */
		public int dipToPx(int dip) {
			return (int) (dip * dm.density + 0.5f);
		}
	}

	/**
	 * Handles four results. A gallery pick is resolved to a file and checked for size with
	 * MopUtils.getFileSize and for format with MopUtils.isGJP before it is attached. A camera
	 * capture gets the same size check on the file behind photoUri, but no format check. The two
	 * date pickers store their pickerTime extra, formatted by StringUtils.getYMDDateString, both
	 * in a field for checkDate and in the matching text view.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICTURE_REQUEST) {
			if (resultCode == RESULT_OK) {
				try {
					Uri uri = data.getData();
					String filePath = MopUtils.getPathFromUri(this, uri);
					File file = new File(filePath);
					long fileSize = MopUtils.getFileSize(file);
					// The size bounds are above 1024 * 5 and below 4, in whatever units
					// MopUtils.getFileSize returns.
					if (fileSize > 1024 * 5) {
						Toast.makeText(this, "图片大小不能超过5M", Toast.LENGTH_SHORT)
								.show();
					} else if (fileSize < 4) {
						Toast.makeText(this, "图片大小不能小于4K", Toast.LENGTH_SHORT)
								.show();
					} else if (!MopUtils.isGJP(file.getName())) {
						Toast.makeText(this, "图片格式只能是gif,jpg,png",
								Toast.LENGTH_SHORT).show();
					} else {
						dataList.add(uri);
						gridImageAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Toast.makeText(this, "请使用图库选择图片", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		} else if (requestCode == PHOTO_REQUEST) { // 拍照上传
			if (resultCode == RESULT_OK) {
				try {
					File file = new File(photoUri.getPath());
					long fileSize = MopUtils.getFileSize(file);
					if (fileSize > 1024 * 5) { // 图片不能大于5M
						Toast.makeText(this, "图片大小不能超过5M", Toast.LENGTH_SHORT)
								.show();
					} else if (fileSize < 4) { // 图片不能小于4K
						Toast.makeText(this, "图片大小不能小于4K", Toast.LENGTH_SHORT)
								.show();
					} else {
						dataList.add(photoUri);
						gridImageAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == Commons.POSTING_PICKSTARTTIME_REQUESTCODE){
			if (resultCode == RESULT_OK) {
				startTime = StringUtils.getYMDDateString(data.getStringExtra("pickerTime"));
				startTimeText.setText(StringUtils.getYMDDateString(data.getStringExtra("pickerTime")));
			}
		} else if (requestCode == Commons.POSTING_PICKENDTIME_REQUESTCODE){
			if (resultCode == RESULT_OK) {
				endTime = StringUtils.getYMDDateString(data.getStringExtra("pickerTime"));
				endTimeText.setText(StringUtils.getYMDDateString(data.getStringExtra("pickerTime")));
			}
		} 
	}

	/**
	 * Returns false only when both times parse with the pattern yyyy-MM-dd HH:mm and the end is
	 * before the start. With no end time, or when parsing throws ParseException, the result stays
	 * true. For example, a start of 10:00 and an end of 09:30 on the same day gives false.
	 */
	private boolean checkDate(){
		boolean ok = true;
		if (!StringUtils.isBlank(endTime)){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date eDate = sdf.parse(endTime);
				Date sDate = sdf.parse(startTime);
				if (eDate.before(sDate)){
					ok = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}
	
}
