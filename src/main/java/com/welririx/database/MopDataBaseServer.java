/*
 * Keeps one shared object that stores forum boards, cached topic lists, per-topic read and collect
 * flags, and cities in a local SQLite database, and maps query rows into the model classes. init
 * must run first: it creates the helper that every method asks for a connection, and it loads the
 * board version used by the version-filtered board queries. Reads go through the getBoardList,
 * getList and getListCount helpers, or through single-value queries, which log and swallow
 * exceptions and return whatever was gathered so far. Writes are synchronized on the instance. The
 * topic methods keep their connection in the shared db field, and the set methods write through
 * the connection that their getTopicListFlag lookup stored there.
 */
package com.welririx.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.welririx.data.Commons;
import com.welririx.model.City;
import com.welririx.model.ForumBoard;
import com.welririx.model.SubBoardItem;
import com.welririx.model.TopicListItem;
import com.welririx.utils.SpUtils;
import com.welririx.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class MopDataBaseServer {
    private static final String TAG = "MopDataBaseServer";
    /**
     * Set only by init; while it is null, most methods do nothing or return empty results, but
     * getMaxOrderid, getBoardListCount, getDomainByCityName and isCityExists dereference it
     * without a check.
     */
    private MopDataBaseHelper dbOpenHelper;
    /**
     * Shared connection, visible to the whole package, that the topic methods and getListCount
     * assign, close() closes, and insertBoardList's finally block closes and clears.
     */
    SQLiteDatabase db = null;
    /**
     * Created on the first Instance() call and reused afterwards.
     */
    private static MopDataBaseServer instance = null;
    /**
     * Read once in init and bound as the version argument of getBoardList() and
     * getPostBoardList(); a null here is bound as the text "null".
     */
    private String boardVersion;

    private MopDataBaseServer() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call; the
     * check and the assignment run without any lock.
     */
    public static MopDataBaseServer Instance() {
        if (null == instance) {
            instance = new MopDataBaseServer();
        }
        return instance;
    }

    /**
     * 初始化数据库
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Every method below takes its connection from this helper through getReadableDatabase,
        // including the methods that write.
        dbOpenHelper = new MopDataBaseHelper(context);
        // Later changes to the stored board version are not seen until init runs again.
        boardVersion = SpUtils.getBoardVersion(context);
    }


    /**
     * 关闭数据库链接
     */
    public void close() {
        // The shared field is closed before the helper; an exception from the first call, for
        // example when the field is null, is printed and the helper close is skipped.
        try {
            db.close();
            dbOpenHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 插入板块列表
     */
    public synchronized boolean insertBoardList(List<ForumBoard> list) {
        // A null or empty list returns false and never opens a connection.
        if (list == null || list.size() == 0) {
            return false;
        }
        try {
            if (null != dbOpenHelper) {
                // This local connection shadows the field, and its scope ends with the if block,
                // so the finally below refers to the field.
                SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
                // The transaction groups every row so they commit together in endTransaction once
                // setTransactionSuccessful has been called.
                db.beginTransaction();
                //遍历
                for (ForumBoard item : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("fid", item.getFid());
                    cv.put("name", item.getName());
                    cv.put("isSubscribed", item.getIsSubscribed());
                    cv.put("domain", item.getDomain());
                    // insert reports an error by returning -1 rather than throwing, so a rejected
                    // row neither stops the loop nor changes the true result.
                    db.insert("boardListTable", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                return true;
            }
            // A missing helper still reports true even though nothing was written.
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        } finally {
            // This is the shared field, not the connection used above, so any connection left in
            // it by the topic methods is closed and cleared here.
            if (db != null) {
                db.close();
                db = null;
            }
        }
    }

    /**
     * 获取版个列表
     *
     * @return 版个列表
     */
    public ArrayList<ForumBoard> getBoardList() {
        // The helper maps by column position, so id, name, other and shortName fill fid, name,
        // isSubscribed and domain, in that order.
        String sql = "select id, name, other, shortName, image, selectImage, channel, version from boardListTable where version = ?";
        return getBoardList(sql, new String[]{String.valueOf(boardVersion)});
    }

    public ArrayList<ForumBoard> getBookingBoardList(String domain, int isSubscribed) {
        // isSubscribed is joined into the SQL as a number while domain is bound: for isSubscribed
        // 1 the text ends "isSubscribed =1 and domain = ?".
        String sql = "select fid, name, isSubscribed, domain from boardListTable where isSubscribed =" + isSubscribed
                + " and domain = ?";
        // Logs the full SQL text at info level on every call.
        Log.i("sky", sql);
        // String.valueOf turns a null domain into the text "null", which matches only a stored
        // "null".
        return getBoardList(sql, new String[]{String.valueOf(domain)});
    }

    public ArrayList<ForumBoard> getPostBoardList() {
        // Three fixed board names are left out; as above, only the first four columns, boardid,
        // name, other and shortName, reach the ForumBoard fields.
        String sql = "select boardid, name, other, shortName, image, selectImage, channel, version,isbooking,orderid from boardListTable where version = ?"
                + " and name not in ('精彩荟萃','热门讨论','贴贴精华')";
        return getBoardList(sql, new String[]{String.valueOf(boardVersion)});
    }

    /**
     * 拼接语句，查询版个
     *
     * @param sql           查询语句
     * @param selectionArgs 查询参数
     */
    private ArrayList<ForumBoard> getBoardList(String sql, String[] selectionArgs) {
        // Never returns null: on error the rows read before the exception are returned, and a
        // missing helper gives an empty list.
        ArrayList<ForumBoard> list = new ArrayList<ForumBoard>();
        Cursor cursor = null;
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            try {
                if (null != db) {
                    cursor = db.rawQuery(sql, selectionArgs);
                    while (cursor.moveToNext()) {
                        ForumBoard item = new ForumBoard();
                        // Column 0 is read as an int and turned back into decimal text, so a
                        // stored "42" becomes fid "42".
                        item.setFid(String.valueOf(cursor.getInt(0)));
                        item.setName(cursor.getString(1));
                        item.setIsSubscribed(cursor.getInt(2));
                        item.setDomain(cursor.getString(3));
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db) {
                    // The connection is closed after every read, even though the helper handed it
                    // out for shared use.
                    db.close();
                }
            }
        }
        return list;
    }

    /**
     * 删除板块的缓存
     */
    public synchronized void deleteBoardByFid(String fid) {
        // fid is bound, so any text is matched literally; the delete runs without a transaction,
        // and a missing helper makes the call a no-op.
        String sql = "delete from boardListTable where fid = ?";
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.execSQL(sql, new Object[]{fid});
        }
    }

    /**
     * 删除板块的缓存
     *
     * @param isSubscribed 是否是订阅
     */
    public synchronized void deleteCacheBoard(int isSubscribed) {
        // The int is joined into the SQL; for 0 every row whose isSubscribed is 0 is deleted.
        String sql = "delete from boardListTable where isSubscribed = " + isSubscribed;
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.execSQL(sql);
        }
    }

    /**
     * Always returns true, whether or not the helper exists or a row matched; the where clause
     * joins the item id straight into the SQL.
     */
    public synchronized boolean updateSubBoardItemOrder(SubBoardItem subBoardItem,
                                                        float orderid) {
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            // The float goes in as text, so 1200f is stored as "1200.0".
            cv.put("orderid", orderid + "");
            // update returns the number of rows changed, which is only logged; 0 means no row had
            // that boardid.
            Log.i("+_+_+", db.update("boardListTable", cv,
                    "boardid=" + subBoardItem.id,
                    null) + "");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * Like updateSubBoardItemOrder, but it writes isbooking as text, for example 1 becomes "1",
     * and always returns true.
     */
    public synchronized boolean updateSubBoardItemBooking(SubBoardItem subBoardItem, int isbooking) {
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("isbooking", isbooking + "");
            Log.i("+_+_+", db.update("boardListTable", cv,
                    "boardid=" + subBoardItem.id,
                    null) + "");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * Writes each item's image into image and its nightimage into selectImage inside one
     * transaction; string concatenation stores a null field as the text "null". The list itself is
     * not checked for null.
     */
    public synchronized boolean updateSubBoardItemImage(
            ArrayList<SubBoardItem> subBoardItems) {
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.beginTransaction();
            for (int i = 0; i < subBoardItems.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("image", subBoardItems.get(i).image
                        + "");
                cv.put("selectImage",
                        subBoardItems.get(i).nightimage + "");
                Log.i("+_+_+", db.update("boardListTable",
                        cv, "boardid="
                                + subBoardItems.get(i).id,
                        null)
                        + "");
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * Gives booked items new order values above the current maximum and resets unbooked items to
     * "0", in one transaction.
     */
    public synchronized boolean updateSubBoardList(ArrayList<SubBoardItem> subBoardItems) {
        // The maximum is read before the null or empty check, so even an empty list queries the
        // table, and init must already have run.
        float maxorderid = getMaxOrderid();
        int i = 1;
        if (subBoardItems == null || subBoardItems.size() == 0) {
            return false;
        }
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.beginTransaction();
            for (SubBoardItem subBoardItem : subBoardItems) {
                ContentValues cv = new ContentValues();
                cv.put("isbooking", String.valueOf(subBoardItem.isBooking));
                if (subBoardItem.isBooking == 1) {
                    // i counts list positions, not only booked items: with a maximum of 500 and
                    // items [booked, unbooked, booked], the stored values are "600.0", "0" and
                    // "800.0".
                    cv.put("orderid", String.valueOf(maxorderid + (i * 100)));
                } else {
                    cv.put("orderid", "0");
                }
                Log.i("+_+_+", db.update("boardListTable",
                        cv, "boardid="
                                + subBoardItem.id,
                        null) + "");
                // The logged order value is computed for every item, including unbooked ones whose
                // stored value is "0".
                Log.i("+_+", "boardid=" + subBoardItem.id + "isbooing=" + subBoardItem.isBooking + "orderid=" + (maxorderid + (i * 100)));
                i++;
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * Same numbering as updateSubBoardList, but only rows carrying the fixed version literal in
     * the statement are changed, through one compiled statement.
     */
    public synchronized boolean updateFirstVersionSubBoardList(ArrayList<SubBoardItem> subBoardItems) {
        float maxorderid = getMaxOrderid();
        int i = 1;
        if (subBoardItems == null || subBoardItems.size() == 0) {
            return false;
        }
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.beginTransaction();
            String sql = "update boardListTable set isbooking=?,orderid=? where boardid=? and version='1.0.0'";
            // Compiling once and rebinding per item avoids parsing the SQL for every row;
            // clearBindings drops the values bound in the previous pass.
            SQLiteStatement stat = db.compileStatement(sql);
            for (SubBoardItem subBoardItem : subBoardItems) {
                stat.clearBindings();
                stat.bindString(1, String.valueOf(subBoardItem.isBooking));
                if (subBoardItem.isBooking == 1) {
                    stat.bindString(2, String.valueOf(maxorderid + (i * 100)));
                } else {
                    stat.bindString(2, "0");
                }
                // The id is bound as text, unlike the update methods above, which join it into the
                // SQL.
                stat.bindString(3, String.valueOf(subBoardItem.id));
                // execute ignores how many rows matched, so an unknown boardid passes silently.
                stat.execute();

                i++;
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * max() over an empty table gives NULL, which getFloat reads as 0, so the first booked item in
     * updateSubBoardList gets 100. The connection opened here is not closed.
     */
    public float getMaxOrderid() {
        float maxorderid = 0;
        String sql = "select max(orderid) from boardListTable";
        Cursor cursor = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try {
            if (null != db) {
                cursor = db.rawQuery(sql, null);
                // An aggregate query always yields exactly one row, so moveToFirst has a row to
                // land on.
                cursor.moveToFirst();
                maxorderid = cursor.getFloat(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return maxorderid;
    }

    /**
     * 删除板块的缓存
     *
     * @param channel 所属版块
     */
    public synchronized void deleteBoardListCache(int channel, String version) {
        // channel is joined into the SQL and version is bound; only rows matching both are
        // removed.
        String sql = "delete from boardListTable where channel = " + channel + " and version = ?";
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(version)});
        }
    }

    public synchronized void deleteBoardListCacheNotEqualVersion(String version) {
        // With one bound value, "not in (?)" acts as "!= ?": every row of another version is
        // deleted, while rows whose version is NULL stay, because NOT IN on NULL is not true in
        // SQL.
        String sql = "delete from boardListTable where version not in (?)";
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(version)});
        }
    }

    /**
     * Counts all rows regardless of version; it needs init to have run and returns 0 after a
     * logged error.
     */
    public int getBoardListCount() {
        int count = 0;
        String sql = "select count(*) from boardListTable";
        Cursor cursor = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try {
            if (null != db) {
                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 插入帖子列表缓存
     *
     * @param list 帖子列表
     */
    public synchronized void insertTopicListCache(ArrayList<TopicListItem> list, int hotFlag) {
        // Replaces the cache for one hotFlag value; an empty list leaves the old rows in place
        // because the delete also sits behind the size check, and a null list throws here.
        String sql = "delete from topicListCacheTable where hotFlag = " + hotFlag;
        if (list.size() != 0 && dbOpenHelper != null) {
            db = dbOpenHelper.getReadableDatabase();
            // The delete runs before the transaction begins, so it stays committed even if the
            // inserts later fail.
            db.execSQL(sql);
            db.beginTransaction();
            for (TopicListItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("boardId", item.boardId);
                cv.put("id", item.id);
                // Only the first image is cached, and an empty list is stored as "";
                // getTopicListCache reads that back as no images.
                cv.put("images", item.images.size() == 0 ? "" : item.images.get(0));
                cv.put("imagesCount", item.imagesCount);
                cv.put("lastReplyTime", item.lastreplyTime);
                cv.put("postTime", item.postTime);
                cv.put("replyNum", item.replyNum);
                cv.put("source", item.source);
                cv.put("title", item.title);
                cv.put("url", item.url);
                cv.put("userName", item.userName);
                // The flag on every row is what lets getTopicListCache and deleteTopicListCache
                // pick one cache from the others.
                cv.put("hotFlag", hotFlag);
                cv.put("brief", item.bodyBrief);
                db.insert("topicListCacheTable", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 获取帖子列表缓存
     *
     * @return ArrayList<TopicListItem>
     */
    public ArrayList<TopicListItem> getTopicListCache(int hotFlag) {
        // Columns are read by position in this order; lastreplyTime matches the lastReplyTime
        // column written above because SQLite column names ignore case.
        String sql = "select boardId,id,images,imagesCount,lastreplyTime,postTime,replyNum,source,title,url,userName,brief from topicListCacheTable where hotFlag = "
                + hotFlag;
        ArrayList<TopicListItem> list = new ArrayList<TopicListItem>();
        Cursor cursor = null;
        try {
            if (dbOpenHelper != null) {
                db = dbOpenHelper.getReadableDatabase();
                if (db != null) {
                    cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        TopicListItem item = new TopicListItem();
                        item.boardId = cursor.getString(0);
                        item.id = cursor.getString(1);
                        String imagesString = cursor.getString(2);
                        // A NULL images value throws here inside the try, so the exception is
                        // logged and the rows read so far are returned.
                        if (!imagesString.equals("")) {
                            item.images.add(imagesString);
                        }
                        item.imagesCount = cursor.getString(3);
                        item.lastreplyTime = cursor.getString(4);
                        item.postTime = cursor.getString(5);
                        item.replyNum = cursor.getString(6);
                        item.source = cursor.getString(7);
                        item.title = cursor.getString(8);
                        item.url = cursor.getString(9);
                        item.userName = cursor.getString(10);
                        item.bodyBrief = cursor.getString(11);
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除帖子的缓存
     *
     * @param hotFlag 是否为热帖
     */
    public synchronized void deleteTopicListCache(int hotFlag) {
        // Clears one cache on the shared connection without touching the other hotFlag values.
        String sql = "delete from topicListCacheTable where hotFlag = " + hotFlag;
        if (dbOpenHelper != null) {
            db = dbOpenHelper.getReadableDatabase();
            db.execSQL(sql);
        }
    }

    /**
     * 获取全部已阅列表
     *
     * @return 已阅列表
     */
    public ArrayList<TopicListItem> getReadTopicList() {
        // Newest first by _id, with no paging; every row uses the getList mapping.
        String sql = "select boardId,id,replyNum,title,userName,readflag,collectflag,postTime from topicListTable where readflag = '1' order by _id desc";
        return getList(sql, null);
    }

    /**
     * 获取分页已阅列表
     *
     * @param page  当前页码
     * @param count 每页显示数
     * @return 已阅列表
     */
    public ArrayList<TopicListItem> getReadTopicList(int page, int count) {
        // The offset is (page - 1) * count: page 3 with count 20 gives "limit 20 offset 40", and
        // page 1 gives offset 0.
        String sql = "select boardId,id,replyNum,title,userName,readflag,collectflag,postTime from topicListTable where readflag = '1' order by _id desc"
                + " limit " + count
                + " offset " + ((page - 1) * count);
        return getList(sql, null);
    }

    /**
     * 获取已阅列表的总页码数
     *
     * @param count 每页显示数
     * @return 总页码数
     */
    public int getReadTopicListCount(int count) {
        String sql = "select count(*) from topicListTable where readflag = '1'";
        int total = getListCount(sql, null);
        // Rounds up so a partial page still counts: 45 rows at 20 per page give 3. A count of 0
        // divides to Infinity, which casts to Integer.MAX_VALUE, or to NaN when total is also 0,
        // which casts to 0.
        return ((int) Math.ceil(((double) total / (double) count)));
    }

    /**
     * 获取全部收藏列表
     *
     * @return 收藏列表
     */
    public ArrayList<TopicListItem> getCollectTopicList() {
        // Only rows saved under userid '0' are returned, unlike the uid overloads that also
        // include that user's rows.
        String sql = "select boardId,id,replyNum,title,userName,readflag,collectflag,postTime from topicListTable where collectflag = '1' and userid ='0' order by _id desc";
        return getList(sql, null);
    }

    public ArrayList<TopicListItem> getUserCollectTopicList(String uid) {
        // The IN list matches the shared '0' rows plus the given user's rows; a null uid is bound
        // as "null".
        String sql = "select boardId,id,replyNum,title,userName,readflag,collectflag,postTime from topicListTable where collectflag = '1' and userid in('0' , ? ) order by _id desc";
        return getList(sql, new String[]{String.valueOf(uid)});
    }

    /**
     * 获取分页收藏列表
     *
     * @param page  当前页码
     * @param count 每页显示数
     * @return 收藏列表
     */
    public ArrayList<TopicListItem> getCollectTopicList(int page, int count, String uid) {
        // Same filter as getUserCollectTopicList, paged with the same offset rule as
        // getReadTopicList.
        String sql = "select boardId,id,replyNum,title,userName,readflag,collectflag,postTime from topicListTable where collectflag = '1' and userid in('0' , ? ) order by _id desc"
                + " limit " + count
                + " offset " + ((page - 1) * count);
        return getList(sql, new String[]{String.valueOf(uid)});
    }

    /**
     * 获取收藏列表的总页码数
     *
     * @param count 每页显示数
     * @return 总页码数
     */
    public int getCollectTopicListCount(int count, String uid) {
        // Same ceiling rule as getReadTopicListCount, over the rows this user can see.
        String sql = "select count(*) from topicListTable where collectflag = '1' and userid in('0' , ? )";
        int total = getListCount(sql, new String[]{String.valueOf(uid)});
        return ((int) Math.ceil(((double) total / (double) count)));
    }

    /**
     * 获取列表
     *
     * @param sql           查询语句
     * @param selectionArgs 查询参数
     * @return 列表
     */
    private ArrayList<TopicListItem> getList(String sql, String[] selectionArgs) {
        // Row order is the caller's SQL order; a missing helper gives an empty list, and an
        // exception returns the rows mapped before it.
        ArrayList<TopicListItem> list = new ArrayList<TopicListItem>();
        Cursor cursor = null;
        try {
            if (dbOpenHelper != null) {
                db = dbOpenHelper.getReadableDatabase();
                if (db != null) {
                    cursor = db.rawQuery(sql, selectionArgs);
                    while (cursor.moveToNext()) {
                        TopicListItem item = new TopicListItem();
                        item.boardId = cursor.getString(0);
                        item.id = cursor.getString(1);
                        item.replyNum = cursor.getString(2);
                        item.title = cursor.getString(3);
                        item.userName = cursor.getString(4);
                        // The two text flags fold into one code: readflag "1" with collectflag "0"
                        // gives 1. A pair outside "0" and "1" falls through to 0, and a NULL flag
                        // throws and ends the loop.
                        String readflag = cursor.getString(5);
                        String collectflag = cursor.getString(6);
                        item.postTime = cursor.getString(7);
                        // 3已阅 + 收藏，1已阅，2收藏，0未阅
                        if (readflag.equals("1") && collectflag.equals("1")) {
                            item.readflag = 3;
                        } else if (readflag.equals("1") && collectflag.equals("0")) {
                            item.readflag = 1;
                        } else if (readflag.equals("0") && collectflag.equals("1")) {
                            item.readflag = 2;
                        } else {
                            item.readflag = 0;
                        }
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取帖子状态标识
     *
     * @param boardId String 板块ID
     * @param id      String 帖子ID
     * @param uid     用户ID
     * @return String[] 已阅标识和收藏标识，无记录时返回null
     */
    public String[] getTopicListFlag(String boardId, String id, String uid) {
        String sql = "select readflag, collectflag from topicListTable where boardId = ?"
                + " and id = ?"
                + " and userid = ?";

        // If the helper or connection is absent, an array of two nulls is returned, not null;
        // callers only test for null. The connection opened here is the one that the set
        // methods below then write through.
        String[] s = new String[2];
        Cursor cursor = null;
        try {
            if (dbOpenHelper != null) {
                db = dbOpenHelper.getReadableDatabase();
                if (db != null) {
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(boardId), String.valueOf(id), String.valueOf(uid)});
                    // Only the first matching row is used; when no row matches the method returns
                    // null, and the finally block still closes the cursor.
                    if (cursor.moveToNext()) {
                        s[0] = cursor.getString(0);
                        s[1] = cursor.getString(1);
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return s;
    }

    /**
     * 获取帖子状态标识
     *
     * @param boardId String 板块ID
     * @param id      String 帖子ID
     * @return String[] 已阅标识和收藏标识，无记录时返回null
     */
    public String[] getTopicListFlag(String boardId, String id) {
        // Matches rows of every userid, so when several users share a topic the flags come from
        // whichever row SQLite returns first.
        String sql = "select readflag, collectflag from topicListTable where boardId = ?"
                + " and id = ?";
        String[] s = new String[2];
        // As in the three-argument form, a missing helper or connection yields two nulls rather
        // than null.
        Cursor cursor = null;
        try {
            if (dbOpenHelper != null) {
                db = dbOpenHelper.getReadableDatabase();
                if (db != null) {
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(boardId), String.valueOf(id)});
                    if (cursor.moveToNext()) {
                        s[0] = cursor.getString(0);
                        s[1] = cursor.getString(1);
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return s;
    }

    /**
     * 设置帖子已阅标识
     *
     * @param item TopicListItem 帖子对象
     */
    public synchronized void setReadFlag(TopicListItem item) {
        // The lookup ignores userid, so any existing row for this topic, from any user, sends the
        // call to the update branch.
        if (getTopicListFlag(item.boardId, item.id) != null) {
            ContentValues cv = new ContentValues();
            cv.put("readflag", "1");
            String where = " boardId = ? and id = ?";
            String[] whereValue = {item.boardId, item.id};
            if (dbOpenHelper != null) {
                // The update uses the connection that getTopicListFlag stored in the field and
                // marks every row of this topic as read, whatever its userid.
                db.update("topicListTable", cv, where, whereValue);
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("boardId", item.boardId);
            cv.put("id", item.id);
            cv.put("title", item.title);
            cv.put("userName", item.userName);
            cv.put("replyNum", item.replyNum);
            cv.put("readflag", "1");
            cv.put("collectflag", "0");
            cv.put("postTime", item.postTime);
            if (dbOpenHelper != null) {
                // The inserted row carries no userid, so its value comes from the table
                // definition.
                db.insert("topicListTable", null, cv);
            }
        }
    }

    /**
     * 设置帖子收藏标识
     *
     * @param item TopicListItem 帖子对象
     */
    public synchronized void setCollectFlag(TopicListItem item) {
        // The lookup is for userid "0", yet the update matches every row of the topic and moves
        // all of them to userid "0".
        if (getTopicListFlag(item.boardId, item.id, "0") != null) {
            ContentValues cv = new ContentValues();
            // The item's flag is stored as text, so the string written is whatever the field's
            // value prints as.
            cv.put("collectflag", item.collectflag + "");
            cv.put("userid", "0");
            String where = " boardId = ? and id = ?";
            String[] whereValue = {item.boardId, item.id};
            if (dbOpenHelper != null) {
                db.update("topicListTable", cv, where, whereValue);
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("boardId", item.boardId);
            cv.put("id", item.id);
            cv.put("title", item.title);
            cv.put("userName", item.userName);
            cv.put("replyNum", item.replyNum);
            // A new row starts unread and, unlike setReadFlag, is stored without postTime.
            cv.put("readflag", "0");
            cv.put("collectflag", item.collectflag + "");
            cv.put("userid", "0");
            if (dbOpenHelper != null) {
                db.insert("topicListTable", null, cv);
            }
        }
    }

    /**
     * 设置帖子收藏标识
     *
     * @param item TopicListItem 帖子对象
     * @param uid  String 变更收藏状态的用户ID
     */

    public synchronized void setCollectFlag(TopicListItem item, String uid) {
        // Unlike the single-argument form, both the lookup and the update are limited to this uid,
        // so other users' rows for the topic stay unchanged.
        if (getTopicListFlag(item.boardId, item.id, uid) != null) {
            ContentValues cv = new ContentValues();
            cv.put("collectflag", item.collectflag + "");
            // Concatenation stores a null uid as the text "null".
            cv.put("userid", uid + "");
            String where = " boardId = ? and id = ? and userid = ?";
            String[] whereValue = {item.boardId, item.id, uid};
            if (dbOpenHelper != null) {
                db.update("topicListTable", cv, where, whereValue);
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("boardId", item.boardId);
            cv.put("id", item.id);
            cv.put("title", item.title);
            cv.put("userName", item.userName);
            cv.put("replyNum", item.replyNum);
            cv.put("readflag", "0");
            cv.put("collectflag", item.collectflag + "");
            cv.put("userid", uid + "");
            if (dbOpenHelper != null) {
                db.insert("topicListTable", null, cv);
            }
        }
    }

    /**
     * 设置帖子收藏标识
     *
     * @param item TopicListItem 帖子对象
     * @param uid  String 变更收藏状态的用户ID
     */
    public synchronized void setCollect(TopicListItem item, String uid) {
        // Same as the two-argument setCollectFlag, but always writes collectflag "1" and ignores
        // the item's own flag.
        if (getTopicListFlag(item.boardId, item.id, uid) != null) {
            ContentValues cv = new ContentValues();
            cv.put("collectflag", "1");
            cv.put("userid", uid + "");
            String where = " boardId = ? and id = ? and userid = ?";
            String[] whereValue = {item.boardId, item.id, uid};
            if (dbOpenHelper != null) {
                db.update("topicListTable", cv, where, whereValue);
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("boardId", item.boardId);
            cv.put("id", item.id);
            cv.put("title", item.title);
            cv.put("userName", item.userName);
            cv.put("replyNum", item.replyNum);
            cv.put("readflag", "0");
            cv.put("collectflag", "1");
            cv.put("userid", uid + "");
            if (dbOpenHelper != null) {
                db.insert("topicListTable", null, cv);
            }
        }
    }

    /**
     * 获取已阅列表和收藏列表的总数
     *
     * @param sql           查询语句
     * @param selectionArgs 查询参数
     * @return 总数
     */
    private int getListCount(String sql, String[] selectionArgs) {
        // Returns 0 when the helper is missing or the query fails, which the page-count methods
        // then turn into 0 pages.
        int count = 0;
        Cursor cursor = null;
        // Stores the connection in the shared field, replacing whatever the topic methods had put
        // there.
        db = dbOpenHelper == null ? null : dbOpenHelper.getReadableDatabase();
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, selectionArgs);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * 插入城市列表
     */
    public synchronized boolean insertCityList(List<City> list) {
        // Reports true once the loop has finished, and also when the helper is missing; only a
        // null or empty list gives false.
        boolean result;
        if (list == null || list.size() == 0) {
            return false;
        }

        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.beginTransaction();
            //遍历
            for (City item : list) {
                ContentValues cv = new ContentValues();
                cv.put("city", item.getName());
                cv.put("domain", item.getDomain());
                cv.put("initial", item.getInitial());
                cv.put("ishot", item.getIsHot());
                db.insert("citytable", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // Closes the connection right after the commit; an exception before this point leaves
            // both the transaction and the connection open.
            db.close();
        }
        result = true;
        return result;
    }

    /**
     * 删除所有城市
     */
    public synchronized void deleteAllCities() {
        // Empties the whole table with no transaction; a missing helper makes the call a no-op.
        String sql = "delete from citytable";
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            db.execSQL(sql);
        }
    }

    /**
     * 拼接语句，查询城市列表
     *
     * @param sql 查询语句
     */
    public ArrayList<City> getCityList(String sql) {
        // The caller supplies the whole query, whose first four columns must be the name, domain,
        // initial and hot flag in that order; the SQL runs as given, with no bound arguments.
        ArrayList<City> list = new ArrayList<City>();
        Cursor cursor = null;
        if (null != dbOpenHelper) {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            try {
                if (null != db) {
                    cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        City item = new City();
                        item.setName(cursor.getString(0));
                        item.setDomain(cursor.getString(1));
                        item.setInitial(cursor.getString(2));
                        item.setIsHot(cursor.getString(3));
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db) {
                    db.close();
                }
            }
        }
        return list;
    }

    public String getDomainByCityName(String cityName) {
        // Commons.DOMAIN is returned unless a row is found: with no match, getString on the empty
        // cursor throws, is logged, and the default stands. A row whose domain is NULL returns
        // null.
        String domain = Commons.DOMAIN;
        String sql = "select domain from citytable where city=?";
        Cursor cursor = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try {
            if (null != db) {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(cityName)});
                cursor.moveToFirst();
                domain = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return domain;
    }

    /**
     * Runs the same lookup as getDomainByCityName; with no matching row the getString call throws,
     * is logged, and the initial value is what gets tested.
     */
    public boolean isCityExists(String cityName) {
        String domain = "";
        String sql = "select domain from citytable where city=?";
        Cursor cursor = null;
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try {
            if (null != db) {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(cityName)});
                cursor.moveToFirst();
                domain = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        // The result is the negation of StringUtils.isBlank on the domain found, so a city stored
        // with a domain the utility treats as blank counts as absent.
        return !StringUtils.isBlank(domain);
    }

}
