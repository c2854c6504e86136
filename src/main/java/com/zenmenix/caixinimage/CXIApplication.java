package com.zenmenix.caixinimage;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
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
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 检测网络是否可用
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
	 * 首次绑定新浪微博的引导: shown once. Closing it with the share box checked posts one line
	 * through the given platform.
	 */
	public void openGuide(Context context, final Platform platform) {
		SharedPreferencesUtil.getInstance(context).putIfFirstBind(false);
		int layout = R.layout.guide_sina;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout = R.layout.guide_sina_land;
		}
		View view = View.inflate(context, layout, null);
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyleMiddle);
		dialog.setContentView(view);
		final CheckBox share = (CheckBox) view.findViewById(R.id.share_check_box);
		RelativeLayout layout_sina = (RelativeLayout) view.findViewById(R.id.layout_sina);
		layout_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (share.isChecked() && platform != null) {
					Platform.ShareParams sp = new SinaWeibo.ShareParams();
					sp.text = "我正在使用示例应用看图片新闻，点击http://download.example/upload/sample.apk 下载";
					platform.share(sp);
				}
			}
		});
		dialog.show();
	}
}
