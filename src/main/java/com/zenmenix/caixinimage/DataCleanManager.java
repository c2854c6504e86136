package com.zenmenix.caixinimage;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's cached files and its databases.
 */
public class DataCleanManager {

	/** Deletes the files of the app's cache folder (/data/data/<package>/cache). */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** Deletes the app's databases (/data/data/<package>/databases). */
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
