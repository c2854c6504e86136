/*
 * Full-screen pager over local image files whose paths arrive in the intent's "imagepath" array,
 * opening at the "index" extra. Blank paths are dropped first, and imgList is the single list that
 * both the adapter and the delete flow read. A tap toggles the top bar, and each page change
 * updates the "n/total" label and currentPic. Deleting goes through a dialog whose confirm button
 * broadcasts the position, removes the entry and rebuilds the pager, or closes the screen once
 * nothing remains. onStart and onStop report to EasyTracker.
 */
package com.zenmenix.caixinimage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.api.ImageUtils;
import com.zenmenix.caixinimage.api.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * @Description view picture
 * 
 */
public class CameraCheckActivity extends Activity implements OnClickListener {

	private RelativeLayout layout_back, layout_top;
	private ViewPager mViewPager;
	private ImageAdapter imageAdapter;
	private ImageView button_delete;
	private TextView text_picture;
	private Dialog picDialog;
	private ArrayList<String> imgList = new ArrayList<String>();
	private Context mContext;
	private float eventX0, eventY0;
	private int index = 0;
	private int currentPic = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_image);
		Bundle b = this.getIntent().getExtras();
		String[] imgtmp = b.getStringArray("imagepath");
		// The index is later used as a position in imgList, which holds only the non-blank paths.
		index = b.getInt("index");
		for (int i = 0; i < imgtmp.length; i++) {
			if (!imgtmp[i].equals("")) {
				imgList.add(imgtmp[i]);
			}
		}
		initView(CameraCheckActivity.this);
	}

	public void initView(Context context) {

		mContext = context;
		layout_top = (RelativeLayout) this.findViewById(R.id.layout_top);
		layout_top.setVisibility(View.VISIBLE);
		layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		button_delete = (ImageView) this.findViewById(R.id.button_delete);
		button_delete.setOnClickListener(this);
		text_picture = (TextView) findViewById(R.id.text_picture);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		imageAdapter = new ImageAdapter();
		mViewPager.setAdapter(imageAdapter);
		// An out-of-range index is ignored, leaving the pager and currentPic at 0.
		if (index < imgList.size()) {
			mViewPager.setCurrentItem(index);
			currentPic = index;
		}
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					eventX0 = event.getX();
					eventY0 = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float eventX1 = event.getX();
					float eventY1 = event.getY();
					// Distances are in pixels between the press and release. For down at (100,200)
					// and up at (105,203), x = 5 and y = 3, both under 10, so this counts as a
					// tap.
					float x = Math.abs(eventX1 - eventX0);
					float y = Math.abs(eventY1 - eventY0);
					// 轻点时切换顶部栏的显示
					if (x < 10 && y < 10) {
						if (layout_top.isShown()) {
							layout_top.setVisibility(View.GONE);
						} else {
							layout_top.setVisibility(View.VISIBLE);
						}
					}
				}
				// Returning false keeps the event flowing to the ViewPager so swiping still works.
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {

				int count = 0;
				if (imageAdapter != null) {
					count = imageAdapter.getCount();
				}
				// pos is zero-based, so page 2 of 5 shows "3/5".
				text_picture.setText(pos + 1 + "/" + count);
				currentPic = pos;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		int count = 0;
		if (imageAdapter != null) {
			count = imageAdapter.getCount();
		}
		text_picture.setText(index + 1 + "/" + count);
	}

	// 获取网络图片
	public Bitmap returnBitMap(String url) {
		// Fetches and decodes the URL's content on the calling thread, returning null if decoding
		// or the connection fails with an IOException.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads imgList directly, so removals there show up once the pager is refreshed.
	 */
	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();

		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = getLayoutInflater().inflate(R.layout.item_camera_picture, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img_picture);
			File mfile = new File(imgList.get(position));
			if (mfile.exists()) {
				Bitmap mBitmap;
				try {
					// The decode limit of 2250000 equals 1500 × 1500, matching the bounds passed
					// to reSize.
					mBitmap = ImageUtils.reSize(ImageUtils.decodeImage(mfile.getAbsolutePath(), 2250000), 1500, 1500);
					imageView.setImageBitmap(mBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				((ViewPager) container).addView(view, 0);
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is enough to match a key
			// to its view.
			return view == object;
		}
	}

	class ViewHolder {
		ImageView img_picture;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Handles both the screen's buttons and the dialog's buttons, since showDeleteDialog
		// registers this activity on btn_submit and btn_cancel.
		if (v.getId() == R.id.layout_back) {
			finish();
		}
		if (v.getId() == R.id.button_delete) {
			showDeleteDialog();
		}
		if (v.getId() == R.id.btn_submit) {
			// The broadcast goes out before the removal and carries the position within imgList.
			Intent mIntent = new Intent("ACTION_DELETE_PIC");
			mIntent.putExtra("index", currentPic);
			sendBroadcast(mIntent);
			// picDialog is always set here, because only showDeleteDialog attaches listeners to
			// the dialog buttons.
			picDialog.dismiss();
			imgList.remove(currentPic);
			if (imgList.size() > 0) {
				imageAdapter.notifyDataSetChanged();
				// Re-setting the adapter forces every page to be rebuilt. The default PagerAdapter
				// item position leaves existing pages in place after notifyDataSetChanged.
				mViewPager.setAdapter(imageAdapter);
				int count = imageAdapter.getCount();
				// Keeps the same slot, or moves to the new last item. With 3 images and currentPic
				// 2, count becomes 2 and i = 2, giving currentPic 1 and "2/2". Deleting at 0 gives
				// i = 1 and "1/2".
				int i = count > currentPic ? currentPic + 1 : count;
				currentPic = i - 1;
				text_picture.setText(i + "/" + count);
				mViewPager.setCurrentItem(currentPic);
			} else {
				finish();
			}
		}
		if (v.getId() == R.id.btn_cancel) {
			picDialog.dismiss();
		}
	}

	public void showDeleteDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pickview = inflater.inflate(R.layout.popmenu_delete, null, false);
		pickview.findViewById(R.id.btn_submit).setOnClickListener(this);
		pickview.findViewById(R.id.btn_cancel).setOnClickListener(this);
		// A new dialog is built on each delete tap and replaces the previous reference.
		picDialog = new Dialog(this, R.style.MyDialogStyleMiddle);
		picDialog.setContentView(pickview);
		picDialog.setCanceledOnTouchOutside(true);
		picDialog.setCancelable(true);
		// 设置布局的各种属性
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = picDialog.getWindow().getAttributes();
		// Width is the screen width minus 120 pixels; height is 141 dp converted to pixels.
		lp.width = display.getWidth() - 120;
		lp.height = Utils.dip2px(CameraCheckActivity.this, 141);
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1.0f;
		picDialog.getWindow().setAttributes(lp);
		picDialog.show();
	}

	/**
	 * 进行GoogleAnalytic统计，Activity开始时的统计信息。
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * 进行GoogleAnalytic统计，Activity结束时的统计信息。
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
