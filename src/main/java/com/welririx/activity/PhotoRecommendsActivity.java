/*
 * Shows up to three pictures related to one picture, with buttons to share that picture or open
 * its comments. onCreate binds each slot's title, image and container view into three parallel
 * lists, wires the two buttons, then calls initData. A background thread reads the picture id,
 * title and link from the launching intent, fetches related pictures over HTTP, parses them into
 * imgsData and posts message 0 on success or -1 on failure to handler. On the main thread the
 * handler fills the slots by index and attaches a RecommandListener to each filled slot that opens
 * BigPicViewActivity for that picture, hides the section when nothing came back, or shows the
 * error as a toast.
 */
package com.welririx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ImageWallPicture;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.ShareUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 看过此图的人也在看的页面 PhotoRecommendsActivity
 */
public class PhotoRecommendsActivity extends BaseActivity {
	/**
	 * Outer section, set to GONE when the server returns no related pictures.
	 */
	private LinearLayout layout_picwall_recommand;//推荐（看过......）
	private List<ImageWallPicture> imgsData = new ArrayList<ImageWallPicture>();
	/**
	 * The three view lists are parallel: index i in each refers to the same slot (a, b or c).
	 */
	private ArrayList<LinearLayout> layoutRecommandList = new ArrayList<LinearLayout>();//(看过......)布局
	private ArrayList<TextView> imgsTitleList = new ArrayList<TextView>();//标题
	private ArrayList<ImageView> imgsImageViewList = new ArrayList<ImageView>();
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String pid;
	private Button btnShare;
	private Button btnComment;
	private String title;
	private String link;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall_last_pic_dialog);
		
		layout_picwall_recommand = (LinearLayout) findViewById(R.id.layout_picwall_recommand);
		// Fields start null on each new instance, so the loader and display options are set up
		// once per activity.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();	
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_top)// 设置下载的图片在显示之前的预设图片
					.showImageForEmptyUri(R.drawable.img_top)// Uri是空的时候显示的图片
					.showImageOnFail(R.drawable.img_top)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}
		// The add order a, b, c fixes the slot index that the handler pairs with imgsData.get(i).
		imgsTitleList.add((TextView)findViewById(R.id.text_picwall_recommend_a));
		imgsTitleList.add((TextView)findViewById(R.id.text_picwall_recommend_b));
		imgsTitleList.add((TextView)findViewById(R.id.text_picwall_recommend_c));
		imgsImageViewList.add((ImageView)findViewById(R.id.img_picwall_recommend_a));
		imgsImageViewList.add((ImageView)findViewById(R.id.img_picwall_recommend_b));
		imgsImageViewList.add((ImageView)findViewById(R.id.img_picwall_recommend_c));
		
		layoutRecommandList.add((LinearLayout)findViewById(R.id.layout_picwall_recommand_a));
		layoutRecommandList.add((LinearLayout)findViewById(R.id.layout_picwall_recommand_b));
		layoutRecommandList.add((LinearLayout)findViewById(R.id.layout_picwall_recommand_c));
		
		btnShare = (Button)this.findViewById(R.id.btn_picwall_recommand_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//分享
				ShareContent sContent = new ShareContent();
				// title, link and pid are assigned by the thread in initData, so they stay null
				// until that thread has read the intent.
				sContent.setTitle(title);
				sContent.setContent(title);
				sContent.setLinkUrl(link);
				ShareUtil.share(PhotoRecommendsActivity.this,PhotoRecommendsActivity.this.getWindow(), sContent);
			}
		});
		btnComment = (Button)this.findViewById(R.id.btn_picwall_recommand_comment);
		btnComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点评
				Intent intent = new Intent(PhotoRecommendsActivity.this,AllCommentsActivity.class);
				intent.putExtra("topicId", pid);
				startActivity(intent);
			}
		});
		initData();
	}
	/** 初始化数据 */
	private void initData() {
		new Thread() {
			public void run() {
				super.run();
				 // The picture id read here is both sent as the request's pid and passed to the
				 // comments screen.
				 pid = getIntent().getStringExtra("bigpicTid");
				 title = getIntent().getStringExtra("bigpicTitle");
				 link = getIntent().getStringExtra("bigpicLink");
				String url = "http://" + Commons.DOMAIN + Commons.PAGE;
				RequestObject ro = new RequestObject();
				ro.setUrl(url);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mod", "shw");
				params.put("do", "relevant");
				params.put("pid", pid);
				ro.setSimpleParams(params);
				ro.setWithCookie(false);
				try {
					String result = NetUtil.get(ro);
					// The whole list is replaced; the handler reads it only after the message
					// below arrives.
					imgsData = MopJsonParser.jsonStringToArrayList(result,
							ImageWallPicture.class);
					// The handler is created on the main thread, so the view updates it makes run
					// there rather than on this worker thread.
					handler.sendEmptyMessage(0);
				} catch (AppException e) {
					e.printStackTrace();
					// What -1 means failure, and obj carries the exception for the toast.
					Message msg = new Message();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}

			}

		}.start();
	}
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                	// On an empty result the section is hidden and no click listeners are
                	// attached.
                	if(imgsData.size()==0){
                		//没有数据，不显示
                		layout_picwall_recommand.setVisibility(View.GONE);
                		return;
                	}
                	// Bounded by both sizes: 5 results fill all 3 slots, while 2 results fill
                	// slots a and b and leave c with its layout defaults.
                	for(int i=0;i<imgsData.size()&&i<imgsTitleList.size();i++){
                		imgsTitleList.get(i).setText(imgsData.get(i).getTitle());
            			imageLoader.displayImage(imgsData.get(i).getPicURL(), imgsImageViewList.get(i), options);
                	}
                	if (layoutRecommandList.size()>0&&imgsData.size()>0){
                		for(int j=0;j<layoutRecommandList.size()&&j<imgsData.size();j++){
                			// Each filled slot's container gets the id of the picture shown in it.
                			layoutRecommandList.get(j).setOnClickListener(new RecommandListener(imgsData.get(j).getTid()));
                		}
                	}
           			break;
            	case -1:
                    ((AppException) msg.obj).makeToast(PhotoRecommendsActivity.this);
                    break;
            }
        }
    };
    /**
     * 点击事件处理类
     */
    class RecommandListener implements View.OnClickListener{
       
        /**
         * Id captured when the listener is created, one listener per slot.
         */
        String tid;
		public RecommandListener(String tid) {
        	this.tid=tid;
        }
        @Override
        public void onClick(View v) {
        	Intent intent=new Intent(PhotoRecommendsActivity.this,BigPicViewActivity.class);
        	// Same extra key that initData reads here, so the next screen receives the picture id
        	// under that name.
        	intent.putExtra("bigpicTid", tid);
        	startActivity(intent);
        }
    }

}
