/*
 * Passes each size change of the layout to one listener, after the base class has handled the new
 * size.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes, e.g. when the soft keyboard resizes the window.
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, a size change only reaches LinearLayout; a later
		// setOnResizeListener replaces the earlier listener.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
