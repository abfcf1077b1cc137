/*
 * Reads and writes the app's persisted settings in private SharedPreferences files split by
 * concern: user settings, the logged-in account, drafts, update state, guides, ads, push data,
 * city, font size and app config. Every setter opens its file, edits and calls commit(), which
 * writes synchronously. Each getter passes its own default, so a key never written reads as that
 * default. Some key names repeat across files, such as "name" in "userInfo" and "userSetting", but
 * hold separate values. Two helpers read manifest meta-data and check whether a package owns a
 * running task.
 */
package com.welririx.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welririx.model.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SpUtils{
	
	/**
	 * Defaults to false until setAutoLogin writes the key.
	 */
	public static boolean isAutoLogin(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        return sp.getBoolean("isAutoLogin", false);
    }
    public static boolean isRememPassword(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        return sp.getBoolean("isRememPassword", false);
    }
    /**
     * Unlike the other flags this one defaults to true, so the setting counts as on until it is
     * stored as false.
     */
    public static boolean isAutoCheckUpdate(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        return sp.getBoolean("isAutoCheckUpdate", true);
    }
    
    /**
     * Logged in means a non-empty userId in "userInfo"; the name and password are not checked.
     */
    public static boolean isLogin(Context context){
    	
    	return !"".equals(getUserAccount(context)[0]);
    }
    public static  void setAutoLogin(Context activity,boolean isAutoLogin)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("isAutoLogin", isAutoLogin);
        editor.commit();
    }
    public static  void setRememPassword(Context activity,boolean isRememPassword)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("isRememPassword", isRememPassword);
        editor.commit();
    }
    /**
     * Always returns a three-element array [userId, name, password], with "" for any key never
     * written; CookieUtil reads indexes 0 and 1.
     */
    public static String[] getUserAccount(Context activity)
    {
    	String[] info = new String[3];
        SharedPreferences sp=activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        info[0]=sp.getString("userId", "");
        info[1]=sp.getString("name", "");
        info[2]=sp.getString("password", "");
        return info;
    }
    
    /**
     * The argument order (name, password, userId) differs from the order of the array
     * getUserAccount returns.
     */
    public static void setUserAccount(Context activity,String name,String password,String userId)
    {
        SharedPreferences sp=activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("userId", userId);
        editor.putString("name", name);
        editor.putString("password", password);
        editor.commit();
    }
    /**
     * Reads "name" from "userSetting", not "userInfo", so it is independent of the name stored by
     * setUserAccount.
     */
    public static String getUserAccountName(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        return sp.getString("name", "");
    }
    
    public static void setUserAccountName(Context activity,String name)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("name", name);
        editor.commit();
    }
    
    /**
     * Writes into "userSetting", separate from the password in "userInfo".
     */
    public static void setUserAccountPwd(Context activity,String password)
    {
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("password", password);
        editor.commit();
    }
    
    /**
     * There is a single draft slot, and each save overwrites the previous title and body.
     */
    public static  void saveTopicDraft(Context activity,String title,String body)
    {
        SharedPreferences sp=activity.getSharedPreferences("topicdraft",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("title", title);
        editor.putString("body", body);
        editor.commit();
    }
   
    /**
     * Returns [title, body], with "" for either one when no draft is stored.
     */
    public static String[] getTopicDraft(Context activity){
    	String[] topic = new String[2];
        SharedPreferences sp=activity.getSharedPreferences("topicdraft" , Context.MODE_PRIVATE);
        topic[0] = sp.getString("title","");
        topic[1] = sp.getString("body","");
        return topic;
    }
    
    /**
     * Stores the count, then pic0 to pic(n-1). Saving a shorter list leaves the higher-index keys
     * behind, but getTopicPicDraft reads only picCount entries, so they are ignored. An empty list
     * writes a count of 0.
     */
    public static  void saveTopicPicDraft(Context activity,List<String> picList)
    {
        SharedPreferences sp=activity.getSharedPreferences("topicPicDraft",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt("picCount", picList.size());
        
        for(int i=0;i<picList.size();i++){
        	editor.putString("pic"+i, picList.get(i));
        }       
        editor.commit();
    }
   
    /**
     * With picCount 2 it reads pic0 and pic1; an absent entry comes back as "".
     */
    public static List<String> getTopicPicDraft(Context activity){
        SharedPreferences sp=activity.getSharedPreferences("topicPicDraft" , Context.MODE_PRIVATE);
        
        List<String> picList = new ArrayList<String>();
        int count = sp.getInt("picCount",0);
        
        for(int i=0 ; i<count;i++){
        	picList.add(sp.getString("pic"+i,""));
        }
        return picList;
    }
    
    /**
     * There is a single reply draft slot, and each save overwrites it.
     */
    public static  void saveReplyDraft(Context activity,String body)
    {
        SharedPreferences sp=activity.getSharedPreferences("replydraft",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("body", body);
        editor.commit();
    }
   
    public static String getReplyDraft(Context activity){
        SharedPreferences sp=activity.getSharedPreferences("replydraft" , Context.MODE_PRIVATE);
        return sp.getString("body","");
    }
    
    /**
     * 保存更新版本的信息
     * @param activity
     */
    public static  void saveVerUpdata(Context activity,String url,boolean update,String appVer)
    {
        // URL, flag and version name are stored together so that isHavaVerUpdata can return the
        // URL only while the flag is set.
        SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("verUrl", url);
        editor.putBoolean("verUpdate", update);
        editor.putString("verName", appVer);
        editor.commit();
    }
    
    public static String getUpdateVerName(Context activity){
    	SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
    	// Reads "0.0.0" when no version was ever saved.
    	return sp.getString("verName", "0.0.0");
    }
    
    public static  void saveVerUpdataMsg(Context activity,String msg)
    {
        SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("updateMsg", msg);
        editor.commit();
    }
    
    public static String getUpdateMsg(Context activity){
    	SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
    	return sp.getString("updateMsg", "");
    }
    /**
     * Returns the URL only when verUpdate is true. It returns null when the flag is false or was
     * never saved, and also when the flag is true but no URL is stored.
     */
    public static String isHavaVerUpdata(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
        boolean isUpdate = sp.getBoolean("verUpdate",false);
        if(isUpdate){
        	return sp.getString("verUrl",null);
        }else
        	return null;
    }
   
    public static String getAdLocation(Context activity,String tabId)
    {
        SharedPreferences sp=activity.getSharedPreferences("adinfo",Context.MODE_PRIVATE);
        // The tab id itself is the key; null when nothing is stored for it.
        return sp.getString(tabId,null);
    }
    
    /**
     * 对保存的版块信息是否更新的信息进行设置
     * @param activity
     * @param update
     */
     public static  void saveBoardUpdata(Context activity,boolean update)
    {
        // Shares the "update" file with the version data but uses its own key, so the two flags
        // change independently.
        SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("boardUpdate", update);
        editor.commit();
    }
     /**
      * 判断版块信息是否更新了的判断
      * @param activity
      * @return
      */
    public static boolean isHavaBoardUpdata(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
        return sp.getBoolean("boardUpdate", false);
    }
    
    public static  void setBoardVersion(Context activity,String boardVersion)
    {
        SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("boardVersion", boardVersion);   
        editor.commit();
    }
    
    public static String getBoardVersion(Context activity){
    	SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
    	// Reads "1.0.0" when no board version was saved.
    	return sp.getString("boardVersion", "1.0.0");
    }
    
    public static void setGuide(Context activity ,int picResourceId,boolean guide)
    {
        SharedPreferences sp=activity.getSharedPreferences("guide",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // The key is the resource id followed by a fixed suffix; getGuide builds the same key, so
        // both must change together.
        editor.putBoolean(String.valueOf(picResourceId)+"3.1.2", guide);   
        editor.commit();
    }
    
    public static boolean getGuide(Context activity,int picResourceId){
    	SharedPreferences sp=activity.getSharedPreferences("guide",Context.MODE_PRIVATE);
    	// Defaults to true, so a guide never marked reads as true.
    	return sp.getBoolean(String.valueOf(picResourceId)+"3.1.2", true);
    }
    
    /**
     * 保存被忽略的非强制更新版本
     * @param activity
     */
    public static  void setNeglectVerUpdata(Context activity,String verName)
    {
        SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("neglectVerUpdate", verName);
        editor.commit();
    }
    
    /**
     * True only when the stored version equals verName exactly. Because the default is "0.0.0",
     * asking about "0.0.0" returns true even if nothing was saved.
     */
    public static boolean getNeglectVerUpdata(Context activity,String verName){
    	SharedPreferences sp=activity.getSharedPreferences("update",Context.MODE_PRIVATE);
    	String ver = sp.getString("neglectVerUpdate", "0.0.0") ;
    	return ver.equals(verName);
    }    
    
    public static boolean isCreateShortCut(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("createshortcut",Context.MODE_PRIVATE);
        return sp.getBoolean("iscreate", false);
    }
    
    public static void setCreateShortCut(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("createshortcut",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Only ever writes true; nothing in this method clears the flag.
        editor.putBoolean("iscreate", true);
        editor.commit();
    }
    
    public static String getMarketName(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("marketinfo",Context.MODE_PRIVATE);
        // Returns the built-in label when no name is stored.
        return sp.getString("recommendName", "推荐专区");
    }
    
    public static int  getAppTheme(Context activity ,int defaulttheme)
    {
    	SharedPreferences sp = activity.getSharedPreferences("userSetting", Context.MODE_PRIVATE);
    	// The caller supplies the fallback theme used when none is stored.
    	return sp.getInt("apptheme", defaulttheme);
    }
    
    public static void setAppTheme(Context activity ,int appTheme){
        SharedPreferences sp=activity.getSharedPreferences("userSetting",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt("apptheme", appTheme);   
        editor.commit();
    }
    
    public static boolean getGuideDialog(Context activity){
    	SharedPreferences sp=activity.getSharedPreferences("guide",Context.MODE_PRIVATE);
    	// Same key scheme as the picture guides, with a fixed "dialog" prefix; defaults to true.
    	return sp.getBoolean("dialog"+"3.1.2", true);
    }
    
    public static void setGuideDialog(Context activity ,boolean guide){
        SharedPreferences sp=activity.getSharedPreferences("guide",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("dialog"+"3.1.2", guide);   
        editor.commit();
    }
    
    public static long getUpdateShuaTime(Context activity){
    	SharedPreferences sp=activity.getSharedPreferences("shuaUrl",Context.MODE_PRIVATE);
    	// Returns 0 when no time was ever stored.
    	return sp.getLong("time", 0);
    }
    
    public static void setUpdateShuaTime(Context activity ,long time){
        SharedPreferences sp=activity.getSharedPreferences("shuaUrl",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putLong("time", time);   
        editor.commit();
    }
    
    public static String getClickADTime(Context activity ,String ADUrl){
    	SharedPreferences sp=activity.getSharedPreferences("ADClick",Context.MODE_PRIVATE);
    	// Keyed by the ad URL itself; "" when that URL has no stored time.
    	return sp.getString(ADUrl, "");
    }
    
    public static void setClickADTime(Context activity ,String ADUrl,String time){
        SharedPreferences sp=activity.getSharedPreferences("ADClick",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(ADUrl, time);   
        editor.commit();
    }    
    
    public static String getUserHead(Context activity ,String username){
    	SharedPreferences sp=activity.getSharedPreferences("UserHead",Context.MODE_PRIVATE);
    	// Keyed by user name; "" when no head URL is stored for that user.
    	return sp.getString(username, "");
    }
    
    public static void setUserHead(Context activity ,String username,String headUrl){
        SharedPreferences sp=activity.getSharedPreferences("UserHead",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(username, headUrl);   
        editor.commit();
    }
    
    public static boolean getRefrenshBoard(Context activity){
    	SharedPreferences sp=activity.getSharedPreferences("board",Context.MODE_PRIVATE);
    	// A single flag under key "1" that defaults to true until set.
    	return sp.getBoolean("1", true);
    }
    
    public static void setRefrenshBoard(Context activity ,boolean refresh){
        SharedPreferences sp=activity.getSharedPreferences("board",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("1", refresh);
        editor.commit();
    }
    
    public static void setPushMsg(Context activity ,String boardId ,String subjectId){
        SharedPreferences sp=activity.getSharedPreferences("push",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Overwrites the previously stored pair.
        editor.putString("boardId", boardId);
        editor.putString("subjectId", subjectId);
        editor.commit();
    }
    
    // 清理PUSH 记录
    public static void clearPushMsg(Context activity ){
        SharedPreferences sp=activity.getSharedPreferences("push",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // clear() removes every key in the "push" file, not just the two written by setPushMsg.
        editor.clear();
        editor.commit();
    }
    
    // 服务是否已绑定
	public static boolean hasBind(Context context) {
		// Uses the default preferences file, not one of the named files. Only "ok" in any letter
		// case counts as bound; an absent or other value gives false.
		SharedPreferences sharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(context);
		String flag = sharedPreferences.getString("bind_flag", "");
		if ("ok".equalsIgnoreCase(flag)) {
		return true;
		}
		return false;
	}
	
	/* 获得AndroidManifest.xml 里面指定的meta-data配置信息
    *
    * @param context Context
    * @param metaKey String
    * @return String
    */
   public static String getMetaValue(Context context, String metaKey) {
       Bundle metaData = null;
       String apiKey = null;
       // Returns null for a null argument, an unknown package, a missing meta-data bundle or an
       // absent key.
       if (context == null || metaKey == null) {
           return null;
       }
       try {
           ApplicationInfo ai = context.getPackageManager()
                   .getApplicationInfo(context.getPackageName(),
                           PackageManager.GET_META_DATA);
           if (null != ai) {
               metaData = ai.metaData;
           }
           if (null != metaData) {
               apiKey = metaData.getString(metaKey);
           }
       } catch (PackageManager.NameNotFoundException e) {

       }
       return apiKey;
   }

   public static void setBind(Context context, boolean flag) {
		// Writes "ok" or "not"; hasBind compares against "ok", so only true here makes it report
		// bound.
		String flagStr = "not";
		if (flag) {
		flagStr = "ok";
		}
		SharedPreferences sharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("bind_flag", flagStr);
		editor.commit();
		}
	
	/**
	 * 通过判断程序的包名 检测改应用程序是否在运行 需要权限 <uses-permission
	 * android:name="android.permission.GET_TASKS" />
	 * @param context
	 * @param pkgName
	 * 在android 的任务列表中： 前台:topActivity 后台:baseActivity
	 * @return
	 */
	public static boolean isAPPRunning(Context context,String pkgName) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Looks at up to 100 running tasks and reports true only when both the top and base
	    // activity of one task belong to pkgName.
	    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
	    boolean isAppRunning = false;
	    for (ActivityManager.RunningTaskInfo info : list) {
	        if (info.topActivity.getPackageName().equals(pkgName) && info.baseActivity.getPackageName().equals(pkgName)) {
	            isAppRunning = true;
	            break;
	        }
	    }
	
	    return isAppRunning;
	}
	
	public static void setCity(Context activity ,String city)
    {
        SharedPreferences sp=activity.getSharedPreferences("city",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("cityName", city);
        editor.commit();
    }
    
    public static String getCity(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("city",Context.MODE_PRIVATE);
        // Returns the built-in city name when none is stored.
        return sp.getString("cityName", "南宁");
    }
    
    public static void setFontSize(Context activity ,int size)
    {
        SharedPreferences sp=activity.getSharedPreferences("fontSize",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putInt("size", size);
        editor.commit();
    }
    
    public static int getFontSize(Context activity)
    {
        SharedPreferences sp=activity.getSharedPreferences("fontSize",Context.MODE_PRIVATE);
        // Returns 0 when no size was stored.
        return sp.getInt("size", 0);
    }
    
    public static void setAppConfig(Context context,AppConfig config){
    	SharedPreferences sp=context.getSharedPreferences("AppConfig",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=sp.edit();
    	// Copies five string fields; config must not be null, since each getter is called on it.
    	editor.putString("versionname", config.getVersionname());
    	editor.putString("url", config.getUrl());
    	editor.putString("citylist_change", config.getCitylist_change());
    	editor.putString("log", config.getLog());
    	editor.putString("versioncode", config.getVersioncode());
   
    	editor.commit();
    }
    
    public static AppConfig getAppConfig(Context context){
    	SharedPreferences sp=context.getSharedPreferences("AppConfig",Context.MODE_PRIVATE);
    	// Fields never saved come back as "" rather than null.
    	AppConfig config = new AppConfig();
    	config.setVersionname(sp.getString("versionname", ""));
    	config.setUrl(sp.getString("url", ""));
    	config.setCitylist_change(sp.getString("citylist_change", ""));
    	config.setLog(sp.getString("log", ""));
    	config.setVersioncode(sp.getString("versioncode", ""));
    	return config;
    }
}
