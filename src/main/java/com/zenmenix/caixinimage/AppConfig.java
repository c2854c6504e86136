package com.zenmenix.caixinimage;

import android.os.Environment;

/**
 * Fixed settings of the app.
 */
public class AppConfig {

	/** Folder for camera photos on external storage, ending with "/". */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/zenmenix/camera/";
}
