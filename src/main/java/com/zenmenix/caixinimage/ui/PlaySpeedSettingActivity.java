/*
 * Lets the user pick one of five play-rate values and stores the choice in the app's default
 * SharedPreferences under the key "playrate". initView reads the stored value to mark the matching
 * row. The shared click listener then rewrites both the radio images and the stored value whenever
 * a row is tapped. The five rows map, in order, to the integers 3, 6, 9, 15 and 30, and these are
 * the only values this screen ever writes. Analytics tracking is started and stopped with the
 * activity's visible lifetime.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenmenix.caixinimage.R;
import com.google.analytics.tracking.android.EasyTracker;

public class PlaySpeedSettingActivity extends Activity{
	
	private RelativeLayout layout_back;
	/**
	 * Each layout_speed_N row pairs with image_speed_N: the row takes the click and the image
	 * shows radio_on or radio_off for it.
	 */
	private RelativeLayout layout_speed_1,layout_speed_2,layout_speed_3,layout_speed_4,layout_speed_5;
	private ImageView image_speed_1,image_speed_2,image_speed_3,image_speed_4,image_speed_5;
	SharedPreferences mPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before initView, which reads "playrate" straight away.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		setContentView(R.layout.play_setting);
		// initView must run after setContentView, or every findViewById in it returns null and the
		// first listener call throws.
		initView();
	}
	
	
	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(ClickListener);
		layout_speed_1 = (RelativeLayout) findViewById(R.id.layout_speed_1);
		layout_speed_2 = (RelativeLayout) findViewById(R.id.layout_speed_2);
		layout_speed_3  = (RelativeLayout) findViewById(R.id.layout_speed_3);
		layout_speed_4  = (RelativeLayout) findViewById(R.id.layout_speed_4);
		layout_speed_5  = (RelativeLayout) findViewById(R.id.layout_speed_5);
		image_speed_1 = (ImageView) findViewById(R.id.image_speed_1);
		image_speed_2 = (ImageView) findViewById(R.id.image_speed_2);
		image_speed_3 = (ImageView) findViewById(R.id.image_speed_3);
		image_speed_4 = (ImageView) findViewById(R.id.image_speed_4);
		image_speed_5 = (ImageView) findViewById(R.id.image_speed_5);
		layout_speed_1.setOnClickListener(ClickListener);
		layout_speed_2.setOnClickListener(ClickListener);
		layout_speed_3.setOnClickListener(ClickListener);
		layout_speed_4.setOnClickListener(ClickListener);
		layout_speed_5.setOnClickListener(ClickListener);
		// A missing key gives 6, so a first run marks the second row. A stored value other than 3,
		// 6, 9, 15 or 30 matches no branch and leaves every image as the layout defines it.
		int rate=mPreferences.getInt("playrate", 6);
		if(rate==3){
			image_speed_1.setImageResource(R.drawable.radio_on);
			image_speed_2.setImageResource(R.drawable.radio_off);
			image_speed_3.setImageResource(R.drawable.radio_off);
			image_speed_4.setImageResource(R.drawable.radio_off);
			image_speed_5.setImageResource(R.drawable.radio_off);
		}else if(rate==6){
			image_speed_1.setImageResource(R.drawable.radio_off);
			image_speed_2.setImageResource(R.drawable.radio_on);
			image_speed_3.setImageResource(R.drawable.radio_off);
			image_speed_4.setImageResource(R.drawable.radio_off);
			image_speed_5.setImageResource(R.drawable.radio_off);
		}else if(rate==9){
			image_speed_1.setImageResource(R.drawable.radio_off);
			image_speed_2.setImageResource(R.drawable.radio_off);
			image_speed_3.setImageResource(R.drawable.radio_on);
			image_speed_4.setImageResource(R.drawable.radio_off);
			image_speed_5.setImageResource(R.drawable.radio_off);
		}else if(rate==15){
			image_speed_1.setImageResource(R.drawable.radio_off);
			image_speed_2.setImageResource(R.drawable.radio_off);
			image_speed_3.setImageResource(R.drawable.radio_off);
			image_speed_4.setImageResource(R.drawable.radio_on);
			image_speed_5.setImageResource(R.drawable.radio_off);
		}else if(rate==30){
			image_speed_1.setImageResource(R.drawable.radio_off);
			image_speed_2.setImageResource(R.drawable.radio_off);
			image_speed_3.setImageResource(R.drawable.radio_off);
			image_speed_4.setImageResource(R.drawable.radio_off);
			image_speed_5.setImageResource(R.drawable.radio_on);
		}
		
	}
	/**
	 * One listener serves the back row and all five speed rows, telling them apart by view id; an
	 * id without a case does nothing.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.layout_back:
	            	PlaySpeedSettingActivity.this.finish();
	            	break;
	            // Each speed case redraws all five images so only the tapped row is on, then
	            // stores that row's value. For example, tapping row 4 saves 15, and reopening the
	            // screen marks row 4 again through initView.
	            case R.id.layout_speed_1:
	            	image_speed_1.setImageResource(R.drawable.radio_on);
	    			image_speed_2.setImageResource(R.drawable.radio_off);
	    			image_speed_3.setImageResource(R.drawable.radio_off);
	    			image_speed_4.setImageResource(R.drawable.radio_off);
	    			image_speed_5.setImageResource(R.drawable.radio_off);
	    			SharedPreferences.Editor editor = mPreferences.edit();  
			        editor.putInt("playrate", 3);  
			        // commit writes synchronously, so the new value is stored before the click
			        // handler returns.
			        editor.commit();  
	            	break;
	            case R.id.layout_speed_2:
	            	image_speed_1.setImageResource(R.drawable.radio_off);
	    			image_speed_2.setImageResource(R.drawable.radio_on);
	    			image_speed_3.setImageResource(R.drawable.radio_off);
	    			image_speed_4.setImageResource(R.drawable.radio_off);
	    			image_speed_5.setImageResource(R.drawable.radio_off);
	    			SharedPreferences.Editor editor1 = mPreferences.edit();  
			        editor1.putInt("playrate", 6);  
			        editor1.commit();
	            	break;
	            case R.id.layout_speed_3:
	            	image_speed_1.setImageResource(R.drawable.radio_off);
	    			image_speed_2.setImageResource(R.drawable.radio_off);
	    			image_speed_3.setImageResource(R.drawable.radio_on);
	    			image_speed_4.setImageResource(R.drawable.radio_off);
	    			image_speed_5.setImageResource(R.drawable.radio_off);
	    			SharedPreferences.Editor editor2 = mPreferences.edit();  
			        editor2.putInt("playrate", 9);  
			        editor2.commit();
	            	break;
	            case R.id.layout_speed_4:
	            	image_speed_1.setImageResource(R.drawable.radio_off);
	    			image_speed_2.setImageResource(R.drawable.radio_off);
	    			image_speed_3.setImageResource(R.drawable.radio_off);
	    			image_speed_4.setImageResource(R.drawable.radio_on);
	    			image_speed_5.setImageResource(R.drawable.radio_off);
	    			SharedPreferences.Editor editor3 = mPreferences.edit();  
			        editor3.putInt("playrate", 15);  
			        editor3.commit();
	            	break;
	            case R.id.layout_speed_5:
	            	image_speed_1.setImageResource(R.drawable.radio_off);
	    			image_speed_2.setImageResource(R.drawable.radio_off);
	    			image_speed_3.setImageResource(R.drawable.radio_off);
	    			image_speed_4.setImageResource(R.drawable.radio_off);
	    			image_speed_5.setImageResource(R.drawable.radio_on);
	    			SharedPreferences.Editor editor4 = mPreferences.edit();  
			        editor4.putInt("playrate", 30);  
			        editor4.commit();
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
		// Paired with activityStop in onStop, so EasyTracker sees the start and end of each
		// visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
