/*
 * Shrinks in two steps. A power-of-two subsample at decode keeps memory low, then an exact scale
 * brings the picture to maxSize. An earlier thumb of the same name is overwritten.
 */
package com.welririx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	/**
	 * Writes a copy of the picture whose longer side is at most maxSize pixels into
	 * WelriRix/Upload and returns its path, or "" when the picture can't be read.
	 */
	public static String getThumbUploadPath(String srcPath, int maxSize) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, allocating no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return "";
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample while the halved size still reaches maxSize. A longer side of 4000
		// with maxSize 800 gives 4, which decodes to 1000 pixels and never below maxSize.
		while (longer / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return "";
		}
		// 1000 pixels at maxSize 800 gives 0.8. A picture already small enough keeps scale 1 and
		// is not resized.
		float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "WelriRix/Upload/");
		dir.mkdirs();
		// Drops the last extension, so photo.png becomes thumb_photo.jpg.
		File thumb = new File(dir, "thumb_" + new File(srcPath).getName().replaceAll("\\.\\w+$", "") + ".jpg");
		FileOutputStream out = new FileOutputStream(thumb);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return thumb.getPath();
	}
}
