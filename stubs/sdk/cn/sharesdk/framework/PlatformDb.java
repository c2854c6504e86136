// Stand-in for ShareSDK's PlatformDb: the platform's account (token, user id), kept in the app's
// SharedPreferences file "sharesdk_<platform name>"; empty unless a test puts one in.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getToken() {
		return prefs.getString("token", "");
	}

	public String getUserId() {
		return prefs.getString("userId", "");
	}

	public void putToken(String token) {
		prefs.edit().putString("token", token).commit();
	}

	public void putUserId(String userId) {
		prefs.edit().putString("userId", userId).commit();
	}

	void removeAccount() {
		prefs.edit().clear().commit();
	}
}
