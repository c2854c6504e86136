/*
 * Handles a launch from a push notification: it inserts new data in the background, waits two
 * seconds, then forwards to ImagePagerActivity with the push id, group id and image index.
 * NewDataTask starts before mPreferences and info are assigned. Its onPostExecute runs on the main
 * thread only after onCreate returns, so both are set by the time redirectTo reads them.
 */
package com.zenmenix.caixinimage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zenmenix.caixinimage.storage.DbInterface;
import com.zenmenix.caixinimage.ui.ImagePagerActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

public class PushStart extends Activity {

	SharedPreferences mPreferences;

	private Intent info;

	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new NewDataTask().execute();

		this.mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		this.info = getIntent();

	}

	private class NewDataTask extends AsyncTask<Void, Void, Integer> {

		protected Integer doInBackground(Void... params) {

			DbInterface DbInit = new DbInterface(PushStart.this);

			Integer rel = 0;
			try {
				rel = DbInit.insertNewData();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return rel;

		}

		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);

			if (mHandler != null) {
				PushStart.this.mHandler.postDelayed(new Runnable() {
					public void run() {
						// An IOException leaves the result at 0, which still redirects; only a
						// negative count keeps this activity open.
						if (result >= 0) {
							redirectTo();
						}

					}
				}, 2000);
			}
		}
	}

	/**
	 * 跳转操作
	 */
	private void redirectTo() {
		// A stored push id above 0 is copied into the ispush preference. If it is 0, the launching
		// intent's pushid extra is used instead, and both extras carry the same value.
		int push_id = mPreferences.getInt("pushid", 0);
		if (push_id > 0) {
			SharedPreferences.Editor editor = this.mPreferences.edit();
			editor.putInt("ispush", push_id);
			editor.commit();
		}

		Intent intent = new Intent(this, ImagePagerActivity.class);

		// A missing extras bundle is replaced with an empty one, so the defaults apply: index -1
		// and group 0.
		Bundle extras = info.getExtras() != null ? info.getExtras() : new Bundle();

		int index = extras.getInt("image_index", -1);
		Long group_id = extras.getLong("selectgrpid", 0);

		if (push_id == 0)
			push_id = extras.getInt("pushid", 0);

		intent.putExtra("pushid", push_id);
		intent.putExtra("ispush", push_id);
		intent.putExtra("selectgrpid", group_id);

		intent.putExtra("image_index", index);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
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
