package com.zenmenix.caixinimage.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.zenmenix.caixinimage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Waterfall list: every item goes into the currently shortest column (plaColumnNumber columns in
 * portrait, plaLandscapeColumnNumber in landscape). A view is made for each item, with no
 * recycling, and the whole content scrolls by dragging and flinging. Reaching the end calls the
 * OnLoadMoreListener once, and again only after onLoadMoreComplete.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};
	private final List<View> mItems = new ArrayList<View>();
	private View mHeader;
	private int mHeaderShown;
	private final int mColumns;
	private int mContentHeight;
	private int mPendingPosition = -1;

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mLoadingMore;
	// Checking from inside onLayout would let the listener change the children mid-layout.
	private final Runnable mCheckLoadMore = new Runnable() {
		public void run() {
			checkLoadMore();
		}
	};

	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mColumns = Math.max(1, a.getInt(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, 3));
		} else {
			mColumns = Math.max(1, a.getInt(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2));
		}
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	/** Shows the adapter's items from the top and follows its later changes. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		fillItems();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/** Lets the end of the list ask for more again. */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
	}

	@Override
	public int getFirstVisiblePosition() {
		int y = getScrollY();
		if (mHeader != null && (y <= 0 || mHeader.getBottom() > y)) {
			return 0;
		}
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getBottom() > y) {
				return i + getHeaderCount();
			}
		}
		return getHeaderCount();
	}

	/** Scrolls at once so that the item at position is at the top (after the next layout if one is due). */
	public void smoothScrollToPosition(int position) {
		mPendingPosition = position;
		if (!isLayoutRequested() && getWidth() > 0) {
			scrollToPending();
		}
	}

	/** Puts header above the items as position 0. */
	protected void setHeaderView(View header) {
		mHeader = header;
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** How many pixels of the header's bottom are shown; 0 hides it. */
	protected void setHeaderShown(int height) {
		mHeaderShown = Math.max(0, height);
		if (getWidth() > 0) {
			layoutContent();
			invalidate();
		}
	}

	/** The header's full height. */
	protected int getHeaderHeight() {
		return mHeader == null ? 0 : mHeader.getMeasuredHeight();
	}

	private int getHeaderCount() {
		return mHeader == null ? 0 : 1;
	}

	private void fillItems() {
		removeViews(getChildCount() - mItems.size(), mItems.size());
		mItems.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getView(i, null, this);
			LayoutParams lp = view.getLayoutParams();
			addView(view, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mItems.add(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		if (mHeader != null) {
			measureItem(mHeader, width);
		}
		for (View view : mItems) {
			measureItem(view, Math.max(0, getColumnWidth(width)));
		}
	}

	private int getColumnWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight()) / mColumns;
	}

	private static void measureItem(View view, int width) {
		int height = view.getLayoutParams().height;
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height >= 0
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutContent();
		if (mPendingPosition >= 0) {
			scrollToPending();
		}
		removeCallbacks(mCheckLoadMore);
		post(mCheckLoadMore);
	}

	/**
	 * The header spans the width with only its bottom mHeaderShown pixels inside the list; the
	 * items follow it, each in the shortest column so far.
	 */
	private void layoutContent() {
		int width = getWidth();
		int top = getPaddingTop();
		if (mHeader != null) {
			mHeader.layout(0, top, width, top + mHeaderShown);
			mHeader.scrollTo(0, mHeader.getMeasuredHeight() - mHeaderShown);
			top += mHeaderShown;
		}
		int[] bottoms = new int[mColumns];
		Arrays.fill(bottoms, top);
		int columnWidth = getColumnWidth(width);
		for (View view : mItems) {
			int c = 0;
			for (int i = 1; i < mColumns; i++) {
				if (bottoms[i] < bottoms[c]) {
					c = i;
				}
			}
			int left = getPaddingLeft() + c * columnWidth;
			view.layout(left, bottoms[c], left + view.getMeasuredWidth(), bottoms[c] + view.getMeasuredHeight());
			bottoms[c] += view.getMeasuredHeight();
		}
		int bottom = top;
		for (int b : bottoms) {
			bottom = Math.max(bottom, b);
		}
		mContentHeight = bottom + getPaddingBottom();
		if (getScrollY() > getMaxScrollY()) {
			scrollTo(0, getMaxScrollY());
		}
	}

	private int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	private void scrollToPending() {
		int i = mPendingPosition - getHeaderCount();
		mPendingPosition = -1;
		int y = i < 0 || mItems.isEmpty() ? 0 : mItems.get(Math.min(i, mItems.size() - 1)).getTop();
		mScroller.forceFinished(true);
		scrollTo(0, Math.min(y, getMaxScrollY()));
	}

	private void checkLoadMore() {
		if (mOnLoadMoreListener != null && !mLoadingMore && mAdapter != null && mAdapter.getCount() > 0
				&& getHeight() > 0 && getScrollY() + getHeight() >= mContentHeight) {
			mLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	// Touch: children see the touch until it moves more than the touch slop vertically; from
	// then on the list drags. A touch that ends within the slop is a tap on the item under it.

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!track(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.abs(ev.getX() - mDownX) <= mTouchSlop) {
			tapAt((int) ev.getX(), (int) ev.getY() + getScrollY());
		}
		return true;
	}

	/** Follows one touch event; returns whether the list is (or, on UP, was) dragging. */
	private boolean track(MotionEvent ev) {
		int action = ev.getActionMasked();
		float y = ev.getY();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = ev.getX();
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				int dy = (int) (mLastY - y);
				mLastY -= dy;
				onDrag(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean dragged = mDragging;
			mDragging = false;
			if (dragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				onRelease(action == MotionEvent.ACTION_UP ? (int) mVelocityTracker.getYVelocity() : 0);
			}
			return dragged;
		}
		return mDragging;
	}

	private void tapAt(int x, int y) {
		for (int i = 0; i < mItems.size(); i++) {
			View view = mItems.get(i);
			if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
				performItemClick(view, i + getHeaderCount(), mAdapter.getItemId(i));
				return;
			}
		}
	}

	/** The finger moved up by dy pixels (down when negative): scrolls the content along. */
	protected void onDrag(int dy) {
		scrollTo(0, Math.max(0, Math.min(getScrollY() + dy, getMaxScrollY())));
		checkLoadMore();
	}

	/** The finger left after a drag, moving down at velocityY pixels a second: flings. */
	protected void onRelease(int velocityY) {
		if (Math.abs(velocityY) > mMinFling) {
			mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getMaxScrollY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, Math.min(mScroller.getCurrY(), getMaxScrollY()));
			checkLoadMore();
			postInvalidateOnAnimation();
		}
	}
}
