// A working replacement of the roamer SlideListView library (not served by any registry): a
// ListView whose rows slide sideways under a finger to show a back view (e.g. a delete button).
package com.roamer.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a {@link SlideBaseAdapter}. A sideways drag on a row slides its front view as
 * far as the row's back view allows; on release the row opens fully or closes. At most one row is
 * open: a touch anywhere else first closes it.
 */
public class SlideListView extends ListView {

	/** Which ways a row may slide open. */
	public enum SlideMode {
		NONE, LEFT, RIGHT, BOTH
	}

	private final int mTouchSlop;
	private SlideBaseAdapter mSlideAdapter;

	private SlideItemView mOpenedItem;
	private SlideItemView mTouchedItem;
	private SlideMode mTouchedMode = SlideMode.NONE;
	private float mDownX;
	private float mDownY;
	private int mStartOffset;
	private boolean mSliding;
	/** The gesture that closed the open row goes no further. */
	private boolean mSwallowGesture;

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A row going off screen or being rebound to other data starts closed.
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view instanceof SlideItemView) {
					((SlideItemView) view).slideTo(0, SlideMode.NONE);
					if (view == mOpenedItem) {
						mOpenedItem = null;
					}
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mSlideAdapter = adapter instanceof SlideBaseAdapter ? (SlideBaseAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSliding = false;
				findTouchedItem((int) mDownX, (int) mDownY);
				mSwallowGesture = mOpenedItem != null && mOpenedItem != mTouchedItem;
				if (mSwallowGesture) {
					mOpenedItem.close();
					mOpenedItem = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mSwallowGesture && !mSliding && mTouchedItem != null && mTouchedMode != SlideMode.NONE) {
					float dx = ev.getX() - mDownX;
					if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
						startSliding(ev);
					}
				}
				break;
		}
		if (mSwallowGesture) {
			return true;
		}
		if (mSliding) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					mTouchedItem.slideTo(mStartOffset + (int) (ev.getX() - mDownX), mTouchedMode);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mTouchedItem.settle();
					mOpenedItem = mTouchedItem.isOpened() ? mTouchedItem : null;
					mSliding = false;
					break;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void findTouchedItem(int x, int y) {
		mTouchedItem = null;
		mTouchedMode = SlideMode.NONE;
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || mSlideAdapter == null) {
			return;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		int adapterPosition = position - getHeaderViewsCount();
		if (child instanceof SlideItemView && adapterPosition >= 0 && adapterPosition < mSlideAdapter.getCount()) {
			mTouchedItem = (SlideItemView) child;
			mTouchedMode = mSlideAdapter.getSlideModeInPosition(adapterPosition);
		}
	}

	/**
	 * The drag becomes a slide: the list and its parents stop handling it as a tap or a scroll.
	 */
	private void startSliding(MotionEvent ev) {
		mSliding = true;
		mStartOffset = mTouchedItem.getOffset();
		mDownX = ev.getX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}
}
