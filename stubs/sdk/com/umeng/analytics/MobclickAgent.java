// Stand-in for Umeng's MobclickAgent (analytics and online parameters): records nothing and has
// no online parameter, so every parameter reads "".
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
