/*
 * Offers a choice of share target for one image item. Buttons appear only for the Weibo and Weixin
 * entries returned by AppInfoBuilder.getShareAppList. A tap forwards the caller's extras and a
 * tool code (weibo, weixin1 or weixin2) to ShowTypePopupWindow, then closes this window. Weibo's
 * package and launcher class are captured in onCreate and passed on, because the next window
 * addresses Weibo's activity directly.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.common.AppInfoBuilder;
import com.zenmenix.caixinimage.common.AppInfoWrapper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class ShareToolsPopupWindow extends Activity implements View.OnClickListener {   
	/**
	 * These are set only when a Weibo entry is found. Otherwise the Weibo button stays hidden, so
	 * onClick never sends them empty.
	 */
	private String pkgname="";
	private String launchername="";
    private Button btn_take_weibo, btn_take_weixin_1,btn_take_weixin_2, btn_cancel;
    private LinearLayout layout;
	
    
    @Override   
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.sharetools_dialog);   
        
	    btn_take_weibo = (Button) this.findViewById(R.id.btn_take_weibo);   
	    btn_take_weixin_1= (Button) this.findViewById(R.id.btn_take_weixin_1);
	    btn_take_weixin_2= (Button) this.findViewById(R.id.btn_take_weixin_2);
	    btn_cancel = (Button) this.findViewById(R.id.btn_cancel);  
	    
	    // All three share buttons start hidden, and the loop reveals only those whose app is
	    // listed. If the list holds several Weibo entries, the last one's launcher class wins.
	    btn_take_weibo.setVisibility(View.GONE);
	    btn_take_weixin_1.setVisibility(View.GONE);
	    btn_take_weixin_2.setVisibility(View.GONE);
	    
	    List<AppInfoWrapper> shareAppInfos = AppInfoBuilder.getShareAppList(this);
	    AppInfoWrapper app;
	    for(int i=0;i<shareAppInfos.size();i++) {
	    	app=shareAppInfos.get(i);
	    	if(app.getAppPkgName().equals("com.sina.weibo")) {
	    		btn_take_weibo.setVisibility(View.VISIBLE);
	    		pkgname=app.getAppPkgName();
	    		launchername=app.getAppLauncherClassName();
	    	}
	    	if(app.getAppPkgName().equals("com.tencent.mm")) {
	    		btn_take_weixin_1.setVisibility(View.VISIBLE);
	    		btn_take_weixin_2.setVisibility(View.VISIBLE);
	    	}
	    }  
	    layout=(LinearLayout)findViewById(R.id.pop_layout);
	    // Taps inside the panel are consumed here with a hint, so they do not reach onTouchEvent
	    // and close the window.
	    layout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Toast.makeText(ShareToolsPopupWindow.this.getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}	    
		});
	   
	    btn_cancel.setOnClickListener(this);
	    btn_take_weibo.setOnClickListener(this);
	    btn_take_weixin_1.setOnClickListener(this);
	    btn_take_weixin_2.setOnClickListener(this);
    }   
    
    /**
     * Gets touches that no view consumed, that is, outside the panel, and closes the window.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
    
    @Override
	public void onClick(View v) {
    	int vid=v.getId();
    	Bundle bundle = this.getIntent().getExtras();
    	
    	Intent intent=new Intent(this, ShowTypePopupWindow.class);
    	switch(vid) {
    	case R.id.btn_take_weibo: 
    		intent.putExtra("tool","weibo");
    		intent.putExtra("pkgname",pkgname);
    		intent.putExtra("launchername",launchername);
    		break;
    	case R.id.btn_take_weixin_1:
    		intent.putExtra("tool","weixin1");
    		break;
    	case R.id.btn_take_weixin_2:
    		intent.putExtra("tool","weixin2");
    		break;
    	}
    	// Cancel sets no tool code and starts nothing. Every other button forwards the item
    	// fields, and a missing id falls back to 0.
    	if(vid!=R.id.btn_cancel) {
        	intent.putExtra("groupid",bundle.getString("groupid"));
        	intent.putExtra("id",bundle.getLong("id",0));
        	intent.putExtra("title",bundle.getString("title"));
        	intent.putExtra("detail",bundle.getString("detail"));
        	intent.putExtra("url",bundle.getString("url"));
        	
        	startActivity(intent);
    	}

    	// Runs for every button, so the window closes after one choice.
    	finish();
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
