/*
 * Backs a list view with ImageExtendWrapper items, showing each item's title in one TextView
 * inflated from the item_extend layout. setList swaps the backing list and calls
 * notifyDataSetChanged, so the view re-queries getCount and getView. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag.
 */
package com.zenmenix.caixinimage.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmenix.caixinimage.R;
import com.zenmenix.caixinimage.common.ImageExtendWrapper;

import java.util.ArrayList;
import java.util.List;

public class ExtendArticleAdapter extends BaseAdapter{
	
	private Context context;
	private List<ImageExtendWrapper> list;

	public void setList(List<ImageExtendWrapper> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The cast succeeds only while the list stored by the constructor or setList is an ArrayList;
	 * any other List type throws ClassCastException here.
	 */
	public ArrayList<ImageExtendWrapper> getList() {
		return (ArrayList<ImageExtendWrapper>) list;
	}

	public ExtendArticleAdapter(Context context) {
		this.context = context;
		list = new ArrayList<ImageExtendWrapper>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ImageExtendWrapper getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id changes when setList reorders or
		// replaces items.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageExtendWrapper bean = getItem(position);
		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so the holder is built once and kept
		// as the tag; later reuse then skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_extend, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.text_extend);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.title.setText(bean.title);
		return convertView;
	}
	

	class ViewHolder {
		TextView title;
	}
	
	private DisplayMetrics dm;
	private WindowManager windowManager;
	
	// Truncates the title with "..." so it fits the screen width minus a margin
	private void textComposing(TextView tv, String title){		
		if (dm == null) {
			dm = new DisplayMetrics();
			windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		}
		// Metrics are read again on each call, so a width change after rotation is picked up; only
		// the objects are cached.
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		
		TextPaint tp = tv.getPaint();
		// breakText returns how many characters fit in the width minus 200 pixels; on a 1080-pixel
		// screen the limit is 880, and a 40-character title of which 30 fit becomes its first 30
		// characters plus "...".
		int nextPos = tp.breakText(title.toCharArray(), 0, title.length(), width-200, null);
		
		tv.setText(title.length() > nextPos ? title.substring(0, nextPos)+"..." : title);
		
	}
	

}
