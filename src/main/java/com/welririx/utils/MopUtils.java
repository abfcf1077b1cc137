/*
 * Static helpers with no state of their own. The only shared state they touch is the Commons
 * fields written by SetAppInfo and the preferences reached through SpUtils. Sizes come out in
 * whole KB, and saved pictures are found by the last path segment of their URL.
 */
package com.welririx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.welririx.data.Commons;

import java.io.File;

public class MopUtils {

	/**
	 * Fills the device facts in Commons: the app version and the screen size.
	 */
	public static void SetAppInfo(Context context) {
		// SetAppInfo must run before these Commons fields are read.
		Commons.localVersion = getVersionName(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Commons.phoneWidth = dm.widthPixels;
		Commons.phoneHeight = dm.heightPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, which gives 5
		// rather than 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package can't be found.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name, not null, when the package lookup fails.
			return "";
		}
	}

	/**
	 * Offers the new version at url; "忽略此版本" stores the stored config's version code as
	 * ignored, so that version is not offered again.
	 */
	public static void showUpdateMessage(final Context context, final String url) {
		new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the URL with whatever app handles VIEW for it, and throws
						// ActivityNotFoundException if none does.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("忽略此版本", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SpUtils.setNeglectVerUpdata(context,
								SpUtils.getAppConfig(context).getVersioncode());
					}
				}).show();
	}

	/**
	 * The size of a file in KB.
	 */
	public static long getFileSize(File file) {
		// Integer division, so anything under 1024 bytes reports 0.
		return file.length() / 1024;
	}

	/**
	 * The size in KB of all files under the folder.
	 */
	public static long getFolderSize(File folder) {
		// Sums bytes first and divides once, so many small files still add up instead of each
		// rounding to 0.
		return bytesIn(folder) / 1024;
	}

	private static long bytesIn(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for an unreadable folder, which then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += bytesIn(child);
			}
		}
		return size;
	}

	/**
	 * The file path of a picked picture: a file Uri's own path, or the path the media store
	 * keeps for a content Uri.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The result is null when the query can't run or finds no row, so callers must handle a
		// null path.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * True for a gif, jpg or png file name.
	 */
	public static boolean isGJP(String fileName) {
		// Lower-cased first, so "A.JPG" counts too; ".jpeg" does not.
		String name = fileName.toLowerCase();
		return name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".png");
	}

	/**
	 * Deletes the files in the folder.
	 */
	public static void delAllFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders and their contents are left alone; only direct files are deleted.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Whether the picture of url is already saved in WelriRix/favorite.
	 */
	public static boolean isSaved(String url) {
		return savedFile("/WelriRix/favorite/", url).exists();
	}

	/**
	 * Whether the picture of url is already kept in Mop/cache.
	 */
	public static boolean isSavedCache(String url) {
		return savedFile("/Mop/cache/", url).exists();
	}

	private static File savedFile(String dir, String url) {
		// Keyed by the text after the last '/'. Two URLs ending in the same name count as the same
		// picture, and a URL with no '/' uses its whole text.
		return new File(Environment.getExternalStorageDirectory() + dir,
				url.substring(url.lastIndexOf('/') + 1));
	}
}
