package com.zenmenix.caixinimage.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen, storage and file helpers.
 */
public class Utils {

	/** Converts dip to px, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** Whether external storage is mounted. */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Creates the folder with its parents. */
	public static void makeRootDirectory(String filePath) {
		new File(filePath).mkdirs();
	}

	/**
	 * Writes the bitmap as a JPEG to dir + name. Returns false when it could not be written.
	 */
	public static boolean createImageFile(Bitmap bitmap, String dir, String name, int quality) {
		makeRootDirectory(dir);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
