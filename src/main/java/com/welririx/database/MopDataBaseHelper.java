/*
 * Opens the app's SQLite file under a fixed name and version 2, and creates four tables for
 * boards, cities, topic list rows and cached topics. Every create statement uses "if not exists".
 * So upgrading just re-runs creation: existing tables keep their old columns and rows, and only
 * missing tables are added.
 */
package com.welririx.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MopDataBaseHelper extends SQLiteOpenHelper {
	// 数据库名
	private static final String DATABASENAME = "welriRixDataBase.db";
	// 数据库版本
	public final static int VERSION = 2;
	public final static String BOARDLIST_TABLE_NAME = "boardListTable";
	public final static String TOPICLIST_TABLE_NAME = "topicListTable";
	public final static String TOPICLIST_CACHE_TABLE_NAME = "topicListCacheTable";
	public final static String CITY_TABLE_NAME = "citytable";
	public MopDataBaseHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASENAME, null, VERSION);
	}

	// 数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		String boardsql = "create table if not exists " + BOARDLIST_TABLE_NAME
				+ " (fid text,name text,isSubscribed " +
				"integer,domain text)";
		db.execSQL(boardsql);
		// These columns have no declared type, so SQLite keeps each value as it is given.
		String citySql = "create table if not exists " + CITY_TABLE_NAME + " (city,domain,initial,ishot)";
		db.execSQL(citySql);
		// The autoincrement _id gives each topic row a unique integer key. The other columns are
		// untyped.
		db.execSQL("create table if not exists " + TOPICLIST_TABLE_NAME + " (_id integer primary key autoincrement,"
				+ "boardId,id,title,userName,replyNum,readflag,collectflag,postTime,userid)");
		db.execSQL("create table if not exists " + TOPICLIST_CACHE_TABLE_NAME + " (boardId,id,images,imagesCount,"
				+ "lastReplyTime,postTime,replyNum,source,title,url,userName,hotFlag,brief)");
	}

	// 如果VERSION值被改变,系统发现现有数据库版本不同,即会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing tables are left unchanged, so a column added to a create statement only appears
		// in databases that did not yet have that table.
		onCreate(db);
	}

}
