/*
 * Declares a page indicator that follows a ViewPagerCompat: it binds with a starting page, selects
 * pages, forwards page changes and refreshes when the page list changes.
 */
package com.qualaria.uban.view.viewpagerindicator;

import com.qualaria.uban.view.ViewPagerCompat;

public interface PageIndicatorCompat extends
		ViewPagerCompat.OnPageChangeListener {

	/**
	 * Set Viewpager Adapter
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPagerCompat view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPagerCompat.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
