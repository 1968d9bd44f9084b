// Part of the working replacement of the roamer SlideListView library (not served by any registry).
package com.roamer.slidelistview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One row of a SlideListView: the front view slides sideways to uncover a back view. The offset
 * is the front view's shift, positive when the left back view shows, negative for the right one.
 */
class SlideItemView extends FrameLayout {

	private View mFrontView;
	private View mLeftBackView;
	private View mRightBackView;
	private int mOffset;

	SlideItemView(Context context) {
		super(context);
	}

	void setLeftBackView(View view) {
		mLeftBackView = view;
		addBackView(view);
	}

	void setRightBackView(View view) {
		mRightBackView = view;
		addBackView(view);
	}

	private void addBackView(View view) {
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
			addView(view);
		}
	}

	void setFrontView(View view) {
		mFrontView = view;
		addView(view);
	}

	int getOffset() {
		return mOffset;
	}

	boolean isOpened() {
		return mOffset != 0;
	}

	/**
	 * Moves the front view to the offset, kept within the back views the mode allows.
	 */
	void slideTo(int offset, SlideListView.SlideMode mode) {
		int max = mLeftBackView != null && (mode == SlideListView.SlideMode.LEFT || mode == SlideListView.SlideMode.BOTH)
				? mLeftBackView.getWidth() : 0;
		int min = mRightBackView != null && (mode == SlideListView.SlideMode.RIGHT || mode == SlideListView.SlideMode.BOTH)
				? -mRightBackView.getWidth() : 0;
		setOffset(Math.max(min, Math.min(max, offset)), false);
	}

	/**
	 * After a drag: opens fully when more than half of the back view shows, else closes.
	 */
	void settle() {
		View back = mOffset > 0 ? mLeftBackView : mRightBackView;
		if (back != null && Math.abs(mOffset) * 2 > back.getWidth()) {
			setOffset(mOffset > 0 ? back.getWidth() : -back.getWidth(), true);
		} else {
			close();
		}
	}

	void close() {
		setOffset(0, true);
	}

	private void setOffset(final int offset, boolean animate) {
		mOffset = offset;
		if (mLeftBackView != null && offset > 0) {
			mLeftBackView.setVisibility(View.VISIBLE);
		}
		if (mRightBackView != null && offset < 0) {
			mRightBackView.setVisibility(View.VISIBLE);
		}
		Runnable hideBackViews = new Runnable() {
			@Override
			public void run() {
				if (mOffset == 0) {
					if (mLeftBackView != null) {
						mLeftBackView.setVisibility(View.INVISIBLE);
					}
					if (mRightBackView != null) {
						mRightBackView.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		mFrontView.animate().cancel();
		if (animate) {
			mFrontView.animate().translationX(offset).withEndAction(hideBackViews);
		} else {
			mFrontView.setTranslationX(offset);
			hideBackViews.run();
		}
	}
}
