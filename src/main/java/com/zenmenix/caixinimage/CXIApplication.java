package com.zenmenix.caixinimage;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;

/**
 * The application: sets up the image loader, answers the network state, keeps the app's
 * properties across launches and shows the first Weibo bind guide.
 */
public class CXIApplication extends Application {

	private static final String PROPERTY_FILE = "app_config";

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Whether a network is connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	private SharedPreferences properties() {
		return getSharedPreferences(PROPERTY_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key was never set.
	 */
	public String getProperty(String key) {
		return properties().getString(key, null);
	}

	public void setProperty(String key, String value) {
		properties().edit().putString(key, value).commit();
	}

	public void removeProperty(String... keys) {
		SharedPreferences.Editor editor = properties().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * The first Weibo bind guide: shown once; a tap on it closes it.
	 */
	public void openGuide(Context context, Platform platform) {
		SharedPreferencesUtil.getInstance(context).putIfFirstBind(false);
		int layout = R.layout.guide_sina;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout = R.layout.guide_sina_land;
		}
		View view = View.inflate(context, layout, null);
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyleMiddle);
		dialog.setContentView(view);
		RelativeLayout layout_sina = (RelativeLayout) view.findViewById(R.id.layout_sina);
		layout_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
