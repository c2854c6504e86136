// Replacement for lurencun's AbstractAdapter (that library is not served): an adapter over a list
// of items that can be appended to or replaced.
package com.lurencun.android.adapter;

import java.util.ArrayList;
import java.util.List;

import android.widget.BaseAdapter;

public abstract class AbstractAdapter<T> extends BaseAdapter {
	protected final List<T> items = new ArrayList<T>();

	/** Appends the items. */
	public void add(List<T> more) {
		items.addAll(more);
		notifyDataSetChanged();
	}

	/** Replaces all items. */
	public void update(List<T> all) {
		items.clear();
		items.addAll(all);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
