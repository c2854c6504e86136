// Replacement for lurencun's ViewBuilder (that library is not served): makes and refills the view
// of one list item for CommonAdapter.
package com.lurencun.android.adapter;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewBuilder<T> {

	public abstract View createView(LayoutInflater inflater, int position, T data);

	public abstract void updateView(View view, int position, T data);
}
