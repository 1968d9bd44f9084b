package com.qualaria.uban.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager that follows its page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 * @param initialPosition
	 *            , 初始页显示
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Listener to which page-change events are passed on.
	 */
	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener);

	/**
	 * <p>
	 * Notify the indicator that the fragment list has changed.
	 * </p>
	 */
	public void notifyDataSetChanged();
}
