/*
 * A popup with report and Dispise actions for one message. The constructor builds and measures the
 * content once and fixes the popup to that size. show stores the message id and places the popup
 * above the anchor. Each action passes that stored id to the listener and then dismisses. Call
 * setOperationMoreListener before any click and show before each use, because clicks read whatever
 * msgId was last stored.
 */
package com.qualaria.uban.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaria.uban.R;

public class OperationMorePopWindow {

    private TextView txtReport;
    private TextView txtDispise;

    private int mOperationMorePopWidth;
    private int mOperationMorePopHeight;

    private PopupWindow mPopupWindow;

    private OperationMoreListener listener;

    private String msgId;

    public OperationMorePopWindow(Context context) {
        mPopupWindow = new PopupWindow(context);
        // On older Android versions a PopupWindow needs a background for outside touches and the
        // back key to dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);

        View rootView = LayoutInflater.from(context).inflate(R.layout.p_msg_operation_more_pop_view, null);

        // An UNSPECIFIED spec lets the view report its natural size, and that size becomes the
        // popup's fixed width and height.
        int w = View.MeasureSpec.makeMeasureSpec(0,

                View.MeasureSpec.UNSPECIFIED);

        int h = View.MeasureSpec.makeMeasureSpec(0,

                View.MeasureSpec.UNSPECIFIED);

        rootView.measure(w, h);

        mOperationMorePopHeight = rootView.getMeasuredHeight();

        mOperationMorePopWidth = rootView.getMeasuredWidth();


        mPopupWindow.setHeight(mOperationMorePopHeight);

        mPopupWindow.setWidth(mOperationMorePopWidth);

        mPopupWindow.setAnimationStyle(R.style.IMAnimation_Popwindow);

        mPopupWindow.setContentView(rootView);

        txtReport = (TextView) rootView.findViewById(R.id.txtReport);
        txtDispise = (TextView) rootView.findViewById(R.id.txtDispise);

        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is skipped, but the popup is still dismissed.
                if (listener != null)
                    listener.onReport(msgId);
                dismiss();

            }
        });

        txtDispise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDispise(msgId);
                dismiss();
            }
        });


    }

    public void show(View anchorView, String msgId) {
        this.msgId = msgId;
        // showAsDropDown starts at the anchor's bottom, so moving up by both heights puts the
        // popup just above the anchor. For example, a 48px anchor and a 100px popup give a y
        // offset of -148, and x is shifted 10px left.
        mPopupWindow.showAsDropDown(anchorView, -10, -(mOperationMorePopHeight + anchorView.getHeight()));
    }

    public void setOperationMoreListener(OperationMoreListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }


    public interface OperationMoreListener {
        void onReport(String msgId);

        void onDispise(String msgId);
    }

}
