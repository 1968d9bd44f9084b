/*
 * Inflates the layout from inflateLayoutId once and returns that same root view on every later
 * onCreateView, detaching it from any old parent first. The abstract onCreateView(Bundle, boolean)
 * runs each time, with true only for the first inflation, so subclasses do their one-time view
 * setup under that flag.
 */
package com.qualaria.uban.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates its layout once and keeps the view across view re-creations (as in a
 * ViewPager), so subclasses set their views up only when it is new.
 */
public abstract class EasyFragment extends Fragment {
	private View mRootView;

	/**
	 * @return the layout of this fragment
	 */
	protected abstract int inflateLayoutId();

	/**
	 * Called on every view creation.
	 *
	 * @param createView true when the root view was just inflated
	 */
	protected abstract void onCreateView(Bundle savedInstanceState, boolean createView);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean createView;
		if (mRootView == null) {
			mRootView = inflater.inflate(inflateLayoutId(), container, false);
			createView = true;
		} else {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				// A view can have only one parent; returning it still attached to its old
				// container would throw IllegalStateException when the framework adds it again.
				parent.removeView(mRootView);
			}
			createView = false;
		}
		onCreateView(savedInstanceState, createView);
		return mRootView;
	}

	public View findViewById(int id) {
		// Returns null before the first onCreateView.
		return mRootView == null ? null : mRootView.findViewById(id);
	}
}
