package com.zenmenix.caixinimage.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up installed apps: the ones that take a shared image, and whether WeChat is there.
 */
public class AppInfoBuilder {

	/** Installed apps whose activities take ACTION_SEND with image/*. */
	public static List<AppInfoWrapper> getShareAppList(Context context) {
		List<AppInfoWrapper> shareAppInfos = new ArrayList<AppInfoWrapper>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			AppInfoWrapper appInfo = new AppInfoWrapper();
			appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
			appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
			appInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
			appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
			shareAppInfos.add(appInfo);
		}
		return shareAppInfos;
	}

	/** Whether WeChat is installed. */
	public static boolean getWeixinState(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
