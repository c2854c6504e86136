// Replacement for PullToRefresh's ViewPager extra (not served): a ViewPager that refreshes when it is
// dragged by at least 80dp past either end (rightward on its first page, leftward on its last) and released.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {
	private static final float PULL_DP = 80;

	private final int touchSlop;
	private final float pullDistance;
	private float downX;
	private float downY;
	private int pullSign;

	public PullToRefreshViewPager(Context context) {
		this(context, null);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DP * context.getResources().getDisplayMetrics().density;
	}

	/** The layout's attributes (its id among them) stay with this frame, not the pager. */
	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context);
	}

	/**
	 * Takes over only a mostly horizontal drag past an end: rightward on the first page, leftward
	 * on the last. It wins over the pager, whose paging slop is larger than the touch slop used here.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			ViewPager pager = getRefreshableView();
			int last = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount() - 1;
			pullSign = dx > 0 ? 1 : -1;
			return pager.getCurrentItem() == (dx > 0 ? 0 : last) && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	/** Gets the rest of an intercepted drag; a touch the pager refused at DOWN is left alone. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getX() - downX) * pullSign >= pullDistance)
			startRefreshing();
		return ev.getActionMasked() != MotionEvent.ACTION_DOWN;
	}
}
