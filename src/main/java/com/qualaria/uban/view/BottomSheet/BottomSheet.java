/*
 * Sets up a dialog window as a bottom sheet. onCreate drops the title, then setContentDialogView
 * installs the subclass's view and sizes the window to full width at the bottom of the screen.
 * When that view is a ClosableSlidingLayout, the sheet hands itself to it, and during a drag the
 * layout calls back getAbsListView and dismiss.
 */
package com.qualaria.uban.view.BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;

/**
 * A dialog shown as a sheet along the bottom of the screen. Subclasses build their view in
 * onCreate and pass it to {@link #setContentDialogView}; a ClosableSlidingLayout view also closes
 * the sheet when dragged down.
 */
public abstract class BottomSheet extends Dialog {

	public BottomSheet(Context context) {
		super(context);
	}

	public BottomSheet(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content is set; subclasses set their view only after calling
		// super.onCreate, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setContentDialogView(View view) {
		// Without this link the layout still follows a drag, but it cannot dismiss the sheet.
		if (view instanceof ClosableSlidingLayout) {
			((ClosableSlidingLayout) view).setSheet(this);
		}
		setContentView(view);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The list in the sheet, or null: while it is not scrolled to its top, a downward drag scrolls
	 * the list instead of closing the sheet.
	 */
	public abstract AbsListView getAbsListView();
}
