package com.zenmenix.caixinimage.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenmenix.caixinimage.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The waterfall list with a pull-to-refresh header (layout ptr_header) at position 0, hidden
 * while idle. Pulling it down from the top by at least 60dp and letting go calls the
 * OnRefreshListener; the header then stays shown with its spinner until onRefreshComplete.
 * A shorter pull springs back.
 */
public class MultiColumnPullToRefreshListView extends MultiColumnListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private final View mArrow;
	private final View mSpinner;
	private final TextView mText;
	private final TextView mLastUpdated;
	private final int mThreshold;
	private int mState = -1;
	private int mPull;
	private OnRefreshListener mOnRefreshListener;

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.ptr_header, null);
		mArrow = header.findViewById(R.id.ptr_id_image);
		mSpinner = header.findViewById(R.id.ptr_id_spinner);
		mText = (TextView) header.findViewById(R.id.ptr_id_text);
		mLastUpdated = (TextView) header.findViewById(R.id.ptr_id_last_updated);
		mLastUpdated.setVisibility(View.GONE);
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		setHeaderView(header);
		showState(IDLE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Hides the header again and notes the time of this refresh in it. */
	public void onRefreshComplete() {
		String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
		mLastUpdated.setText(getResources().getString(R.string.ptr_last_updated, time));
		mLastUpdated.setVisibility(View.VISIBLE);
		mPull = 0;
		showState(IDLE);
		setHeaderShown(0);
	}

	/** At the top, pulling down (or back up while pulled) moves the header instead of the content. */
	@Override
	protected void onDrag(int dy) {
		if (mState != REFRESHING && getScrollY() == 0 && (mPull > 0 || dy < 0)) {
			mPull = Math.max(0, mPull - dy);
			setHeaderShown(mPull);
			showState(mPull == 0 ? IDLE : mPull >= mThreshold ? RELEASE : PULL);
		} else {
			super.onDrag(dy);
		}
	}

	@Override
	protected void onRelease(int velocityY) {
		if (mPull == 0) {
			super.onRelease(velocityY);
			return;
		}
		mPull = 0;
		if (mState == RELEASE) {
			showState(REFRESHING);
			setHeaderShown(getHeaderHeight());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		} else {
			showState(IDLE);
			setHeaderShown(0);
		}
	}

	private void showState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mArrow.setRotation(state == RELEASE ? 180 : 0);
		mSpinner.setVisibility(state == REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mText.setText(state == REFRESHING ? R.string.ptr_refreshing
				: state == RELEASE ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
	}
}
