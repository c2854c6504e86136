package com.zenmenix.caixinimage;

import android.os.Environment;

/**
 * Fixed settings of the app.
 */
public class AppConfig {

	/** 拍照图片保存目录 (on external storage, ends with "/") */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/zenmenix/camera/";
}
