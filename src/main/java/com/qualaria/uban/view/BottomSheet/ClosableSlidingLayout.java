/*
 * Follows a vertical drag on the sheet's view. onInterceptTouchEvent watches gestures meant for
 * the children and takes one over once a downward pull passes the touch slop. onTouchEvent then
 * moves the view with the finger and, on release, either dismisses the sheet or slides back.
 * mDownY and mDragging carry the gesture state between the two methods.
 */
package com.qualaria.uban.view.BottomSheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * The root of a BottomSheet's view: it follows a downward drag and closes the sheet when dragged
 * down by more than a third of its height, or slides back otherwise.
 */
public class ClosableSlidingLayout extends FrameLayout {

	private final int mTouchSlop;
	private BottomSheet mSheet;
	private float mDownY;
	private boolean mDragging;

	public ClosableSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setSheet(BottomSheet sheet) {
		mSheet = sheet;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y is used because translating this view also moves its local
				// coordinates.
				mDownY = ev.getRawY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfPulledDown(ev);
				break;
		}
		// Returning true takes the rest of the gesture away from the child, so the list or button
		// under the finger receives a cancel.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfPulledDown(ev);
				if (mDragging) {
					// The offset is clamped at 0, so the sheet never moves above its resting
					// place.
					setTranslationY(Math.max(0f, ev.getRawY() - mDownY));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// With a height of 900, for example, a 400 px pull passes 300 and dismisses,
					// while a 200 px pull slides back. The translation is reset so a sheet shown
					// again starts in place.
					if (getTranslationY() > getHeight() / 3f && mSheet != null) {
						mSheet.dismiss();
						setTranslationY(0f);
					} else {
						animate().translationY(0f);
					}
				}
				mDragging = false;
				break;
		}
		// Always returning true keeps the move and up events coming even when the down landed on
		// no child.
		return true;
	}

	private void startDragIfPulledDown(MotionEvent ev) {
		if (!mDragging && ev.getRawY() - mDownY > mTouchSlop) {
			AbsListView list = mSheet == null ? null : mSheet.getAbsListView();
			// While the list can still scroll up, the pull scrolls the list instead of the sheet.
			mDragging = list == null || !list.canScrollVertically(-1);
		}
	}
}
