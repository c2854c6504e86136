package com.zenmenix.caixinimage;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's cached files and its databases.
 */
public class DataCleanManager {

	/** 清除本应用内部缓存 (/data/data/<package>/cache) */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除本应用所有数据库 (/data/data/<package>/databases) */
	public static void cleanDatabases(Context context) {
		deleteFilesByDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
	}

	/** Deletes the files directly in the folder; sub-folders are left. */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isFile()) {
					item.delete();
				}
			}
		}
	}
}
