// Replacement for Chris Banes' PullToRefreshBase (that library comes only as an apklib): a frame
// holding the refreshable view; a subclass decides what a pull is and calls startRefreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Ends the refresh that a pull started; the next pull can start another. */
	public final void onRefreshComplete() {
		refreshing = false;
	}

	/** Calls the listener once; further pulls do nothing until onRefreshComplete. */
	protected final void startRefreshing() {
		if (refreshing)
			return;
		refreshing = true;
		if (onRefreshListener != null)
			onRefreshListener.onRefresh(this);
	}
}
