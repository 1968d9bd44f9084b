// A working replacement of the roamer SlideListView library's adapter (the library is not served
// by any registry): rows made by createConvertView hold a front view over optional back views.
package com.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Adapter of a {@link SlideListView}: each row has a front view (getFrontViewId) and may have a
 * back view on the left and on the right (layout id 0 = none), shown when the row slides open.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	public SlideBaseAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Which ways the row may slide open: towards each side that has a back view.
	 */
	public SlideListView.SlideMode getSlideModeInPosition(int position) {
		boolean left = getLeftBackViewId(position) != 0;
		boolean right = getRightBackViewId(position) != 0;
		if (left && right) {
			return SlideListView.SlideMode.BOTH;
		}
		if (left) {
			return SlideListView.SlideMode.LEFT;
		}
		return right ? SlideListView.SlideMode.RIGHT : SlideListView.SlideMode.NONE;
	}

	public abstract int getFrontViewId(int position);

	public abstract int getLeftBackViewId(int position);

	public abstract int getRightBackViewId(int position);

	/**
	 * Builds a row for the position: its back views, with the front view on top of them. Views of
	 * all three layouts are found through the returned view.
	 */
	protected View createConvertView(int position) {
		SlideItemView item = new SlideItemView(mInflater.getContext());
		item.setLeftBackView(inflateBackView(getLeftBackViewId(position), item, Gravity.START));
		item.setRightBackView(inflateBackView(getRightBackViewId(position), item, Gravity.END));
		item.setFrontView(mInflater.inflate(getFrontViewId(position), item, false));
		return item;
	}

	private View inflateBackView(int layoutId, ViewGroup parent, int gravity) {
		if (layoutId == 0) {
			return null;
		}
		View back = mInflater.inflate(layoutId, parent, false);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) back.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = gravity;
		return back;
	}
}
