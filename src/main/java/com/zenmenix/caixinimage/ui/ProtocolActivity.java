/*
 * Shows an agreement screen whose agree button, when the network is up, clears the first-submit
 * flag and moves on to CameraListActivity. It passes along the "caixinlogin" flag this screen was
 * started with. Without a network it shows a toast and closes without saving the flag.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;

public class ProtocolActivity extends Activity implements View.OnClickListener{
	private RelativeLayout layout_back;
	private ImageView agree;
	private SharedPreferencesUtil util;
	CXIApplication appContext;
	private Platform weibo;
	private boolean loginFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		util = SharedPreferencesUtil.getInstance(this);
		appContext = (CXIApplication) getApplication();
		ShareSDK.initSDK(this);
		weibo = ShareSDK.getPlatform(ProtocolActivity.this, SinaWeibo.NAME);
		// Defaults to false when the starting intent has no "caixinlogin" extra; the value is
		// forwarded unchanged when the user agrees.
		loginFlag = getIntent().getBooleanExtra("caixinlogin", false);
		initView();
	}
	public void initView(){
		layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		agree = (ImageView) this.findViewById(R.id.agree);
		agree.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
		}
		if (v.getId() == R.id.agree) {
			if (!appContext.isNetworkConnected()) {
				Toast.makeText(this, "对不起，无法连接到网络，请检查您的网络", Toast.LENGTH_LONG).show();
				ProtocolActivity.this.finish();
			} else {
				// Saved before the next screen starts and this one finishes, so the stored state
				// no longer depends on this activity.
				util.saveFirstSubmit(false);
				Intent intent = new Intent(this, CameraListActivity.class);
				intent.putExtra("caixinlogin", loginFlag);
				startActivity(intent);
				ProtocolActivity.this.finish();
			}
		}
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
