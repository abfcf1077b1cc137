/*
 * Shows one forum topic in a WebView. onCreate reads topicId and calls getData, and the handler
 * then chains the fetches: message 0 starts getEditorRecommends, 1 starts getHotComments and 2
 * calls showWebView. So the three requests run one after another on worker threads, and the page
 * loads only after all three answers sit in fields. The asset page calls back through the "jsObj"
 * bridge to pull those strings, open pictures or other topics, and send a praise. Favorite and
 * praise requests report to the same handler, so every view change happens on the main thread.
 */
package com.welririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.welririx.R;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.PostResult;
import com.welririx.model.RequestObject;
import com.welririx.model.Topic;
import com.welririx.net.NetUtil;
import com.welririx.utils.ShareUtil;
import com.welririx.utils.SpUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailActivity extends Activity implements View.OnClickListener
{
	private Activity mActivity = null;
	/**
	 * Loading indicator, shown until showWebView hides it and reveals the WebView.
	 */
	private View process;
	private WebView mWebView = null;
	private ImageView iv_setting, iv_return, iv_favorite, iv_share;
	private LinearLayout layout_topic_detail_menu;
	private TextView tv_smallfontsize, tv_normalfontsize, tv_bigfontsize,
					tv_veryBigfontsize;
	private EditText et_comment;
	private Button btn_all_comment;
	private String topicId;
	/**
	 * Local copy of the server's favorite state: set by the is_favorite check (message 5) and
	 * flipped only on a "success" reply to a favorite or unfavorite request.
	 */
	private boolean isFavorite = false;
	/**
	 * Chosen in onClick from isFavorite just before sentFavorite runs; the worker thread reads it
	 * when it builds the request.
	 */
	private String doParam = "favorite";
	private Topic topicDetail;
	/**
	 * Raw response strings written by the worker threads and handed unchanged to the page by
	 * getTopicDetail; pid holds the post id last sent by the page's praise call.
	 */
	private String topicContent, editorRecomment, hotComments ,pid;

	/**
	 * Built when the activity is constructed, on the main thread, so it runs every message on the
	 * main looper; workers post here rather than touching views themselves.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				getEditorRecommends();
				break;
			case 1:
				getHotComments();
				break;
			case 2:
				showWebView();
				break;
			// Which branch applies depends on isFavorite at the moment the reply arrives, so the
			// same status string means "added" in one branch and "removed" in the other. Unknown
			// statuses fall through with no feedback.
			case 3:
				if (isFavorite)
				{
					if ("success".equals(((PostResult) msg.obj).getStatus()))
					{
						isFavorite = false;
						iv_favorite
								.setImageResource(R.drawable.selector_ico_titlebar_addtofavorite);
						Toast.makeText(TopicDetailActivity.this, "取消收藏成功！",
								Toast.LENGTH_SHORT).show();
					} else if ("error:no login".equals((((PostResult) msg.obj)
							.getStatus())))
					{
						startActivity(new Intent(TopicDetailActivity.this,
								LoginActivity.class));
					} else if ("error:not favorited".equals((((PostResult) msg.obj)
							.getStatus())))
					{
						Toast.makeText(TopicDetailActivity.this, "您没有收藏该帖子",
								Toast.LENGTH_SHORT).show();
					} else if ("error:not tid".equals((((PostResult) msg.obj)
							.getStatus())))
					{
						Toast.makeText(TopicDetailActivity.this, "帖子不存在",
								Toast.LENGTH_SHORT).show();
					}
				} else
				{
					if ("success".equals(((PostResult) msg.obj).getStatus()))
					{
						isFavorite = true;
						iv_favorite.setImageResource(R.drawable.is_favorite);
						Toast.makeText(TopicDetailActivity.this, "收藏成功！",
								Toast.LENGTH_SHORT).show();
					} else if ("error:no login".equals((((PostResult) msg.obj)
							.getStatus())))
					{
						startActivity(new Intent(TopicDetailActivity.this,
								LoginActivity.class));
					} else if ("error:is favorited".equals((((PostResult) msg.obj)
							.getStatus())))
					{
						Toast.makeText(TopicDetailActivity.this, "您已经收藏了该帖子了",
								Toast.LENGTH_SHORT).show();
					} else if ("error:not tid".equals((((PostResult) msg.obj)
							.getStatus())))
					{
						Toast.makeText(TopicDetailActivity.this, "帖子不存在",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 4:
				// A successful praise also tells the page to update its own display through
				// praiseResult.
				if ("success".equals(((PostResult) msg.obj).getStatus()))
				{
					Toast.makeText(TopicDetailActivity.this, "顶帖成功！",
							Toast.LENGTH_SHORT).show();
				    praiseResult();
					
				} else if ("error:not login".equals(((PostResult) msg.obj)
						.getStatus()))
				{
						Toast.makeText(TopicDetailActivity.this, "您还木有登录哦！",
								Toast.LENGTH_SHORT).show();
				} else if ("error:is supported".equals((((PostResult) msg.obj)
						.getStatus())))
				{
					Toast.makeText(TopicDetailActivity.this, "您已经支持过了",
							Toast.LENGTH_SHORT).show();
				} else if ("error:not tid".equals((((PostResult) msg.obj)
						.getStatus())))
				{
					Toast.makeText(TopicDetailActivity.this, "帖子不存在",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Only the exact status "yes" marks the topic as a favorite; any other answer leaves
			// the icon as it was.
			case 5:
				if ("yes".equals(((PostResult) msg.obj).getStatus()))
				{
					isFavorite = true;
					iv_favorite.setImageResource(R.drawable.is_favorite);
				}
				break;
			// Any AppException from a worker thread ends up here and is shown as a toast.
			case -1:
				((AppException) msg.obj).makeToast(TopicDetailActivity.this);
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_setting);
		// Views must exist before any worker can post a message that touches them, and topicId
		// must be set before getData and getIsFavorite start, because their threads read it.
		initViews();
		mActivity = this;
		// Requires the starting intent to carry extras with a "topicId" string.
		topicId = getIntent().getExtras().getString("topicId");
		getData();
		getIsFavorite();
	}

	private void initViews()
	{
		process = findViewById(R.id.topic_detail_process);
		mWebView = (WebView) findViewById(R.id.webview_topic_detail);
		iv_setting = (ImageView) findViewById(R.id.iv_topic_detail_setting);
		layout_topic_detail_menu = (LinearLayout) findViewById(R.id.layout_topic_detail_menu);
		iv_return = (ImageView) findViewById(R.id.iv_topic_detail_return);
		iv_favorite = (ImageView) findViewById(R.id.iv_topic_detail_favorite);
		tv_smallfontsize = (TextView) findViewById(R.id.text_topic_settings_smallfontsize);
		tv_normalfontsize = (TextView) findViewById(R.id.text_topic_settings_normalfontsize);
		tv_bigfontsize = (TextView) findViewById(R.id.text_topic_settings_bigfontsize);
		tv_veryBigfontsize = (TextView) findViewById(R.id.text_topic_settings_verybigfontsize);
		et_comment = (EditText) findViewById(R.id.et_topic_detail_comment);
		btn_all_comment = (Button) findViewById(R.id.btn_topic_detail_all_comments);
		iv_share = (ImageView) findViewById(R.id.iv_topic_detail_share);

		iv_return.setOnClickListener(this);
		iv_favorite.setOnClickListener(this);
		et_comment.setOnClickListener(this);
		btn_all_comment.setOnClickListener(this);
		iv_share.setOnClickListener(this);

		iv_setting.setOnClickListener(this);
		tv_smallfontsize.setOnClickListener(this);
		tv_normalfontsize.setOnClickListener(this);
		tv_bigfontsize.setOnClickListener(this);
		tv_veryBigfontsize.setOnClickListener(this);
		resetSettingTexts(SpUtils.getFontSize(this));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_topic_detail_return:
			finish();
			break;
		// When logged in, the request direction follows the current state: favorite →
		// "unfavorite", not favorite → "favorite". Otherwise login opens with request code
		// TOPICDETAIL, so a successful login rechecks the favorite state in onActivityResult.
		case R.id.iv_topic_detail_favorite:
			if (SpUtils.isLogin(this))
			{
				if (isFavorite)
				{
					doParam = "unfavorite";
				} else
				{
					doParam = "favorite";
				}
				sentFavorite();
			} else
			{
				startActivityForResult(new Intent(this, LoginActivity.class), Commons.TOPICDETAIL);
			}
			break;
		case R.id.iv_topic_detail_share:
			// topicDetail is set only after getData has parsed the thread, so sharing does nothing
			// until then.
			if (topicDetail != null)
			{
				ShareContent sContent = new ShareContent();
				sContent.setTitle(topicDetail.getSubject());
				sContent.setContent(topicDetail.getSubject());
				sContent.setLinkUrl("http://" + Commons.DOMAIN
						+ "/mobile/html/article.html?tid=" + topicId);
				ShareUtil.share(this, getWindow(), sContent);
			}
			break;
		case R.id.iv_topic_detail_setting:
			if (layout_topic_detail_menu.isShown())
			{
				layout_topic_detail_menu.setVisibility(View.GONE);
			}
			else
				layout_topic_detail_menu.setVisibility(View.VISIBLE);
			break;
		// The four size entries store 0 to 3 through SpUtils, mark the chosen entry, close the
		// menu and rerun the whole fetch chain. showWebView then reloads the page, and
		// getTopicDetail passes the new size to showDetail.
		case R.id.text_topic_settings_smallfontsize:
			SpUtils.setFontSize(this, 0);
			resetSettingTexts(0);
			layout_topic_detail_menu.setVisibility(View.GONE);
			getData();
			break;
		case R.id.text_topic_settings_normalfontsize:
			SpUtils.setFontSize(this, 1);
			resetSettingTexts(1);
			layout_topic_detail_menu.setVisibility(View.GONE);
			getData();
			break;
		case R.id.text_topic_settings_bigfontsize:
			SpUtils.setFontSize(this, 2);
			resetSettingTexts(2);
			layout_topic_detail_menu.setVisibility(View.GONE);
			getData();
			break;
		case R.id.text_topic_settings_verybigfontsize:
			SpUtils.setFontSize(this, 3);
			resetSettingTexts(3);
			layout_topic_detail_menu.setVisibility(View.GONE);
			getData();
			break;
		case R.id.et_topic_detail_comment :
			// Logged-in state is read as a non-empty first element of the stored account array.
			// Without it, login opens with LOGIN_REQUESTCODE, and onActivityResult then continues
			// to the reply screen.
			if(!"".equals(SpUtils.getUserAccount(this)[0]))
			{
				Intent reply = new Intent(this,ReplyActivity.class);
				reply.putExtra("topicId", topicId);
				startActivity(reply);
			}else
			{
				Intent loginIt = new Intent(this,LoginActivity.class);
				startActivityForResult(loginIt, Commons.LOGIN_REQUESTCODE);
			}
			break;
		case R.id.btn_topic_detail_all_comments : 
			Intent intent = new Intent(this,AllCommentsActivity.class);
			intent.putExtra("topicId", topicId);
			startActivity(intent);
			break;
		
		}
	}

	/**
	 * Resets all four entries to the unselected colours, then highlights the one matching
	 * fontSize, e.g. 2 highlights tv_bigfontsize. A value outside 0 to 3 leaves none highlighted.
	 */
	private void resetSettingTexts(int fontSize)
	{
		tv_smallfontsize.setTextColor(0xffb8b8b8);
		tv_smallfontsize.setBackgroundColor(0xffffffff);
		tv_normalfontsize.setTextColor(0xffb8b8b8);
		tv_normalfontsize.setBackgroundColor(0xffffffff);
		tv_bigfontsize.setTextColor(0xffb8b8b8);
		tv_bigfontsize.setBackgroundColor(0xffffffff);
		tv_veryBigfontsize.setTextColor(0xffb8b8b8);
		tv_veryBigfontsize.setBackgroundColor(0xffffffff);
		switch (fontSize)
		{
		case 0:
			tv_smallfontsize.setTextColor(0xffffffff);
			tv_smallfontsize.setBackgroundColor(0xfffc523f);
			break;
		case 1:
			tv_normalfontsize.setTextColor(0xffffffff);
			tv_normalfontsize.setBackgroundColor(0xfffc523f);
			break;
		case 2:
			tv_bigfontsize.setTextColor(0xffffffff);
			tv_bigfontsize.setBackgroundColor(0xfffc523f);
			break;
		case 3:
			tv_veryBigfontsize.setTextColor(0xffffffff);
			tv_veryBigfontsize.setBackgroundColor(0xfffc523f);
			break;
		}

	}

	/**
	 * Sends the favorite or unfavorite request named by doParam with cookies, so the server sees
	 * the login session. It reports through message 3, or -1 on AppException. A null parse result
	 * sends nothing, so the UI stays unchanged.
	 */
	private void sentFavorite()
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setContext(TopicDetailActivity.this);
				ro.setWithCookie(true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", doParam);
				params.put("tid", topicId);
				ro.setSimpleParams(params);
				ro.setUrl(url);
				try
				{
					PostResult result = MopJsonParser
							.jsonStringToObject(NetUtil.get(ro),
									PostResult.class);
					if (result != null)
					{
						Message msg = new Message();
						msg.what = 3;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (AppException e)
				{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login started from the comment box, goes straight on to
		// ReplyActivity. After a login started from the favorite icon, only refreshes the favorite
		// state; the user taps again to toggle.
		if(requestCode == Commons.LOGIN_REQUESTCODE && resultCode == Activity.RESULT_OK)
		{
			Intent reply = new Intent(this,ReplyActivity.class);
			reply.putExtra("topicId", topicId);
			startActivityForResult(reply, Commons.REPLY_REQUESTCODE);
		}else if (requestCode == Commons.TOPICDETAIL && resultCode == Activity.RESULT_OK )
		{
			getIsFavorite();			
		}
	}

	/**
	 * Asks the server whether this topic is already a favorite, with cookies attached. An
	 * AppException is swallowed here, so a failed check shows no toast and leaves isFavorite
	 * false.
	 */
	private void getIsFavorite()
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setContext(TopicDetailActivity.this);
				ro.setWithCookie(true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "is_favorite");
				params.put("tid", topicId);
				ro.setSimpleParams(params);
				ro.setUrl(url);
				try
				{
					PostResult result = MopJsonParser
							.jsonStringToObject(NetUtil.get(ro),
									PostResult.class);
					if (result != null)
					{
						Message msg = new Message();
						msg.what = 5;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (AppException e)
				{
				}
			}
		}.start();
	}
	
	/**
	 * Called from the bridge's praise method after pid is set. Unlike the other requests, it
	 * identifies the post by "pid" alone, without a "tid". It reports through message 4 or -1.
	 */
	public void sentPraise()
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setContext(TopicDetailActivity.this);
				ro.setWithCookie(true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "support");
				params.put("pid",pid);			
				ro.setSimpleParams(params);
				ro.setUrl(url);
				try
				{
					PostResult result = MopJsonParser.jsonStringToObject(
							NetUtil.get(ro), PostResult.class);
					if (result != null)
					{
						Message msg = new Message();
						msg.what = 4;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (AppException e)
				{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	/**
	 * Runs the page function ding_1 with pid converted to an integer, so pid must be a decimal
	 * number string, e.g. "12345". Reached from the handler, which already runs on the main
	 * thread, so the runnable runs right away.
	 */
	@SuppressLint("SetJavaScriptEnabled") public void praiseResult()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mWebView.loadUrl("javascript: ding_1("+Integer.valueOf(pid)+")");
			}
		});
	}

	/**
	 * First step of the chain. It fetches the thread without sending or updating cookies, keeps
	 * the raw JSON in topicContent for the page and the parsed Topic in topicDetail for sharing,
	 * then posts message 0 to start the next fetch.
	 */
	private void getData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setWithCookie(false);
				ro.setUpdateCookie(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "viewthread");
				params.put("tid", topicId);
				ro.setSimpleParams(params);
				ro.setUrl(url);
				try
				{
					topicContent = NetUtil.get(ro);
					topicDetail =  MopJsonParser
					.jsonStringToObject(topicContent,
							Topic.class);
					if (topicContent != null)
					{
						handler.sendEmptyMessage(0);
					}
				} catch (AppException e)
				{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Second step. It passes topicId under the key "pid", stores the raw answer in editorRecomment
	 * and posts message 1 to start the hot-comments fetch.
	 */
	private void getEditorRecommends()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setWithCookie(false);
				ro.setUpdateCookie(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "forum");
				params.put("do", "editor_recommends");
				params.put("pid", topicId);
				ro.setSimpleParams(params);
				ro.setUrl(url);
				try
				{
					editorRecomment = NetUtil.get(ro);
					if (editorRecomment != null)
					{
						handler.sendEmptyMessage(1);
					}
				} catch (AppException e)
				{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Third step. It stores the raw answer in hotComments and posts message 2, which builds and
	 * loads the page.
	 */
	private void getHotComments()
	{
		new Thread()
		{
			@Override
			public void run()
			{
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
				try
				{
					hotComments = NetUtil.get(ro);
					if (hotComments != null)
					{
						handler.sendEmptyMessage(2);
					}
				} catch (AppException e)
				{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread from message 2. Each font change calls it again, so the settings,
	 * clients and bridge are set up anew before the asset page reloads. Any exception is only
	 * printed, leaving the loading indicator visible.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void showWebView()
	{
		try
		{
			mWebView.requestFocus();
			mWebView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int progress)
				{
					// The title shows "Loading..." on every progress step and switches to "mop"
					// once progress reaches 80.
					mActivity.setTitle("Loading...");
					mActivity.setProgress(progress);
					if (progress >= 80)
					{
						mActivity.setTitle("mop");
					}
				}
			});

			// Back navigates within the WebView history when there is one. Otherwise the key is
			// not handled and goes on to the activity as usual.
			mWebView.setOnKeyListener(new View.OnKeyListener()
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack())
					{
						mWebView.goBack();
						handled = true;
					}
					return handled;

				}
			});

			WebSettings webSettings = mWebView.getSettings();
			// JavaScript must be on for the asset page to run its code and to call the "jsObj"
			// bridge registered below.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			mWebView.addJavascriptInterface(getHtmlObject(), "jsObj");
			// The page is a local asset. It gets its data by calling jsObj.getTopicDetail, not by
			// loading the server URLs itself.
			mWebView.loadUrl("file:///android_asset/article.html");
			process.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public Object getHtmlObject()
	{
		return new Object()
		{
			// Switches to the main thread because the WebView may only be used there. It hands the
			// page the three stored answers plus the stored font size (0 to 3).
			@JavascriptInterface
			public void getTopicDetail()
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// The answers go to the page as JSON text, which it parses; none runs as script.
						mWebView.evaluateJavascript("showDetail(" + JSONObject.quote(topicContent)
								+ "," + JSONObject.quote(editorRecomment) + "," + JSONObject.quote(hotComments)
								+ "," + SpUtils.getFontSize(TopicDetailActivity.this) + ")", null);
					}
				});
			}

			// Opens the large-picture screen for this topic, with the picture URL chosen in the
			// page.
			@JavascriptInterface
			public void showPic(String param)
			{
				Intent intent = new Intent(TopicDetailActivity.this,
						BigPicViewActivity.class);
				intent.putExtra("bigpicTid", topicId);
				intent.putExtra("selectPicUrl", param);
				startActivity(intent);
			}

			// Opens a new instance of this activity for the topic id the page passes, stacked on
			// top of the current one.
			@JavascriptInterface
			public void showRecommendTopic(String param)
			{
				Intent intent = new Intent(TopicDetailActivity.this,
						TopicDetailActivity.class);
				intent.putExtra("topicId", param);
				startActivity(intent);
			}
			
			// Stores the post id from the page before sending, because sentPraise and later
			// praiseResult both read pid.
			@JavascriptInterface
			public void praise(String param)
			{
				pid = param;
				sentPraise();
			}
		};
	}

}
