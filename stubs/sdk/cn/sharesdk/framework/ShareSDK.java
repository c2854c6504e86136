// Stand-in for ShareSDK (sign-in and sharing service): hands out Platforms on which nobody is
// signed in; see Platform.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	/** A new Platform each call; its account lives in SharedPreferences, so all of them agree. */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(context.getApplicationContext(), name);
	}
}
