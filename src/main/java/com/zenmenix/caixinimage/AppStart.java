/*
 * Shows a splash screen that fades in over five seconds, then loads data and opens
 * ImagePagerActivity. When the fade ends, refreshData picks a URL from the stored initdata
 * property and runs ContentTask. ContentTask either unpacks the init archive or inserts new data,
 * and also reports any stored user and the authorised Weibo user. Its onPostExecute saves the
 * returned count as initdata and calls redirectTo. The static processHandler lets other code show
 * progress as three squares while this activity is alive.
 */
package com.zenmenix.caixinimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.api.MujizheRequest;
import com.zenmenix.caixinimage.api.StringUtils;
import com.zenmenix.caixinimage.storage.DbInterface;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.zenmenix.caixinimage.ui.ImagePagerActivity;
import com.zenmenix.caixinimage.utils.NetWorkUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpException;

public class AppStart extends Activity {

	CXIApplication appContext;

	SharedPreferences mPreferences;

	/**
	 * Read from the shownotice preference; it is set to 1 only when it is not already 1 and the
	 * device is not on WiFi, and nothing here resets it.
	 */
	private int shownotice = 0;
	/**
	 * Written by refreshData before ContentTask runs, and read by doInBackground on the
	 * incremental path, so it must be set before execute is called.
	 */
	private int initdata = 0;

	private TextView loadingText;

