// Replacement for lurencun's CommonAdapter (that library is not served): item views come from a
// ViewBuilder, which makes new ones and refills recycled ones.
package com.lurencun.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonAdapter<T> extends AbstractAdapter<T> {
	private final LayoutInflater inflater;
	private final ViewBuilder<T> builder;

	public CommonAdapter(LayoutInflater inflater, ViewBuilder<T> builder) {
		this.inflater = inflater;
		this.builder = builder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			return builder.createView(inflater, position, getItem(position));
		builder.updateView(convertView, position, getItem(position));
		return convertView;
	}
}
