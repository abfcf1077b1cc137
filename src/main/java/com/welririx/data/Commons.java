/*
 * Holds app-wide constants and shared process state: app identity, device build info, the server
 * domain and page path that later code joins into request URLs, query fragments, small groups of
 * named int codes, and activity request codes. The final values are fixed at class load. The
 * non-final fields start empty or zero and are shared by every reader in the process, so whatever
 * value is written last is the one every caller sees.
 */
package com.welririx.data;

import android.os.Build;

public class Commons {


	
	public static final String APPGUIDE ="";
	public static final boolean DEBUG = false;
	public static final boolean DEBUGLog = false;
	
	
	public static final String APPID = "10219";

	public static final String APPVER = "3.1.2";
	// api 版本
	public static final String APIVER = "0.1";

	/**
	 * Read from android.os.Build once, at class initialization, so these hold the running device's
	 * product name and release string.
	 */
	public static final String OS = Build.PRODUCT;
	public static final String VER = Build.VERSION.RELEASE;

	/**
	 * These are mutable process-wide statics; they stay "" or 0 until some code assigns them.
	 */
	public static String CHANNELID="";
	public static String phoneNum="";
	public static String appinfo="";
	public static String localVersion="";
	public static String phoneMac="";
	
	
	public static String shuaVersion="";
	


	
	public static String IMEI="";
	
	public static int phoneWidth=0;
	public static int phoneHeight=0;
	
	public static String DOMAIN = "local.example";
	public static String PAGE = "/app_wap.php";
	
	public static String DEMOCITY = "trial.example";
	
	


	/**
	 * BASE_URL holds only the scheme, and the host is appended from DOMAIN.
	 */
	public static final String BASE_URL = "http://";
	public static final String BOARDLIST = "/app_wap.php?mod=forum&do=forumlist";
	
	
	public static final String SHARE = "/mobile/html/article.html?";
	
	/**
	 * These fragments begin with "?" and have no path, so they must follow a path such as PAGE.
	 * BOARDLIST and CITYLIST already include the path.
	 */
	public static final String UPLOADPIC = "?mod=forum&do=uploadimg";
	
	public static final String POSTNEWACTIVITY = "?mod=activity&do=newactivity";
	
	public static final String CITYLIST = "/app_wap.php?mod=citylist";
	
	public static final String LOGIN = "?mod=user&do=login";
	
	public static final String REGISTER = "http://local.example/mobile/html/register-app.html";


	/**
	 * These non-static inner classes hold only compile-time int constants, used as named codes.
	 */
	public class ListType {
		public static final int TEXT = 0;
		public static final int IMAGE = 1;
		public static final int KEYWORDS = 2;
		public static final int REPLY = 3;

	}

	public class PictureFlag {
		public static final int PICTURE_NONE = 0;
		public static final int PICTURE_NOMAL = 1;
		public static final int PICTURE_BIG = 2;
	}

	public class CollectFlag {
		public static final int UNCOLLECT = -1;
		public static final int NORMAL = 0;
		public static final int COLLECT = 1;
	}

	public class ReadFlag {
		public static final int UNREAD = 0;
		public static final int READ = 1;
		public static final int COLLECT = 2;
		public static final int COLLECTANDREAD = 3;
	}

	/**
	 * item_type and item_end share the value -1, so a comparison against either one also matches
	 * the other.
	 */
	public class TopicListType {
		public static final int item_nonpic = 0;
		public static final int item_leftWithPic = 1;
		public static final int item_bottomWithPic = 3;
		public static final int item_type = -1;
		public static final int item_end = -1;
	}

	/**
	 * Load-state codes run from 60 to 66, each used once.
	 */
	public class GetData {
		public static final int FIRST = 60;
		public static final int REFRESH = 61;
		public static final int ERROR = 65;
		public static final int UNKNOWN = 64;
		public static final int GETMORE = 62;
		public static final int TIMEOUT = 63;
		public static final int NODATA = 66;
	}

	/**
	 * Request codes 7001 to 7015 are all distinct, so a result callback can tell which started
	 * activity answered. They are non-final and can be reassigned.
	 */
	public static int bookingRequestCode = 7001;
	public static int LOGIN_REQUESTCODE = 7002;
	public static int LOGINADDHEAD_REQUESTCODE = 7005;
	public static int REPLY_REQUESTCODE = 7003;
	public static int OPENAD_REQUESTCODE = 7004;
	public static int UCCOLLECT_REQUESTCODE = 7006;
	public static int COLLECT_REQUESTCODE = 7007;
	public static int cityRequestCode = 7008;
	public static int citySearchRequestCode = 7009;
	public static int POSTING_PICKSTARTTIME_REQUESTCODE = 7010;
	public static int POSTING_PICKENDTIME_REQUESTCODE = 7011;
	public static int POSTINGACTIVITY = 7012;
	public static int TOPICDETAIL = 7013;
	public static int REGISTERREQUEST = 7014;
	public static int ACTIVITYATTEND = 7015;
	
	

}
