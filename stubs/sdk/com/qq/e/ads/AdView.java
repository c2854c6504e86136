// Stand-in for Tencent's AdView (ad service): an empty view of zero size; fetchAd shows nothing.
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void fetchAd(AdRequest request) {
	}
}
