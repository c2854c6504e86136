/*
 * Binds an ImageGroupWrapper to a group_item grid cell. createView inflates the layout and hands
 * the view to updateView, which sets the title, count and extend indicator. updateView then
 * resizes the thumbnail to the item's precomputed thumb_width and thumb_height and starts an
 * asynchronous load of thumb_url. One display-options object and one loader instance are shared by
 * every cell.
 */
package com.zenmenix.caixinimage.common;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmenix.caixinimage.R;
import com.lurencun.android.adapter.ViewBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GroupViewBuilder extends ViewBuilder<ImageGroupWrapper>{
	/**
	 * Missing or failed images show ic_empty, and the view is cleared before each load. Images are
	 * cached on disk and decoded as RGB_565.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).resetViewBeforeLoading(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public View createView(LayoutInflater inflater, int position, ImageGroupWrapper data) {
		View view = inflater.inflate(R.layout.group_item, null);
		updateView(view, position, data);
		return view;
	}

	@Override
	public void updateView(View view, int position, ImageGroupWrapper data) {
		ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
		TextView text = (TextView)view.findViewById(R.id.text);
		text.setText(data.group_title);
		
		ImageView extend_flag = (ImageView)view.findViewById(R.id.extend_flag);
		// Hidden first so that a view updated again for another item shows the indicator only when
		// extend_flag is exactly 1.
		extend_flag.setVisibility(View.GONE);
		if (data.extend_flag == 1) {
			extend_flag.setVisibility(View.VISIBLE);
		}
		
		TextView textcounter = (TextView)view.findViewById(R.id.text_count);
		String strcount = data.item_count + "";
		textcounter.setText(strcount);
		
		
		// The cast requires the thumbnail's parent to be a FrameLayout; otherwise it throws
		// ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
		params.width = data.thumb_width; // 根据手机宽度调整
		params.height = data.thumb_height;
		image.setLayoutParams(params);
		imageLoader.displayImage(data.thumb_url, image,options);
	}
}
