/*
 * Shows the settings menu: the app version, a back row, a system settings row and an account row.
 * The layout is inflated and ShareSDK is initialised in onCreate before any click can arrive. The
 * account row opens the account screen if a stored user ID or a Sina Weibo token shows a logged-in
 * session; otherwise it opens the login-method picker. Analytics tracking starts and stops with
 * the activity's visible lifetime.
 */
package com.zenmenix.caixinimage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * @class SettingList
 */
public class SettingList extends Activity implements View.OnClickListener {

	private RelativeLayout layout_back;
	private RelativeLayout system_setting;
	private RelativeLayout account_setting;
	private TextView tv_versionname;
	/**
	 * Shared-preferences wrapper; the account row reads the stored user ID from it.
	 */
	private SharedPreferencesUtil util;
	SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The layout must be set before initView, because findViewById returns views only from the
		// inflated content.
		setContentView(R.layout.setting);
		// ShareSDK must be initialised here so that getPlatform in onClick can return the Weibo
		// platform.
		ShareSDK.initSDK(this);
		util = SharedPreferencesUtil.getInstance(this);
		// 初始化view
		initView();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		tv_versionname = (TextView) findViewById(R.id.version);
		// The version label is filled once at creation from getVersionName.
		tv_versionname.setText(getVersionName());

		system_setting = (RelativeLayout) findViewById(R.id.system_setting);
		account_setting = (RelativeLayout) findViewById(R.id.account_setting);

		system_setting.setOnClickListener(this);
		account_setting.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The three checks are separate ifs, but the view IDs differ, so a click matches at most
		// one of them.
		if (v.getId() == R.id.layout_back) {
			finish();
		}
		if (v.getId() == R.id.system_setting) {
			Intent i = new Intent();
			i.setClass(this, SettingSystem.class);
			startActivity(i);
		}
		if (v.getId() == R.id.account_setting) {
			// The account screen opens if either a Zenmenix UID is stored or Sina Weibo holds a
			// non-empty token. Otherwise the user is sent to choose a login method.
			Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			// A stored user ID is checked first, and an empty string means none. The Weibo token
			// is consulted only when no user ID is stored.
			if(!util.getUID().equals("")){
				Intent i = new Intent();
				i.setClass(this, SettingAccount.class);
				startActivity(i);
			}else if(weibo.getDb().getToken()!=null && !weibo.getDb().getToken().equals("")){
					Intent i = new Intent();
					i.setClass(this, SettingAccount.class);
					startActivity(i);
			}else{
				Intent i = new Intent();
				i.setClass(this, SettingLoginList.class);
				startActivity(i);
			}
		}
	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public String getVersionName() {
		// Reads versionName from the PackageManager entry for this app's own package. On any
		// exception, it falls back to the version_text string resource.
		String versionName = "";
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = getString(R.string.version_text);
		}
		return versionName;
	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart and activityStop are paired with onStart and onStop so that analytics
		// records exactly when this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
