/*
 * Lets the user pick a login method: Sina Weibo through ShareSDK, the app's own account, or email
 * registration. A completed Weibo authorization posts message 1 for the camera flow or 0 otherwise
 * to a main-thread Handler, and it sets the Sina login flag. The handler then routes: message 0
 * opens the account screen, and message 1 opens the protocol or camera list screen, chosen by
 * getFirstSubmit. The account option goes to SettingLogin, forwarding "fromwhere", only when no
 * user ID is stored.
 */
package com.zenmenix.caixinimage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

/**
 * @class SettingLoginList
 */
public class SettingLoginList extends Activity implements View.OnClickListener {

	private RelativeLayout layout_back;
	private RelativeLayout sina_login;
	private RelativeLayout zenmenix_login;
	private RelativeLayout mail_register;
	/**
	 * Fetched once in onCreate, after initSDK, and reused for every Weibo tap.
	 */
	private Platform weibo;
	private SharedPreferencesUtil util;
	CXIApplication appContext;
	// 来自相机
	private boolean fromwhere = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_setting);
		// Forwarded to SettingLogin and SettingAccount so that later screens know whether the
		// camera flow started the login.
		fromwhere = this.getIntent().getBooleanExtra("fromwhere", false);
		util = SharedPreferencesUtil.getInstance(this);
		appContext = (CXIApplication) getApplication();
		ShareSDK.initSDK(this);
		weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		initView();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		sina_login = (RelativeLayout) findViewById(R.id.sina_login);
		zenmenix_login = (RelativeLayout) findViewById(R.id.zenmenix_login);
		mail_register = (RelativeLayout) findViewById(R.id.mail_register);
		sina_login.setOnClickListener(this);
		zenmenix_login.setOnClickListener(this);
		mail_register.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
		}
		if (v.getId() == R.id.sina_login) {
			// 新浪登录：如果第一次登录，成功后进入同意协议界面

			if (!appContext.isNetworkConnected()) {
				Toast.makeText(this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			weibo.authorize();
			// The callback does no UI work itself; it posts to the handler, which runs on the main
			// thread where this activity created it.
			weibo.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {

				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					if (fromwhere) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
					// Marks the session as a Sina login; SettingLogin and the app-account row set
					// this flag back to false.
					util.putIfSinaLogin(true);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {

				}
			});

		}
		if (v.getId() == R.id.zenmenix_login) {
			// 跳转到caixin登陆界面
			if (util.getUID() == null || util.getUID().equals("")) {
				Intent i = new Intent();
				i.setClass(this, SettingLogin.class);
				i.putExtra("fromwhere", fromwhere);
				startActivity(i);
				finish();
				util.putIfSinaLogin(false);

			} else {
				// With an ID already stored, the account screen opens and the picker stays on the
				// back stack.
				Intent i = new Intent();
				i.setClass(this, SettingAccount.class);
				i.putExtra("fromwhere", fromwhere);
				startActivity(i);
			}
		}
		if (v.getId() == R.id.mail_register) {
			Intent ii = new Intent();
			ii.setClass(this, SettingRegisterView.class);
			startActivity(ii);
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 来自相机的登录：第一次登录进入同意协议界面，否则返回相机列表
			switch (msg.what) {
			// Message 0 is the non-camera Weibo login: a toast, then the account screen opens with
			// sinaLogin=true.
			case 0:
				Toast toast = Toast.makeText(SettingLoginList.this, "登录成功！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
				Intent i = new Intent();
				i.putExtra("sinaLogin", true);
				i.setClass(SettingLoginList.this, SettingAccount.class);
				startActivity(i);
				break;

			case 1:
				// Same rule as the Zenmenix login: first submission goes to the protocol screen,
				// otherwise back to the camera list.
				if (util.getFirstSubmit()) {
					// Unlike SettingLogin, these intents carry no caixinlogin extra.
					Intent intent = new Intent(SettingLoginList.this, ProtocolActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(SettingLoginList.this, CameraListActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Pairs analytics start and stop with the visible lifetime, as in the other settings
		// screens.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
