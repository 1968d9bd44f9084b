/*
 * A bottom-sheet share dialog with two buttons, both wired to the one listener given to the
 * constructor, so that listener has to tell the clicked views apart.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.qualaria.uban.R;
import com.qualaria.uban.view.BottomSheet.BottomSheet;
import com.qualaria.uban.view.BottomSheet.ClosableSlidingLayout;

/**
 * 分享时的弹出窗口
 *
 */
public class CircleShareDialog extends BottomSheet {

	View.OnClickListener itemsOnClick;

	public CircleShareDialog(Context context) {
		super(context);
	}
	
	public CircleShareDialog(Context context, int theme) {
		super(context, theme);
	}
	
	
	
	public CircleShareDialog(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		this.itemsOnClick = itemsOnClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout's root must be a ClosableSlidingLayout, or this cast throws.
		ClosableSlidingLayout mDialogView = (ClosableSlidingLayout) View.inflate(getContext(),R.layout.dialog_circleshare,null);
		setContentDialogView(mDialogView);
		
		Button btn_send_text = (Button) mDialogView.findViewById(R.id.btn_send_text);
		Button btn_send_image = (Button) mDialogView.findViewById(R.id.btn_send_image);

		// With the one- or two-argument constructors, itemsOnClick is null and the buttons get no
		// click handler.
		btn_send_text.setOnClickListener(itemsOnClick);
		btn_send_image.setOnClickListener(itemsOnClick);
		
	}

	@Override
	public AbsListView getAbsListView() {
		// The sheet has no list, so there is no AbsListView to return.
		return null;
	}

}
