/*
 * System settings screen for push notifications, play rate, sound settings, the image cache and a
 * Sina Weibo binding through ShareSDK. The push switch and the play rate live in the default
 * SharedPreferences under "push" (default true) and "playrate" (default 6, shown in seconds).
 * initView starts or stops PushService to match the stored push flag, while flipping the switch
 * only writes the flag. Weibo authorization ends in a listener that posts message 0 to the
 * handler, which relabels the bind button and may open the first-bind guide.
 */
package com.zenmenix.caixinimage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.Tool;
import com.zenmenix.caixinimage.service.PushService;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSystem extends Activity {
	private ToggleButton pushbutton;
	private boolean pushed;
	private Button clearcache;
	private Button bindsina;
	private static ImageLoader imageLoader;
	private static Platform weibo;
	private TextView spacesize;
	private LinearLayout soundsetting;
	private RelativeLayout layout_back;
	private RelativeLayout layout_playrate;
	private TextView text_playrate;

	CXIApplication appContext;
	private SharedPreferencesUtil util;
	SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setContentView(R.layout.system_setting);
		util = SharedPreferencesUtil.getInstance(this);
		ShareSDK.initSDK(this);
		appContext = (CXIApplication) this.getApplication();
		initView();
	}

	public void back(View view) {
		finish();
	}

	private void setSpaceText() {
		// Measures the image loader's cache directory and shows its size as formatted by Tool. It
		// runs on create and again after the cache is cleared.
		File dir = StorageUtils.getCacheDirectory(this);

		String cachesize = Tool.formatFileSize(Tool.getDirSize(dir));
		spacesize.setText(cachesize);
	}

	/**
	 * Created on the main thread, so its messages run there. Message 0 comes from the Weibo
	 * onComplete callback: it relabels the bind button and opens the guide only when util reports
	 * a first bind. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				bindsina.setText("解除绑定");
				if (util.getIfFirstBind()) {
					appContext.openGuide(SettingSystem.this, weibo);
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("InlinedApi")
	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(ClickListener);
		layout_playrate = (RelativeLayout) findViewById(R.id.layout_playrate);
		text_playrate = (TextView) findViewById(R.id.text_playrate);
		layout_playrate.setOnClickListener(ClickListener);
		soundsetting = (LinearLayout) findViewById(R.id.soundsetting);
		soundsetting.setOnClickListener(SoundSettingClickListener);
		clearcache = (Button) findViewById(R.id.clearcache);
		clearcache.setOnClickListener(ClickListener);
		bindsina = (Button) findViewById(R.id.bindsina);
		bindsina.setOnClickListener(ClickListener);
		weibo = ShareSDK.getPlatform(SettingSystem.this, SinaWeibo.NAME);
		// A null or empty stored user id means no account is bound, so the button offers 绑定; any
		// other id offers 解除绑定. The click listener uses the same test to choose between
		// authorizing and removing the account.
		if (weibo.getDb().getUserId() == null || weibo.getDb().getUserId().equals("")) {
			bindsina.setText("绑定");
		} else {
			bindsina.setText("解除绑定");
		}
		// 消息推送
		pushbutton = (ToggleButton) findViewById(R.id.pushbutton);
		// The listener only saves the switch state. PushService is started or stopped by initView
		// the next time this screen is created. Because the listener is attached before setChecked
		// below, a change made there writes the stored value back unchanged.
		pushbutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Editor meditor = mPreferences.edit();
				meditor.putBoolean("push", isChecked);
				meditor.commit();
			}

		});

		spacesize = (TextView) findViewById(R.id.usedspace);
		int rate = mPreferences.getInt("playrate", 6);
		text_playrate.setText(rate + "秒");
		pushed = mPreferences.getBoolean("push", true);
		if (pushed) {
			pushbutton.setChecked(true);
			// ServiceisWorked keeps the service from being started twice, or stopped when it is
			// not running.
			if (!ServiceisWorked()) {
				startService(new Intent(this, PushService.class));
			}
		} else {
			pushbutton.setChecked(false);
			if (ServiceisWorked()) {
				stopService(new Intent(this, PushService.class));
			}
		}
		imageLoader = ImageLoader.getInstance();
		setSpaceText();
	}

	@Override
	protected void onResume() {
		// Reads the rate again on every resume, so the label follows any change to the stored
		// value made while another screen was on top.
		int rate = mPreferences.getInt("playrate", 6);
		text_playrate.setText(rate + "秒");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener SoundSettingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingSystem.this, SoundSettingActivity.class);
			startActivity(intent);
		}
	};

	// 监听器
	private android.view.View.OnClickListener ClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.clearcache:
				final ProgressDialog dialog = ProgressDialog.show(SettingSystem.this, "正在清理缓存", "请稍等...",
						true);
				// The clear runs one second later on the main thread, so the progress dialog stays
				// up at least that long. The button is disabled only during the clear and the size
				// refresh inside run.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						clearcache.setEnabled(false);
						imageLoader.clearDiscCache();
						setSpaceText();
						clearcache.setEnabled(true);
						dialog.dismiss();
					}
				}, 1000);
				break;
			case R.id.layout_playrate:
				Intent intent = new Intent(SettingSystem.this, PlaySpeedSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.bindsina:
				if (weibo.getDb().getUserId() == null || weibo.getDb().getUserId().equals("")) {
					// authorize is called before the listener is set. onComplete posts message 0
					// instead of touching the button directly, and errors or cancels leave the
					// label unchanged.
					weibo.authorize();
					weibo.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform arg0, int arg1, Throwable arg2) {
						}

						@Override
						public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onCancel(Platform arg0, int arg1) {
						}
					});
				} else {
					// Unbinding removes the stored account and relabels the button at once,
					// without waiting on any callback.
					weibo.removeAccount();
					bindsina.setText("绑定");
				}
				break;
			}

		}
	};

	/**
	 * Asks ActivityManager for at most 60 running services and compares each class name to the
	 * literal PushService name. Moving or renaming PushService therefore means changing this
	 * string too.
	 */
	public boolean ServiceisWorked() {
		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(60);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals("com.zenmenix.caixinimage.service.PushService")) {
				return true;
			}
		}

		return false;

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
