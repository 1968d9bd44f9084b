/*
 * Adds nothing to ViewPager: both constructors pass straight through, so it can be made in code or
 * inflated from XML.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support ViewPager under the name the guide pages and compat indicators use; its nested
 * OnPageChangeListener and PageTransformer and setPageTransformer are the ViewPager ones.
 */
public class ViewPagerCompat extends ViewPager {

	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
