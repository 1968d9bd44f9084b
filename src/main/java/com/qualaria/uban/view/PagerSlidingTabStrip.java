/*
 * Shows one equal-width tab per page in a scroll view and draws a 2dp indicator under them.
 * setViewPager installs the page listener and builds the tabs. The listener then writes the
 * current page and scroll offset, which onDraw reads to place the indicator between two tabs. Page
 * selections recolour the tabs and reach the caller's listener. Tab taps go back to the pager, so
 * pager and strip stay in step whichever side moves.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaria.uban.R;
import com.qualaria.uban.interfaces.PagerSlideEventInterface;

/**
 * A row of equal tabs bound to a ViewPager: a tab tap selects its page, and a line under the tabs
 * follows the pager's scrolling. Titles come from the adapter's page titles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint();
	/**
	 * Height in pixels, fixed at construction from 2dp.
	 */
	private final int mIndicatorHeight;

	private ViewPager mPager;
	private PagerSlideEventInterface mListener;

	/** The page the indicator starts from, and how far it has moved towards the next one. */
	private int mCurrentPosition;
	private float mPositionOffset;

	/**
	 * One listener object for the strip's whole life, so it can be removed again on a rebind.
	 */
	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mPositionOffset = positionOffset;
			// Redraws on every scroll step so the indicator moves with the finger.
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// Colours change only once a page is selected, not during the drag.
			updateTabColors(position);
			if (mListener != null) {
				mListener.viewPagerPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to the strip's width, so the weighted tabs share
		// that width.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Without this, onDraw may be skipped and the indicator never drawn.
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 2dp in pixels; at density 3 this gives 6.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mIndicatorPaint.setColor(getResources().getColor(R.color.tab_indicator));
	}

	/**
	 * Binds the strip to a pager whose adapter is already set.
	 *
	 * @param tabCount the number of tabs, one per page from page 0
	 * @param listener told of each page selection
	 */
	public void setViewPager(ViewPager pager, int tabCount, PagerSlideEventInterface listener) {
		// Unhooks the old pager so a second call does not leave the strip following two pagers.
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		mListener = listener;
		pager.addOnPageChangeListener(mPageListener);

		mTabsContainer.removeAllViews();
		for (int i = 0; i < tabCount; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			// The adapter must already be set, or there is no adapter to ask for titles.
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives all tabs the same share: four tabs in a 400px strip get
			// 100px each.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		// Starts from the pager's current page with no offset, so the indicator sits under that
		// tab before any scroll.
		mCurrentPosition = pager.getCurrentItem();
		mPositionOffset = 0f;
		updateTabColors(mCurrentPosition);
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(getResources().getColor(
					i == selected ? R.color.tab_text_selected : R.color.tab_text_normal));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		// Nothing to draw before tabs exist, or when the pager is on a page beyond the tab count.
		if (count == 0 || mCurrentPosition >= count) {
			return;
		}
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// On the last tab, or when no scroll is under way, the indicator stays on the current tab.
		if (mPositionOffset > 0f && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Moves both edges part of the way to the next tab: current 0-100, next 100-200 and
			// offset 0.25 give 25-125.
			left += (next.getLeft() - left) * mPositionOffset;
			right += (next.getRight() - right) * mPositionOffset;
		}
		int height = getHeight();
		// Drawn as the bottom band of the view, mIndicatorHeight tall.
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}
}
