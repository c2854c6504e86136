/*
 * Shows a voice setting with four choices and a speech-rate setting with three, stored as ints
 * under "soundtype" (0–3) and "soundrate" (0–2) in the app's default SharedPreferences. initView
 * reads both values, each defaulting to 1, and marks the matching row by swapping in
 * radio_on/radio_off or rate_on/rate_off images. Each click on an option row redraws its group's
 * images and commits the new value at once, so after a click the marked row and the saved value
 * agree. The back row only finishes the activity.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenmenix.caixinimage.R;
import com.google.analytics.tracking.android.EasyTracker;

public class SoundSettingActivity extends Activity{
	/**
	 * Read by initView and written by ClickListener; onCreate sets it before initView, which reads
	 * it at once.
	 */
	SharedPreferences mPreferences;
	private RelativeLayout layout_back;
	private RelativeLayout layout_woman_pt;
	private RelativeLayout layout_man_pt;
	private RelativeLayout layout_woman_yue;
	private RelativeLayout layout_woman_tai;
	private ImageView image_woman_pt;
	private ImageView image_man_pt;
	private ImageView image_woman_yue;
	private ImageView image_woman_tai;
	
	private RelativeLayout btn_slow;
	private RelativeLayout btn_normal;
	private RelativeLayout btn_fast;
	private ImageView image_slow;
	private ImageView image_normal;
	private ImageView image_fast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are fetched before initView runs, since initView reads the saved values
		// straight away.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setContentView(R.layout.sound_setting);
		initView();
	}
	
	private void initView(){
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(ClickListener);
		
		layout_woman_pt = (RelativeLayout) findViewById(R.id.layout_woman_pt);
		layout_man_pt = (RelativeLayout) findViewById(R.id.layout_man_pt);
		layout_woman_yue = (RelativeLayout) findViewById(R.id.layout_woman_yue);
		layout_woman_tai = (RelativeLayout) findViewById(R.id.layout_woman_tai);
		
		image_woman_pt = (ImageView) findViewById(R.id.image_woman_pt);
		image_man_pt = (ImageView) findViewById(R.id.image_man_pt);
		image_woman_yue = (ImageView) findViewById(R.id.image_woman_yue);
		image_woman_tai = (ImageView) findViewById(R.id.image_woman_tai);
		
		layout_woman_pt.setOnClickListener(ClickListener);
		layout_man_pt.setOnClickListener(ClickListener);
		layout_woman_yue.setOnClickListener(ClickListener);
		layout_woman_tai.setOnClickListener(ClickListener);
		
		btn_slow = (RelativeLayout) findViewById(R.id.btn_slow);
		btn_normal = (RelativeLayout) findViewById(R.id.btn_normal);
		btn_fast = (RelativeLayout) findViewById(R.id.btn_fast);
		
		btn_slow.setOnClickListener(ClickListener);
		btn_normal.setOnClickListener(ClickListener);
		btn_fast.setOnClickListener(ClickListener);
		
		image_slow = (ImageView) findViewById(R.id.image_slow);
		image_normal = (ImageView) findViewById(R.id.image_normal);
		image_fast = (ImageView) findViewById(R.id.image_fast);
		
		// With nothing saved, the second voice row (man_pt) and the normal rate are marked.
		int soundtype = mPreferences.getInt("soundtype", 1);
		int soundrate = mPreferences.getInt("soundrate", 1);
		
		// Any stored value other than 0, 1 or 2 marks the fourth voice row.
		if(soundtype == 0){
			image_woman_pt.setImageResource(R.drawable.radio_on);
			image_man_pt.setImageResource(R.drawable.radio_off);
			image_woman_yue.setImageResource(R.drawable.radio_off);
			image_woman_tai.setImageResource(R.drawable.radio_off);
		}else if(soundtype == 1){
			image_woman_pt.setImageResource(R.drawable.radio_off);
			image_man_pt.setImageResource(R.drawable.radio_on);
			image_woman_yue.setImageResource(R.drawable.radio_off);
			image_woman_tai.setImageResource(R.drawable.radio_off);
		}else if(soundtype == 2){
			image_woman_pt.setImageResource(R.drawable.radio_off);
			image_man_pt.setImageResource(R.drawable.radio_off);
			image_woman_yue.setImageResource(R.drawable.radio_on);
			image_woman_tai.setImageResource(R.drawable.radio_off);
		}else {
			image_woman_pt.setImageResource(R.drawable.radio_off);
			image_man_pt.setImageResource(R.drawable.radio_off);
			image_woman_yue.setImageResource(R.drawable.radio_off);
			image_woman_tai.setImageResource(R.drawable.radio_on);
		}
		
		// Any stored value other than 0 or 1 marks the fast rate.
		if(soundrate == 0){//慢
			image_slow.setImageResource(R.drawable.rate_on);
			image_normal.setImageResource(R.drawable.rate_off);
			image_fast.setImageResource(R.drawable.rate_off);
		}else if(soundrate == 1){//中
			image_slow.setImageResource(R.drawable.rate_off);
			image_normal.setImageResource(R.drawable.rate_on);
			image_fast.setImageResource(R.drawable.rate_off);
		}else{
			image_slow.setImageResource(R.drawable.rate_off);
			image_normal.setImageResource(R.drawable.rate_off);
			image_fast.setImageResource(R.drawable.rate_on);
		}
	}
	
	/**
	 * Shared by every clickable row; the row's id picks both the images to swap and the int to
	 * store, matching the values read in initView.
	 */
	private OnClickListener ClickListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// An editor is opened on every click, back included, but only the option cases commit
			// it.
			Editor editor = mPreferences.edit();
			switch(v.getId()){
			case R.id.layout_back:
				finish();
				break;
			case R.id.layout_woman_pt://0
				image_woman_pt.setImageResource(R.drawable.radio_on);
				image_man_pt.setImageResource(R.drawable.radio_off);
				image_woman_yue.setImageResource(R.drawable.radio_off);
				image_woman_tai.setImageResource(R.drawable.radio_off);
				editor.putInt("soundtype", 0);
				// commit writes synchronously, so the choice is stored before the click handler
				// returns.
				editor.commit();
				break;
			case R.id.layout_man_pt://1
				image_woman_pt.setImageResource(R.drawable.radio_off);
				image_man_pt.setImageResource(R.drawable.radio_on);
				image_woman_yue.setImageResource(R.drawable.radio_off);
				image_woman_tai.setImageResource(R.drawable.radio_off);
				editor.putInt("soundtype", 1);
				editor.commit();
				break;
			case R.id.layout_woman_yue://2
				image_woman_pt.setImageResource(R.drawable.radio_off);
				image_man_pt.setImageResource(R.drawable.radio_off);
				image_woman_yue.setImageResource(R.drawable.radio_on);
				image_woman_tai.setImageResource(R.drawable.radio_off);
				editor.putInt("soundtype", 2);
				editor.commit();
				break;
			case R.id.layout_woman_tai://3
				image_woman_pt.setImageResource(R.drawable.radio_off);
				image_man_pt.setImageResource(R.drawable.radio_off);
				image_woman_yue.setImageResource(R.drawable.radio_off);
				image_woman_tai.setImageResource(R.drawable.radio_on);
				editor.putInt("soundtype", 3);
				editor.commit();
				break;
			// Rate rows write only "soundrate" and leave the voice choice and its images
			// untouched.
			case R.id.btn_slow://0
				image_slow.setImageResource(R.drawable.rate_on);
				image_normal.setImageResource(R.drawable.rate_off);
				image_fast.setImageResource(R.drawable.rate_off);
				editor.putInt("soundrate", 0);
				editor.commit();
				break;
			case R.id.btn_normal://1
				image_slow.setImageResource(R.drawable.rate_off);
				image_normal.setImageResource(R.drawable.rate_on);
				image_fast.setImageResource(R.drawable.rate_off);
				editor.putInt("soundrate", 1);
				editor.commit();
				break;
			case R.id.btn_fast://2
				image_slow.setImageResource(R.drawable.rate_off);
				image_normal.setImageResource(R.drawable.rate_off);
				image_fast.setImageResource(R.drawable.rate_on);
				editor.putInt("soundrate", 2);
				editor.commit();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees when the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
