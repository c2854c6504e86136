/*
 * Reports whether the Wi-Fi network is connected, using the connectivity service's per-type
 * lookup.
 */
package com.zenmenix.caixinimage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class NetWorkUtils {

	/** Whether Wi-Fi is connected. */
	public static boolean isWIFIConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null result, meaning no Wi-Fi network info, counts as not connected.
		return wifi != null && wifi.isConnected();
	}
}
