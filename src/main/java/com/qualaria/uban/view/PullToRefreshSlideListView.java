/*
 * Fits a SlideListView into the pull-to-refresh base class, which calls createRefreshableView to
 * build the inner list and uses the vertical direction for pulls.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.roamer.slidelistview.SlideListView;

/**
 * Pull to refresh around a SlideListView, as PullToRefreshListView is around a ListView.
 */
public class PullToRefreshSlideListView extends PullToRefreshAdapterViewBase<SlideListView> {

	public PullToRefreshSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected SlideListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout attributes go to the inner list as well, so its list settings come from the
		// same XML.
		SlideListView listView = new SlideListView(context, attrs);
		// The inner list must not take over the id the layout gives this view.
		listView.setId(android.R.id.list);
		return listView;
	}
}