	/**
	 * Assigned in onCreate and cleared in onDestroy, so any sender has a null handler outside that
	 * window.
	 */
	public static Handler processHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.start, null);

		setContentView(view);

		ShareSDK.initSDK(this);
		
		this.mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.loadingText = (TextView) findViewById(R.id.text_process);
		this.shownotice = this.mPreferences.getInt("shownotice", 0);
		
		if (this.shownotice != 1) {
			if (!NetWorkUtils.isWIFIConnect(this)) {
				SharedPreferences.Editor editor = this.mPreferences.edit();
				editor.putInt("shownotice", 1);
				editor.commit();
			}
		}

		// Fades from 30% to full opacity over 5000 ms, and data loading starts only when the fade
		// ends, so the splash stays up at least five seconds.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(5000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				refreshData();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		processHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Builds the text from msg.what: 2 gives "■ ■ □", 5 is capped to "■ ■ ■", and 0 or
				// less gives "□ □ □"; trim drops the leading space.
				String s = "";
				int c = 3;
				int i = 0;
				// filled squares for the progress step, capped at c, the rest empty
				for (i = 0; i < msg.what && i < c; i++) {
					s = s + " ■";
				}
				int filled = i;
				for (i = 0; i < (c - filled); i++) {
					s = s + " □";
				}
				s = s.trim();
				loadingText.setText(s);
			}
		};

		// A missing network only shows a toast; loading still runs after the fade.
		appContext = (CXIApplication) getApplication();
		if (!appContext.isNetworkConnected())
			Toast.makeText(this, "本应用需要网络支持，请检查网络状态", Toast.LENGTH_LONG).show();

		// ----兼容旧版本cookie----
		String cookie = appContext.getProperty("cookie");
		// If cookie is empty and both parts exist, for example name sid and value abc, it stores
		// "sid=abc" as cookie and removes the five separate cookie keys.
		if (StringUtils.isEmpty(cookie)) {
			String cookie_name = appContext.getProperty("cookie_name");
			String cookie_value = appContext.getProperty("cookie_value");
			if (!StringUtils.isEmpty(cookie_name)
					&& !StringUtils.isEmpty(cookie_value)) {
				cookie = cookie_name + "=" + cookie_value;
				appContext.setProperty("cookie", cookie);
				appContext.removeProperty("cookie_domain", "cookie_name",
						"cookie_value", "cookie_version", "cookie_path");
			}
		}
	}

	private void refreshData() {

		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);

		// A stored version code below 5 resets initdata to "0" and guided to 0, which forces the
		// full archive request below. doInBackground checks the same code before it writes 5, so
		// both checks agree during this run.
		if (sp.getVersionCode() < 5) {
			appContext.setProperty("initdata", "0");

			SharedPreferences.Editor editor = this.mPreferences.edit();
			editor.putInt("guided", 0);
			editor.commit();
		}

		try {
			// A missing or non-numeric property makes parseInt throw NumberFormatException, which
			// falls back to 0.
			this.initdata = Integer
					.parseInt(appContext.getProperty("initdata"));
		} catch (NumberFormatException nfe) {
			this.initdata = 0;
		}

		ContentTask contentTask = new ContentTask(this);
		String url = "";
		// The init archive is requested only when initdata is 0, e.g. DataInitUrl +
		// "?v=2.0&channel=zenmenix". Otherwise url stays "", which fails the startsWith check in
		// doInBackground and takes the incremental insertNewData path.
		if (this.initdata == 0) {
			url = Constants.DataInitUrl + "?v=" + Constants.DataVersion
					+ "&channel=" + Constants.DataChannel;
		}
		contentTask.execute(url);
	}

	private void redirectTo() {
		// Passes the version_force_update online config value on to ImagePagerActivity as the
		// umengFlag extra.
		String umengFlag = MobclickAgent.getConfigParams(this,
				"version_force_update");
		Uri uri = this.getIntent().getData();
		// With a data URI, only schemes starting with com.zenmenix.eyewitness redirect and finish.
		// Any other scheme leaves this activity open.
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme.startsWith("com.zenmenix.eyewitness")) {
				Intent intent = new Intent(this, ImagePagerActivity.class);
				// Reorder-to-front brings an existing ImagePagerActivity instance forward instead
				// of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("umengFlag", umengFlag);
				this.startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("umengFlag", umengFlag);
			this.startActivity(intent);
			finish();
		}
	}

	/**
	 * Takes a single URL and returns the init count that onPostExecute stores as initdata.
	 */
	private class ContentTask extends AsyncTask<String, Integer, Integer> {
		private Context mContext;

		public ContentTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		protected Integer doInBackground(String... url) {
			int iInitNum = 0;
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mContext);
			int versioncode = sp.getVersionCode();
			// Clears the cache and databases, then records version 5 so the cleanup runs only
			// once.
			if (versioncode < 5) {
				DataCleanManager.cleanInternalCache(mContext);
				DataCleanManager.cleanDatabases(mContext);
				sp.setVersionCode(5);
			}

			try {
				DbInterface DbInit = new DbInterface(mContext);
				
				if (url[0].startsWith(Constants.DataInitUrl)) {
					iInitNum = DbInit.initData(url[0]);
				} else {
					DbInit.insertNewData();
					// insertNewData's result is not used; the current initdata is returned so the
					// stored count stays the same.
					iInitNum = initdata;
				}

				final MujizheRequest mujizheRequest = new MujizheRequest();

				// A non-empty stored UID is reported with type "1" and the URL-encoded username.
				if (!(sp.getUID() == null) && !sp.getUID().equals("")) {
					mujizheRequest.saveUserInfoRequest(sp.getUID(), "1",
							changeToUrl(sp.getUsername()), "");
				}

				Platform weibo = ShareSDK.getPlatform(AppStart.this,
						SinaWeibo.NAME);
				// A non-empty Weibo token makes showUser fetch the profile. onComplete sends its
				// id with type "2", possibly after doInBackground has returned.
				String userId = weibo.getDb().getToken();
				if ((userId != null) && (!userId.equals(""))) {
					weibo.setPlatformActionListener(new PlatformActionListener() {
						public void onCancel(Platform arg0, int arg1) {
						}

						@Override
						public void onComplete(Platform arg0, int arg1,
								HashMap<String, Object> arg2) {
							Long uid = (Long) arg2.get("id");
							String uname = (String) arg2.get("name");
							try {
								mujizheRequest.saveUserInfoRequest(
										uid.toString(), "2",
										changeToUrl(uname), "");
							} catch (HttpException e) {
								 e.printStackTrace();
							} catch (IOException e) {
								 e.printStackTrace();
							}
						}

						@Override
						public void onError(Platform arg0, int arg1,
								Throwable arg2) {
						}
					});
					weibo.showUser(null);// 授权并获取用户信息
				}

			} catch (Exception e) {
				e.printStackTrace();
				AppStart.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AppStart.this, "本应用需要网络支持，请检查网络状态",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			return iInitNum;

		}

		protected void onPostExecute(final Integer iInitNum) {
			// Stored as text for the next refreshData to parse; a result of 0 makes the next
			// launch request the archive again.
			appContext.setProperty("initdata", iInitNum.toString());

			// Below 1 the warning shows for 2 s before redirecting, without blocking the main thread.
			if (iInitNum < 1) {
				Toast.makeText(AppStart.this, "本应用需要网络支持，请检查网络状态",
						Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						redirectTo();
					}
				}, 2000);
				return;
			}

			redirectTo();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		processHandler = null;
		super.onDestroy();
	}

	/**
	 * URL-encodes as UTF-8, so "a b" becomes "a+b"; if the encoding is rejected it returns an
	 * empty string.
	 */
	public String changeToUrl(String input) {
		String output = "";
		try {
			output = URLEncoder.encode(input, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return output;
	}

	private void openFromURI() {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts Google Analytics activity tracking, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
