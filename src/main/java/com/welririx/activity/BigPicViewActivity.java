/*
 * Shows the pictures of one topic in a swipeable full-screen pager. On creation it fetches the
 * topic detail by its id on a background thread, and the main-thread handler then builds the pager
 * from the returned image list. Favourite state is queried and toggled through cookie-bearing
 * requests whose replies reach a second handler as coded messages. Share and download act on the
 * page currently shown. Download copies the already-cached image file out of the image loader's
 * disc cache. A drag past the last page of a photo-wall topic opens the recommendations screen.
 */
package com.welririx.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.welririx.data.Commons;
import com.welririx.fragment.MopArrayListFragment;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ImageWallPictureDetail;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.MopUtils;
import com.welririx.utils.ShareUtil;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;
import com.welririx.widget.MopViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requires the intent extra "bigpicTid"; "selectPicUrl" is optional and picks the first page
 * shown.
 */
public class BigPicViewActivity extends FragmentActivity {

	private ImageView returnImageView;
	private ImageView shareImageView;
	private ImageView downloadImageView;
	private MopViewPager bigpicViewPager;
	private LinearLayout picinfoRelativeLayout;
	private TextView topictitleTextView;
	private TextView indicatorTextView;
	private BigPicAdapter mAdapter;
	/**
	 * Topic id sent as "tid" in the detail and favourite requests, and reused for the comments
	 * screen, the share link and the recommendations screen.
	 */
	private String tid;
	/**
	 * Null until the detail reply arrives; share, download and the adapter all depend on it being
	 * set.
	 */
	private List<String> pictureUrl;
	/**
	 * Index of the first page shown; it stays 0 unless a selectPicUrl is found in pictureUrl.
	 */
	private int select;
	private ProgressDialog mProgressDialog;
	private ImageWallPictureDetail pic;
	private String selectPicUrl = "";
	/**
	 * Flipped by dismissPicInfo; starts true because the info panel is visible at first.
	 */
	private boolean isShowPicInfo = true;
	private TextView infoTextView;
	/**
	 * Becomes false when a selectPicUrl is passed; that hides the description text and disables
	 * the jump to recommendations.
	 */
	private boolean isFromPhotoWall = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int count = 0;
	private ImageView addfavorite;
	/**
	 * Mirrors the server's favourite state; it is set by handler messages 5 and 3 and read to
	 * choose doParam.
	 */
	private boolean isFavorite=false;
	private int apptheme;
	/**
	 * Written on the main thread just before sentFavorite starts the thread that reads it.
	 */
	private String doParam = "favorite";
	private ImageView ivComment;
	public static Boolean isShowLast = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigpicview);
		tid = this.getIntent().getStringExtra("bigpicTid");
		selectPicUrl = this.getIntent().getStringExtra("selectPicUrl");
		if(selectPicUrl != null && !"".equals(selectPicUrl))
			isFromPhotoWall = false;
		// The request runs off the main thread because Android forbids network access there;
		// results reach the UI only through the two handlers.
		new Thread() {
			public void run() {
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setUrl(url);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "shw");
				params.put("do", "detail");
				params.put("tid",tid);
				ro.setSimpleParams(params);
				ro.setWithCookie(false);
				try {
					String result = NetUtil.get(ro);
					pic = MopJsonParser.jsonStringToObject(result,
							ImageWallPictureDetail.class);
					// A null parse result sends no message, so the pager stays empty and no error
					// is shown.
					if (pic != null) {
						pictureUrl = pic.getImg();
						mHandler.sendEmptyMessage(0);
					}
				} catch (AppException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					// Failures go to handler (case -1), not mHandler, which handles only message
					// 0.
					handler.sendMessage(msg);
				}
			};
		}.start();
		// It is safe to bind the views after starting the thread, because message 0 is queued on
		// the main looper and cannot run until onCreate has returned.
		initViews();
		initListeners();
		getIsFavorite();
	}

	Calendar cal = Calendar.getInstance();

	Handler mHandler = new Handler() {
		

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Example: if selectPicUrl equals the third URL in the list, select becomes 2 and
				// the indicator reads "3/N".
				if (selectPicUrl != null && !"".equals(selectPicUrl))
					select = pictureUrl.indexOf(selectPicUrl);
				mAdapter = new BigPicAdapter(getSupportFragmentManager());
				bigpicViewPager.setAdapter(mAdapter);
				// The current item is set after the adapter, since the pager has no pages to
				// select before that.
				bigpicViewPager.setCurrentItem(select);
				topictitleTextView.setText(pic.getSubject());
				indicatorTextView.setText((select + 1) + "/"
						+ pictureUrl.size());
				if (isFromPhotoWall)
					infoTextView.setText(StringUtils.formatHtmlString(pic.getMessage().trim()));

				break;
			}
		}
	};

	private void initViews() {
		addfavorite = (ImageView) findViewById(R.id.btn_picwall_addfavorite);
		returnImageView = (ImageView) findViewById(R.id.iv_bigpicview_return);
		shareImageView = (ImageView) findViewById(R.id.iv_bigpicview_share);
		downloadImageView = (ImageView) findViewById(R.id.iv_bigpicview_download);
		bigpicViewPager = (MopViewPager) findViewById(R.id.vp_bigpicview_bigview);
		topictitleTextView = (TextView) findViewById(R.id.tv_bigpicview_title);
		indicatorTextView = (TextView) findViewById(R.id.tv_bigpicview_indicator);
		picinfoRelativeLayout = (LinearLayout) findViewById(R.id.rl_bigpicview_picinfo);
		infoTextView = (TextView) findViewById(R.id.tv_bigpicview_info);
		ivComment=(ImageView) findViewById(R.id.btn_picwall_comment);
		ivComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BigPicViewActivity.this,AllCommentsActivity.class);
				intent.putExtra("topicId",tid);
				startActivity(intent);
			}
		});
		addfavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// A logged-in user's tap sends the opposite of the current state. Otherwise the login
			// screen opens with request code Commons.TOPICDETAIL, and onActivityResult handles the
			// return.
			if(SpUtils.isLogin(BigPicViewActivity.this)){
				if(isFavorite){
					doParam = "unfavorite";
				}else{
					doParam = "favorite";
				}
					sentFavorite();
			}else{
				startActivityForResult(new Intent(
						BigPicViewActivity.this,
						LoginActivity.class),
						Commons.TOPICDETAIL);						
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login the favourite state is only re-queried; the user must tap again
		// to toggle it.
		if(requestCode==Commons.TOPICDETAIL&&resultCode==RESULT_OK){
			getIsFavorite();
		}
	}
	
	/**
	 * Asks the server whether the topic is already a favourite. A positive reply arrives as
	 * message 5, and request failures are ignored without any message.
	 */
	private void getIsFavorite(){
		new Thread() {
			public void run() {
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setContext(BigPicViewActivity.this);
				ro.setWithCookie(true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "is_favorite");
				params.put("tid", tid);
				ro.setSimpleParams(params);
				ro.setUrl(url);
				try {
					String result = NetUtil.get(ro);
					PostResult postResult = MopJsonParser.jsonStringToObject(
							result, PostResult.class);
					if (postResult != null) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = postResult;
						handler.sendMessage(msg);
					}
				} catch (AppException e) {

				}
			}
		}.start();
	}
	
	
	/**
	 * Message codes: -1 shows the error from a failed detail or favorite request, 3 carries the result of
	 * favorite or unfavorite, 5 carries the initial favorite state.
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, so it may change views and isFavorite directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(BigPicViewActivity.this);
				break;
			case 3:
				// isFavorite still holds the state from before the request, so true here means the
				// request sent was "unfavorite".
				if (isFavorite) {
							if ("success".equals(((PostResult)msg.obj).getStatus())) {
								isFavorite = false;
								addfavorite.setImageResource(R.drawable.selector_ico_titlebar_addtofavorite);
								Toast.makeText(BigPicViewActivity.this, "取消收藏成功！",
										Toast.LENGTH_SHORT).show();
					} else if("error:no login".equals(((PostResult)msg.obj).getStatus())) {
						startActivity(new Intent(BigPicViewActivity.this,
								LoginActivity.class));
					} else if("error:not favorited".equals(((PostResult)msg.obj).getStatus())) {
						Toast.makeText(BigPicViewActivity.this, "您没有收藏该帖子",
								Toast.LENGTH_SHORT).show();
					} else if("error:not tid".equals(((PostResult)msg.obj).getStatus())) {
						Toast.makeText(BigPicViewActivity.this, "帖子不存在",
								Toast.LENGTH_SHORT).show();
					}
				} else {
							if ("success".equals(((PostResult)msg.obj).getStatus())) {
								isFavorite = true;
								addfavorite.setImageResource(R.drawable.is_favorite);
								Toast.makeText(BigPicViewActivity.this, "收藏成功！",
										Toast.LENGTH_SHORT).show();
					} else if("error:no login".equals(((PostResult)msg.obj).getStatus())) {
						startActivity(new Intent(BigPicViewActivity.this,
								LoginActivity.class));
					} else if("error:is favorited".equals(((PostResult)msg.obj).getStatus())) {
						Toast.makeText(BigPicViewActivity.this, "您已经收藏了该帖子了",
								Toast.LENGTH_SHORT).show();
					} else if("error:not tid".equals(((PostResult)msg.obj).getStatus())) {
						Toast.makeText(BigPicViewActivity.this, "帖子不存在",
								Toast.LENGTH_SHORT).show();
					}
				}
			
				break;
			case 5:
				// Only the status "yes" marks the topic as a favourite; any other status leaves
				// the default false.
				if ("yes".equals(((PostResult)msg.obj).getStatus())) {
					isFavorite=true;
					addfavorite.setImageResource(R.drawable.is_favorite);
				}
				break;
				
			}
		}
	};
	
	/**
	 * Sends doParam ("favorite" or "unfavorite") for tid with cookies. The parsed reply is
	 * delivered as message 3 and an AppException as message -1.
	 */
	private void sentFavorite(){
		new Thread(){
			public void run() {
				super.run();
				String url="http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro=new RequestObject();
				ro.setContext(BigPicViewActivity.this);
				ro.setWithCookie(true);
				Map<String,String> params=new HashMap<String,String>();
				params.put("mod", "forum");
				params.put("do", doParam);
				params.put("tid", tid);
				ro.setSimpleParams(params);
				ro.setUrl(url);
				try {
					String result=NetUtil.get(ro);
					PostResult postResult=MopJsonParser.jsonStringToObject(result,PostResult.class);
					if(postResult!=null){
						Message msg=new Message();
						msg.what=3;
						msg.obj=postResult;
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

	private void initListeners() {
		returnImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the detail reply arrives pictureUrl is null, so taps on share and
				// download do nothing.
				if(pictureUrl != null){
	                String pic_url = pictureUrl.get(bigpicViewPager.getCurrentItem());
	                ShareContent sContent = new ShareContent();
	                sContent.setTitle(topictitleTextView.getText().toString());
	                sContent.setContent(topictitleTextView.getText().toString());
	                sContent.setLinkUrl("http://" + Commons.DOMAIN + "/mobile/html/article.html?tid=" + tid);
	                sContent.setImageUri(Uri.parse(pic_url));
	                ShareUtil.share(BigPicViewActivity.this, getWindow(), sContent);
				}
			}
		});
		downloadImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pictureUrl != null) {
					DownloadPic();
				}
			}
		});

		bigpicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Tracks whether the current gesture reached the settling state. It lives in the
			// listener, so it persists across gestures.
			boolean isScrolled=false;
			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator within the list size. Example: position 4 of 5 pictures
				// shows "5/5".
				if(position+1<=pictureUrl.size()){
				indicatorTextView.setText((position + 1) + "/"
						+ pictureUrl.size());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A fling passes through SETTLING and sets isScrolled. A drag on the last page
				// that cannot move goes straight from DRAGGING to IDLE, so arriving on the last
				// page by a fling does not open recommendations.
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					isScrolled=false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isScrolled=true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					// dragging past the last picture without settling opens the recommendations
					if (bigpicViewPager.getCurrentItem() == bigpicViewPager.getAdapter().getCount()-1 && !isScrolled && isFromPhotoWall) {
						Intent intent = new Intent(BigPicViewActivity.this,
								PhotoRecommendsActivity.class);
						intent.putExtra("bigpicTid", tid);
						// pic is non-null here, because an adapter, and so a last page, exists
						// only after the detail reply was parsed.
						intent.putExtra("bigpicTitle", pic.getSubject());
						String url = "http://" + Commons.DOMAIN + Commons.PAGE + "?mod=shw&do=detail&tid=" + tid;
						intent.putExtra("bigpicLink", url);
						startActivity(intent);
					}
					break;
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Toggles the info panel between VISIBLE and GONE on every call.
	 */
	public void dismissPicInfo() {

		isShowPicInfo = !isShowPicInfo;
		if (isShowPicInfo) {
			picinfoRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			picinfoRelativeLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Copies the current picture from the image loader's disc cache into WelriRix/favorite on
	 * external storage and registers it with the media store.
	 */
	public void DownloadPic() {
		// Example: ".../a{picwidth}.jpg" becomes ".../a_500x.jpg", and that string is the
		// disc-cache key. The copy is saved under the name "a_500x.jpg".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String url = pictureUrl.get(bigpicViewPager.getCurrentItem())
					.trim();
			url = url.replaceAll("\\{picwidth\\}", "_500x");
			// When MopUtils.isSaved reports the URL, the method shows a toast and does not copy
			// again.
			if (MopUtils.isSaved(url)) {
				Toast.makeText(BigPicViewActivity.this, "您已经保存了这张图片。",
						Toast.LENGTH_SHORT).show();
				return;
			}
			File oldfile = imageLoader.getDiscCache().get(url);
			// A missing cache entry means the image has not been loaded yet, so the user is asked
			// to wait instead of the method downloading it.
			if (oldfile != null && oldfile.exists()) {
				try {
					int bytesum = 0;
					int byteread = 0;
					InputStream inStream = new FileInputStream(
							oldfile.getAbsolutePath()); // 读入原文件
					File newfiledir = new File(Environment
							.getExternalStorageDirectory()
							+ "/WelriRix/favorite/");
					if (!newfiledir.exists()) {
						newfiledir.mkdirs();
					}
					// The file name is the text after the last '/' of the substituted URL.
					File newfile = new File(Environment
							.getExternalStorageDirectory()
							+ "/WelriRix/favorite/",
							url.substring(url.lastIndexOf('/') + 1, url.length()));
					FileOutputStream fs = new FileOutputStream(newfile);
					byte[] buffer = new byte[1444];
					// Streams the cached file in 1444-byte chunks until read returns -1.
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						fs.write(buffer, 0, byteread);
					}
					inStream.close();
					fs.close();
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA,
							newfile.getAbsolutePath());
					// Registers the copy with the media store under the MIME type "image/jpeg",
					// whatever the source format, so gallery apps can list it.
					values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
					ContentResolver cr = getContentResolver();
					Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					Uri newuri = cr.insert(uri, values);
					Toast.makeText(BigPicViewActivity.this, "已经成功保存图片",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					System.out.println("复制单个文件操作出错");
					e.printStackTrace();
				}
			} else {
				Toast.makeText(BigPicViewActivity.this, "请等图片显示后再保存哦",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(BigPicViewActivity.this, "保存失败，请检查SD卡。",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies the current picture into Mop/cache in the same way as DownloadPic. Returns 1 when
	 * MopUtils.isSavedCache already reports it or the copy finishes. Returns 0 when storage is not
	 * mounted, the image is not in the disc cache, or an exception occurs.
	 */
	public int CachePic() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String url = pictureUrl.get(bigpicViewPager.getCurrentItem())
					.trim();
			url = url.replaceAll("\\{picwidth\\}", "_500x");
			if (MopUtils.isSavedCache(url)) {
				return 1;
			}
			File oldfile = imageLoader.getDiscCache().get(url);
			if (oldfile != null && oldfile.exists()) {
				try {
					int bytesum = 0;
					int byteread = 0;
					InputStream inStream = new FileInputStream(
							oldfile.getAbsolutePath()); // 读入原文件
					File newfiledir = new File(Environment
							.getExternalStorageDirectory()
							+ "/Mop/cache/");
					if (!newfiledir.exists()) {
						newfiledir.mkdirs();
					}
					File newfile = new File(Environment
							.getExternalStorageDirectory()
							+ "/Mop/cache/",
							url.substring(url.lastIndexOf('/') + 1, url.length()));
					FileOutputStream fs = new FileOutputStream(newfile);
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						fs.write(buffer, 0, byteread);
					}
					inStream.close();
					fs.close();
					return 1;
				} catch (Exception e) {
				}
			} 
		} 
		return 0;
	}
	

	/**
	 * Returns the MD5 digest as hex, built one byte at a time; for example, byte -85 masked with
	 * 0xFF is 171 and appends "ab". Returns null if MD5 is unavailable.
	 */
	private String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one fragment per picture URL and keeps only the saved state of off-screen pages.
	 */
	public class BigPicAdapter extends FragmentStatePagerAdapter {

		public BigPicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {

			// Returning POSITION_NONE makes the pager recreate every page whenever the data set
			// changes.
			return POSITION_NONE;

		}

		@Override
		public int getCount() {
			// Reads pictureUrl directly; the adapter is created only after that list has been set.
			return pictureUrl.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page's fragment receives only its picture URL and the apptheme value.
			return MopArrayListFragment.BigPicArrayListFragment.newInstance(
					pictureUrl.get(position), apptheme);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
