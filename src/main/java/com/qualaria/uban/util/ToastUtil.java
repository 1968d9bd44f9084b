/*
 * Shows short or long toasts through one shared custom layout, plus a watcher that keeps an
 * EditText within a length limit. Each showMsg or showMsgLong overload first gets a toast from
 * createToast, then sets its duration (and in one case its gravity) and shows it. createToast
 * inflates the layout, puts the text in it and places it full width at the bottom, lifted by a
 * dimension resource. showToast, showErrorNet and showErrorData add a null-context check before
 * delegating to showMsg. addEditTextNumChanged builds its own centered red-text toast and does not
 * use the shared layout.
 */
package com.qualaria.uban.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.uban.R;

/**
 * Toast工具类
 */
public class ToastUtil {

    /**
     * 当输入框中输入达到最大时候要提示
     *
     * @param context
     * @param mTextEdit
     * @param maxTextNum
     */
    public static void addEditTextNumChanged(final Context context, final EditText mTextEdit, final int maxTextNum) {
        // The watcher saves the whole current text in onTextChanged, and afterTextChanged checks
        // its length against maxTextNum.
        mTextEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 变化后的文本
            private boolean isEdit = true; // 是否在编辑
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // 超出最大长度时提示并删除光标前的字符
            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mTextEdit.getSelectionStart();
                selectionEnd = mTextEdit.getSelectionEnd();
                Log.i("zhangsan1", selectionStart + "");
                // Example: with maxTextNum 10 and the cursor at 11 after typing an eleventh
                // character, the toast shows, the range from 10 to 11 is deleted, and the cursor
                // goes back to 10.
                if (temp.length() > maxTextNum) {
                    // makeText is only used to get a toast object here, because its view is
                    // replaced by a plain red TextView that shows the same message in the center.
                    Toast mToast = Toast.makeText(context, "只能输入" + maxTextNum + "个字符哦", Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    TextView mTextView = new TextView(context);
                    mTextView.setText("只能输入" + maxTextNum + "个字符哦");
                    mTextView.setTextColor(Color.RED);
                    mToast.setView(mTextView);
                    mToast.show();

                    // With no selection, start and end are equal, so this removes exactly one
                    // character, the one just before the cursor.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // setText runs this watcher again; after a single-character trim the length
                    // equals the limit, so the nested pass does nothing.
                    mTextEdit.setText(s);
                    // setText moves the cursor, so it is put back where the removed character was.
                    mTextEdit.setSelection(tempSelection);
                }
            }
        });
    }


    public static void showErrorNet(Context context) {
        if (context != null) showToast(context, R.string.net_exception);
    }

    public static void showErrorData(Context context) {
        if (context != null) showToast(context, R.string.data_exception);
    }

    public static void showToast(Context context, String message) {
        if (context != null) showMsg(context, message);
    }

    public static void showToast(Context context, int messageResId) {
        // No format arguments are passed, so this resolves to the varargs showMsg overload with an
        // empty params array.
        if (context != null) showMsg(context, messageResId);
    }

    /**
     * 显示短时间的提示，通常Toast显示在屏幕的最下方
     *
     * @param context
     * @param msg
     */
    public static void showMsg(Context context, String msg) {
        Toast toast = createToast(context, msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示长时间的提示，通常Toast显示在屏幕的最下方
     *
     * @param context
     * @param msg
     */
    public static void showMsgLong(Context context, String msg) {
        Toast toast = createToast(context, msg);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * position is a Gravity value that replaces the bottom placement set in createToast, and both
     * offsets are reset to 0.
     */
    public static void showMsg(Context context, String msg, int position) {
        Toast toast = createToast(context, msg);
        toast.setGravity(position, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 短时间显示的提示，通常Toast显示在屏幕的最下方
     *
     * @param context
     * @param id
     * @param params  替换id的占位
     */
    public static void showMsg(Context context, int id, Object... params) {
        // getString formats the resource with params the way String.format does; for example "%1$d
        // new" with 3 gives "3 new".
        String msg = context.getResources().getString(id, params);
        Toast toast = createToast(context, msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 长时间间显示的提示，通常Toast显示在屏幕的最底部
     *
     * @param context
     * @param id
     * @param params  替换id的占位
     */
    public static void showMsgLong(Context context, int id, Object... params) {
        String msg = context.getResources().getString(id, params);
        Toast toast = createToast(context, msg);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static Toast createToast(Context context, String msg) {
        // The layout is inflated with a null root, so it has no parent when Toast takes it as its
        // view.
        View layout = LayoutInflater.from(context).inflate(R.layout.common_toast_layout, null);
        TextView contentTv = (TextView) layout.findViewById(R.id.text_content);
        contentTv.setText(msg);
        Toast toast = new Toast(context);
        // BOTTOM combined with FILL_HORIZONTAL stretches the toast across the screen width, and
        // the y offset is the dimension resource converted to pixels.
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, context.getResources().getDimensionPixelSize(R.dimen.dimen_30dp));
        toast.setView(layout);
        return toast;
    }

}
