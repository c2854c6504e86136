/*
 * Shows the signed-in account and offers to sign out of it. initView picks the name to show from,
 * in order, the app's stored username, a cached Sina Weibo name, or a live showUser lookup by the
 * Weibo user id, and records in type which kind of account it is. The Weibo lookup answers through
 * a listener that caches the name and posts message 0 to handler, which writes it into
 * text_username. Logout asks for confirmation, clears the account held by type and then opens
 * SettingLoginList.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zenmenix.caixinimage.CXIApplication;
import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.storage.SharedPreferencesUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

public class SettingAccount extends Activity implements View.OnClickListener{
	private RelativeLayout layout_back;
	private RelativeLayout button_exit;
	private TextView text_username;
	private TextView text_exit;
	private static Platform weibo;
	private String user;
	protected static final String TAG = "SettingAccount";
	private Context mContext;
	private SharedPreferencesUtil util;
	private String sinaname;
	/**
	 * 0 means the app's own account and 1 a Sina Weibo account. It stays 0 when no name was found,
	 * so logout then takes the app-account branch.
	 */
	private int type = 0;
	
	private boolean sinaLogin = false;
	
	CXIApplication appContext;
	
	/**
	 * Created as a field while the activity is built, so it is bound to the UI thread's looper and
	 * message 0 sets the text there, whatever thread sends it.
	 */
	private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			text_username.setText(sinaname);
    			break;			
    		}
    	};
    	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account);
		ShareSDK.initSDK(this);
		util = SharedPreferencesUtil.getInstance(this);
		sinaLogin = getIntent().getBooleanExtra("sinaLogin", false);
		appContext = (CXIApplication) getApplication();
		initView(this);
	}
	public void initView(Context context){
		mContext = context;
		String username = util.getUsername();
		layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		button_exit = (RelativeLayout) this.findViewById(R.id.button_exit);
		text_username = (TextView) this.findViewById(R.id.text_username);
		text_exit = (TextView) this.findViewById(R.id.text_exit);
		text_exit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		button_exit.setOnClickListener(this);
		weibo = ShareSDK.getPlatform(SettingAccount.this, SinaWeibo.NAME);
		String sinaid = weibo.getDb().getUserId();
		// Order matters: a non-empty username wins over any Weibo data, and a cached Sina name
		// avoids a network lookup.
		if (!username.equals("")){
			text_username.setText(username);
			type = 0;
		} else if (!util.getSinaName().equals("")){
			text_username.setText(util.getSinaName());
			type = 1;
		} 
		else if(sinaid == null || sinaid.equals("")){
			
		}else {
			type = 1;
			// The name arrives later in onComplete; until then text_username keeps its layout
			// text.
			weibo.showUser(sinaid);
			weibo.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				}
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> hashmap) {
					sinaname = hashmap.get("name").toString();
					util.saveSinaName(sinaname);
					
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {

				}
			});
		}
		
		if (sinaLogin && util.getIfFirstBind()){
			// Receives the weibo platform fetched above in this method.
			appContext.openGuide(mContext, weibo);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.button_exit:
			Logout();
			break;
		default:
			
			break;
		}
		
	}
	private void Logout(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("您确定要退出当前的帐号吗？");
		builder.setTitle("退出登录");
		builder.setPositiveButton(
				R.string.sure,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// type 0 clears the stored UID and username. Otherwise the Weibo account
						// is removed from ShareSDK, and the cached name and the Weibo login flag
						// are reset.
						if (type == 0){
							util.saveUID("");
							util.saveUsername("");
						}else{
							ShareSDK.initSDK(SettingAccount.this);
							Platform weibo = ShareSDK.getPlatform(SettingAccount.this, SinaWeibo.NAME);
							weibo.removeAccount();
							util.saveSinaName("");
							util.putIfSinaLogin(false);
						}
						// Both branches then open the login list and finish this screen, so it
						// leaves the back stack.
						Intent intent = new Intent();
						intent.setClass(SettingAccount.this, SettingLoginList.class);
						startActivity(intent);
						SettingAccount.this.finish();
					}
				});

		// Cancel only closes the dialog; nothing is cleared.
		builder.setNegativeButton(
				R.string.cancle,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.show();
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
