/*
 * Lets the user write a reply to a forum topic, with up to 9 attached pictures and smiley codes,
 * and posts it to the forum's reply endpoint. onCreate reads the topic id, wires the views,
 * restores any saved draft and fetches the smiley list on a worker thread. Selected pictures are
 * kept as Uris in dataList, shown by the inner GridImageAdapter, and turned into file paths and
 * then compressed upload files only when the user publishes. Worker threads report back through
 * the shared Handler with message codes, and all view and list updates happen on the main thread.
 * The back key offers to save the unsent text as a draft.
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
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welririx.R;
import com.welririx.adapter.GridFaceImageAdapter;
import com.welririx.data.Commons;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.Face;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;
import com.welririx.utils.BitmapUtils;
import com.welririx.utils.EncryptionUtil;
import com.welririx.utils.MopUtils;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;
import com.welririx.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {
	private TitleBar titleBar;

	private static final int PICTURE_REQUEST = 1024;// 相册标识
	private static final int PHOTO_REQUEST = 1025; // 拍照标识

	private ImageView imgAddPic;
	private ImageView imgAddFace;
	private InputMethodManager imm;

	private EditText etReplyContent;
	private GridView gvUploadPic;
	private GridView gvFace;
	private LinearLayout flface;
	private GridImageAdapter gridImageAdapter;
	private GridFaceImageAdapter gridFaceImageAdapter;
	/**
	 * Uris of the chosen pictures, either file Uris from the camera or gallery Uris; canAddPic
	 * caps it at 9. GridImageAdapter reads it directly, and it is cleared after a successful
	 * reply.
	 */
	private List<Uri> dataList=new ArrayList<Uri>();
	/**
	 * Filled only on the main thread from the smiley list fetched in initData;
	 * GridFaceImageAdapter holds this same list instance.
	 */
	private List<Face> faceList=new ArrayList<Face>();

	private ProgressDialog mDialog;
	private String topicId;
	private String strContent = "";
	private Uri photoUri;
	private Boolean isUploading = false;
	/**
	 * Compressed files sent with the post; filled by startUpload on the worker thread.
	 */
	private List<File> uploadFileList =new ArrayList<File>();
	private String pid;
	/**
	 * File paths rebuilt from dataList on every publish, before the worker thread starts, so the
	 * worker only reads it.
	 */
	private List<String> pathList=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		// The launching Intent must carry a "topicId" extra; it becomes the "tid" parameter and
		// part of the hash, and it is passed on to AllCommentsActivity after a successful post.
		topicId = getIntent().getExtras().getString("topicId");
		initViews();
		initData();
	}

	private void initViews() {
		mDialog=new ProgressDialog(this);
		mDialog.setTitle("提示");
		mDialog.setMessage("正在回帖...请稍候...");
		mDialog.setCancelable(true);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		imgAddPic=(ImageView) findViewById(R.id.iv_reply_addpic);
		imgAddFace=(ImageView)findViewById(R.id.iv_reply_addface);
		etReplyContent=(EditText)findViewById(R.id.et_reply_content);
		etReplyContent.setOnClickListener(this);
		imgAddPic.setOnClickListener(this);
		imgAddFace.setOnClickListener(this);

		flface=(LinearLayout) findViewById(R.id.fl_reply_face);
		gvUploadPic=(GridView)findViewById(R.id.gv_reply_uploadpic);
		gvFace=(GridView)findViewById(R.id.gv_reply_face);

		gridImageAdapter=new GridImageAdapter(this);
		gridFaceImageAdapter=new GridFaceImageAdapter(this,faceList);

		gvUploadPic.setAdapter(gridImageAdapter);
		gvFace.setAdapter(gridFaceImageAdapter);

		//设置titlebar
		titleBar = (TitleBar) findViewById(R.id.reply_activity_titlebar);

		ImageView backImg = new ImageView(this);
		backImg.setImageResource(R.drawable.selector_ico_titlebar_back);
		backImg.setScaleType(ImageView.ScaleType.CENTER);
		LinearLayout publishLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_posting_publish, null);

		titleBar.initTitleBar(0xfffd5240, backImg, "回帖", null, Color.WHITE, publishLayout);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int widthPixels = displayMetrics.widthPixels;
		// Sets the bar's minimum width to the full screen width in pixels so it spans the display.
		titleBar.getTitleBar().setMinimumWidth(widthPixels);

		titleBar.setOnTitlebarClickListener(new TitleBar.OnTitlebarClickListener() {

			@Override
			public void onRightButtonClick() {
				strContent = etReplyContent.getText().toString();
				// The limit counts the String's characters and 1500 is allowed: 1500 characters
				// posts, 1501 shows the toast.
				if (strContent.length() <= 1500) {
					//开启新线程，并持续显示ProgressDialog
					mDialog.show();
					publish();
				} else if (strContent.length() > 1500) {
					Toast.makeText(ReplyActivity.this, "回复内容不能超过1500个字", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMidButtonClick() {

			}

			@Override
			public void onLeftButtonClick() {
				finish();
			}
		});

		etReplyContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on any focus change, gained or lost, so the smiley panel always closes.
				flface.setVisibility(View.GONE);
			}
		});
		
		gvFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				//在光标处插入表情代码
				etReplyContent.getText().insert(etReplyContent.getSelectionStart(), faceList.get(position).getCode());
				flface.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Message codes: -1 carries an AppException from a worker, 1 refreshes the smiley grid, 2
	 * opens login, 3 carries the raw reply response from startUpload.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				((AppException) msg.obj).makeToast(ReplyActivity.this);
				mDialog.dismiss();
				break;
			case 1:
				gridFaceImageAdapter.notifyDataSetChanged();	
				break;
			case 2:
				startActivity(new Intent(ReplyActivity.this,LoginActivity.class));
				break;
			case 3:
				mDialog.dismiss();
				// Any response containing "success" counts as a success, the exact text "error:no
				// login" opens login, and every other response is reported as a missing or
				// unapproved topic.
				if (msg.obj.toString().contains("success")) {
					Toast.makeText(ReplyActivity.this, "回帖成功！", Toast.LENGTH_SHORT).show();
					//清空输入内容
					etReplyContent.setText("");
					// Clears the saved draft so the next reply screen opens empty.
					SpUtils.saveReplyDraft(ReplyActivity.this, "");
					//清空所有上传图片
					pathList.clear();
					dataList.clear();
					// Deletes every file under the WelriRix/Upload folder on external storage.
					String filePath=Environment.getExternalStorageDirectory().getPath()
					+File.separator+"WelriRix/Upload/";
					 MopUtils.delAllFile(filePath);
					gridImageAdapter.notifyDataSetChanged();

					Intent intent=new Intent(ReplyActivity.this, AllCommentsActivity.class);
					intent.putExtra("topicId", topicId);
					intent.putExtra("from", "reply");
					startActivity(intent);
					// The result is set before finish so the calling screen receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}else if ("error:no login".equals(msg.obj.toString())){
					startActivity(new Intent(ReplyActivity.this, LoginActivity.class));
				}else {
					Toast.makeText(ReplyActivity.this, "该帖不存在或未通过审核！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/** 处理发表相关操作
	 * 
	 */

	private void publish() {
		// Both lists are cleared first, so a second tap after a failed post does not send the
		// earlier files twice.
		pathList.clear();
		uploadFileList.clear();
		getUploadFilesPath();
		final String url="http://"+Commons.DOMAIN+Commons.PAGE+"?mod=forum&do=reply";
		final HashMap<String,String> params=new HashMap<String,String>();
		params.put("tid", topicId);
		params.put("message",strContent);
		// The hash is the MD5 of topicId joined to the first element of the stored account array;
		// it is computed on the main thread before the worker starts.
		String hash= EncryptionUtil.getMD5(topicId+ SpUtils.getUserAccount(this)[0]);
		params.put("hash",hash);
		// The network call runs off the main thread, and its outcome returns only through handler
		// messages.
		new Thread(){
			@Override
			public void run() {
				super.run();
				startUpload(url, params);
			}
		}.start();
	}
	
	/** 开始上传
	 * @param url
	 * @param params
	 */
	private void startUpload(String url,HashMap<String,String> params) {
		try {
            //生成待上传的压缩图片
            for(int i=0;i<pathList.size();i++){
                String small="";
                try {
                    small= BitmapUtils.getThumbUploadPath(pathList.get(i),480);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!"".equals(small)){
                    File uploadFile = new File(small);
                    uploadFileList.add(uploadFile);
                }
            }

			 RequestObject ro=new RequestObject();
			 ro.setContext(this);
			 ro.setWithCookie(true);
			 ro.setSimpleParams(params);
			 ro.setUrl(url);
			 ro.setFileLists(uploadFileList);
			 // Cookies are sent with the request. An AppException from here goes to the handler as
			 // code -1, which dismisses the dialog and shows the error.
			 String result=NetUtil.post(ro);
			 Message msg=new Message();
			 msg.what=3;
			 msg.obj=result;
			 handler.sendMessage(msg);
		} catch (AppException e) {
			e.printStackTrace();
			Message msg=new Message();
			msg.what=-1;
			msg.obj=e;
			handler.sendMessage(msg);
		}
	}
	
	
	
	/**
	 * 
	 * 描述：获得图片路径
	 * 
	 */
	private void getUploadFilesPath() {
		for(int i=0;i<dataList.size();i++){
			String filePath = dataList.get(i).getPath();

			// 非本应用拍照目录的图片，从Uri解析真实路径
			if (!filePath.contains("Welririx")) {
				filePath = MopUtils.getPathFromUri(this, dataList.get(i));
			}
			pathList.add(filePath);
		}
	}

	/**
	 * 
	 * 描述：初始化数据
	 * 
	 */
	private void initData() {

		// The draft is restored synchronously, before the smiley fetch starts.
		String draft=SpUtils.getReplyDraft(this);
		etReplyContent.setText(draft);
		
		//获取表情代码
		new Thread(){
			@Override
			public void run() {
				super.run();
				RequestObject ro=new RequestObject();
				ro.setContext(ReplyActivity.this);
				ro.setUrl("http://"+Commons.DOMAIN+Commons.PAGE);
				Map<String,String>params=new HashMap<String,String>();
				params.put("mod", "forum");
				params.put("do", "smileylist");
				ro.setSimpleParams(params);
				try {
					// The list is parsed from the GET response for mod=forum, do=smileylist.
					final List<Face> tempFaceList=MopJsonParser.jsonStringToArrayList(NetUtil.get(ro), Face.class);
					if (null!=tempFaceList&&tempFaceList.size()>0) {
						// Changed on the main thread, where the smiley grid reads the list.
						handler.post(new Runnable() {
							@Override
							public void run() {
								faceList.addAll(tempFaceList);
								gridFaceImageAdapter.notifyDataSetChanged();
							}
						});
					}
				// Sent whether or not any smileys came back, so the grid refreshes once more after
				// the posted Runnable.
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
	 * 是否还能添加图片
	 * 
	 * @return
	 */
	private Boolean canAddPic() {
		// With 8 pictures this returns true and one more may be added; with 9 it returns false.
		if (dataList.size() >= 9) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reply_addpic:
			flface.setVisibility(View.GONE);
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setItems(new String[]{"拍照","从手机相册选择"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The limit is checked when a menu item is chosen, not when the dialog opens.
					if (canAddPic()) {
						if (which==0) {
							takePhoto();
						} else {
							// 调用系统相册
							Intent intent=new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, PICTURE_REQUEST);
						}
					} else {
						Toast.makeText(ReplyActivity.this, "最多只能添加9张图片！", Toast.LENGTH_LONG).show();
					}
				}
			}).create().show();
			builder.setCancelable(true);
			break;
		case R.id.iv_reply_addface:
			// The soft keyboard is hidden before the smiley panel is shown so the two do not
			// overlap.
			imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etReplyContent.getWindowToken(), 0);
			flface.setVisibility(View.VISIBLE);
			break;
		case R.id.et_reply_content:
			// Falls through to default, which only breaks.
			flface.setVisibility(View.GONE);
		default:
			break;
		}
	}

	/**
	 * 
	 * 描述：拍照
	 * 
	 */
	private void takePhoto() {

		// 判断是否有内存卡
		String savePath="";
		// savePath is set only when external storage is mounted; otherwise it stays empty and the
		// blank check below stops the capture.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				savePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Welririx/Camera/";
				File savedir=new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
		}

	    // 没有挂载SD卡，无法保存文件
	    if (StringUtils.isBlank(savePath)) {
	      Toast.makeText(this, "请插入存储卡", Toast.LENGTH_SHORT).show();
	      return;
	    }
	    
	    // The photo is named from the current time to the second, such as
	    // welririx_<yyyyMMddHHmmss>.jpg.
	    String timeStamp =new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	    String fileName="welririx_" + timeStamp +".jpg";// 照片命名
	    File out = new File(savePath, fileName);
	    // Stored in a field because the camera writes to EXTRA_OUTPUT and onActivityResult reads
	    // the file from photoUri, not from the returned Intent.
	    photoUri = Uri.fromFile(out); // 获取拍照照片的Uri
	    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	    startActivityForResult(intent, PHOTO_REQUEST);
	}

	/**
	 * Reads and changes the outer activity's dataList directly, so any change to the list must be
	 * followed by notifyDataSetChanged.
	 */
	class GridImageAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Shared field, reassigned on every getView call to the holder of the row being bound.
		 */
		ViewHolder viewHolder;
		private Bitmap picBitmap;
		protected ImageLoader imageLoader;
		private DisplayMetrics dm;
		private ContentResolver cr;
		private InputStream inputStream;

		public GridImageAdapter(Context context) {
			this.mContext = context;
			dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
		}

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

		class ViewHolder {
			ImageView ivUpload;
			ImageView ivCancle;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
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
			// Each bind sets a new listener that captures this row's position; removing an entry
			// moves later pictures down one place, and the refresh rebinds every row.
			viewHolder.ivCancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dataList.remove(position);
					gridImageAdapter.notifyDataSetChanged();
				}
			});
			String path;
			// The fallback value is only used in the log line below.
			if (dataList != null && position < dataList.size()) {
				path = dataList.get(position).getPath();
			} else {
				path = "camera_default";
			}
			Log.i("path", "path:"+path+"::position"+position);
			cr = this.mContext.getContentResolver();
			try {
				// Opening through the ContentResolver works for both the camera's file Uris and
				// the gallery's content Uris.
				inputStream = cr.openInputStream(dataList.get(position));
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one eighth of each side, so a 4000x3000 image becomes a 500x375
				// bitmap for the thumbnail.
				options.inSampleSize = 8;
				picBitmap = BitmapFactory.decodeStream(inputStream,null, options);
				viewHolder.ivUpload.setImageBitmap(picBitmap);
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			} finally{
				try {
					if(inputStream!=null){
						inputStream.close();	
					};
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * 处理返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==PICTURE_REQUEST) {
			if (resultCode==RESULT_OK) {
				try {
					// A null Intent, a failed path lookup or a size read that throws lands in the
					// catch, which shows the toast asking the user to pick from the gallery.
					Uri uri=data.getData();
					String filePath=MopUtils.getPathFromUri(this, uri);
					File file=new File(filePath);
					long fileSize=MopUtils.getFileSize(file);
					// The size from MopUtils.getFileSize is compared with 5*1024 = 5120 and with
					// 4. A picture is added only if it passes the upper bound, the lower bound
					// and, for gallery picks, the gif/jpg/png name check.
					if (fileSize>5*1024) {
						Toast.makeText(this, "图片大小不能超过5M", Toast.LENGTH_SHORT).show();
					}else if (fileSize<4) {
						Toast.makeText(this, "图片大小不能小于4K", Toast.LENGTH_SHORT).show();
					}else if (!MopUtils.isGJP(file.getName())) {
						Toast.makeText(this, "图片格式只能是gif,jpg,png", Toast.LENGTH_SHORT).show();
					}else {
						dataList.add(uri);
						gridImageAdapter.notifyDataSetChanged();	
					}
				} catch (Exception e) {
					Toast.makeText(this, "请使用图库选择图片", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		} else if(requestCode==PHOTO_REQUEST){
			if (resultCode==RESULT_OK) {
				try {
					// Camera pictures are checked only for size, not for format, and are read from
					// the photoUri saved by takePhoto.
					File file=new File(photoUri.getPath());
					long fileSize=MopUtils.getFileSize(file);
					if (fileSize>5*1024) {
						Toast.makeText(this, "图片大小不能超过5M", Toast.LENGTH_SHORT).show();
					}else if (fileSize<4) {
						Toast.makeText(this, "图片大小不能小于4K", Toast.LENGTH_SHORT).show();
					}else {
						dataList.add(photoUri);
						gridImageAdapter.notifyDataSetChanged();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}

    //返回键：有未发送的内容时提示是否保存草稿
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (true); other keys return the default handling's result.
        boolean result = true ;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Because the text is trimmed, whitespace-only content closes the screen without
            // asking.
            if(etReplyContent.getText().toString().trim().length()!=0){
                showDialog();
            }else{
                finish();
            }
        }else{
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    private void showDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("您有正在编辑的回帖，是否保存？").setPositiveButton("是",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // "Yes" saves the current text as the draft and "No" clears the draft; both then
                // close the screen.
                SpUtils.saveReplyDraft(ReplyActivity.this,etReplyContent.getText().toString());
                finish();
            }
        }).setNegativeButton("否",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SpUtils.saveReplyDraft(ReplyActivity.this,"");
                finish();
            }
        }).show();
    }
}
