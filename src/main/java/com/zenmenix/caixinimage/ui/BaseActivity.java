package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zenmenix.caixinimage.AppManager;

/**
 * Base screen: registers itself with AppManager while it lives, so the exit can close it.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
