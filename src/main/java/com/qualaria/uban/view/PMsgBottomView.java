/*
 * Inflates a text field and a send button into a horizontal bar and passes each trimmed, non-empty
 * text to one listener. show and hide pair the bar's visibility with the soft keyboard.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualaria.uban.R;

/**
 * The comment input bar of the circle: a text field and a send button. It opens with the soft
 * keyboard; a non-empty text is handed to the listener and the field is cleared.
 */
public class PMsgBottomView extends LinearLayout {

	private final EditText mInput;
	private PMsgBottomListener mListener;

	public interface PMsgBottomListener {
		void sendText(String text);
	}

	public PMsgBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The bar lies over the list, so it needs a background of its own.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		LayoutInflater.from(context).inflate(R.layout.p_msg_bottom_view, this);
		// The field can only be found after inflate, because the layout's children exist only from
		// then on; the send handler reads it on each tap.
		mInput = (EditText) findViewById(R.id.p_msg_input);
		findViewById(R.id.p_msg_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a text of only spaces count as empty, and the trimmed form is
				// what the listener gets.
				String text = mInput.getText().toString().trim();
				// An empty comment is not sent.
				if (TextUtils.isEmpty(text) || mListener == null) {
					return;
				}
				mListener.sendText(text);
				// Cleared only after the listener took the text; when no listener is set the tap
				// returns earlier and the typed text stays.
				mInput.setText("");
			}
		});
	}

	public void setPMsgBottomListener(PMsgBottomListener listener) {
		// A later call replaces the listener; passing null stops sending.
		mListener = listener;
	}

	public void setHintText(String hint) {
		mInput.setHint(hint);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Focus comes first so the keyboard opens for this field.
		mInput.requestFocus();
		inputMethodManager().showSoftInput(mInput, 0);
	}

	public void hide() {
		// The keyboard is hidden with the field's window token before the bar leaves the layout.
		inputMethodManager().hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		setVisibility(View.GONE);
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
