/*
 * Shows the outcome of a temperament or emotion-attachment test, computed from an answer string
 * passed in the launch intent. handleArguments first checks that the string is non-empty and has
 * exactly two comma-separated parts. It then turns the string into a result index through
 * TestHelper and, if any step fails, shows a data_exception toast and finishes. initView loads the
 * name and description arrays for the test type, and updateUI shows the entries at that index.
 */
package com.qualaria.uban.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.qualaria.uban.R;
import com.qualaria.uban.helper.TestHelper;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.ToastUtil;

public class TypeTestResultActivity extends BaseActivity {
	/**
	 * Key for the test type; the key below it carries the answer string.
	 */
	private static final String KEY_TYPE = "key_type";
	private static final String KEY_TYPE_RESULT = "key_type_result";

	/**
	 * 气质类型测试
	 */
	public static final int TYPE_TEMPERAMENT = 1;

	/**
	 * 情感依赖测试
	 */
	public static final int TYPE_EMOTION_ATTACHMENT = 2;

	private int mType;

	private TextView txt_type;
	private TextView txt_type_des;

	private String[] types = null;
	private String[] typeDes = null;

	/**
	 * Stays -1 until a valid result is computed, and updateUI shows nothing while it is -1.
	 */
	private int mResult = -1;

	public static Intent getInstance(Context context, int type, String result) {
		Intent intent = new Intent(context, TypeTestResultActivity.class);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_TYPE_RESULT, result);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_test_reslut);
		handleArguments();
		initView();
	}

	private void handleArguments() {
		if (getIntent() != null) {
			mType = getIntent().getIntExtra(KEY_TYPE, TYPE_TEMPERAMENT);

			String result = getIntent().getStringExtra(KEY_TYPE_RESULT);
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(this, R.string.data_exception);
				// finish() does not stop onCreate, so initView still runs afterwards. The return
				// only skips the parsing steps.
				finish();
				return;
			}

			// String.split does not return null. An input like "1,2,3" gives three parts and is
			// rejected.
			String[] values = result.split(",");
			if (values == null || values.length != 2) {
				ToastUtil.showToast(this, R.string.data_exception);
				finish();
				return;
			}

			if (mType == TYPE_TEMPERAMENT) {
				mResult = TestHelper.getTemperamentTypeResult(result);
			} else {
				mResult = TestHelper.getEmotionAttachmentTypeResult(result);
			}
			
			// There is no return after finish() here, but mResult of -1 keeps updateUI from
			// touching the labels.
			if(mResult == -1){
				ToastUtil.showToast(this, R.string.data_exception);
				finish();
			}

		} else {
			// Without an intent, mType falls back to the temperament test and mResult stays -1.
			mType = TYPE_TEMPERAMENT;
		}
	}

	private void initView() {
		if (mType == TYPE_TEMPERAMENT) {
			getSupportActionBar().setTitle(R.string.test_temperament_type);

			types = getResources().getStringArray(
					R.array.array_test_temperament_type);

			typeDes = getResources().getStringArray(
					R.array.array_test_temperament_type_des);
		} else {
			getSupportActionBar().setTitle(
					R.string.test_emotion_attachment_type);

			types = getResources().getStringArray(
					R.array.array_test_emotion_attachment_type);
			
			typeDes = getResources().getStringArray(
					R.array.array_test_emotion_attachment_des);
		}

		txt_type = (TextView) findViewById(R.id.txt_type);
		txt_type_des = (TextView) findViewById(R.id.txt_type_des);

		updateUI();
	}

	/**
	 * Each label is set only when mResult is a valid index into its own array, so arrays of
	 * different lengths are handled separately.
	 */
	private void updateUI() {
		if (mResult >= 0 && types != null && mResult < types.length) {
			txt_type.setText(types[mResult]);
		}

		if (mResult >= 0 && typeDes != null && mResult < typeDes.length) {
			txt_type_des.setText(typeDes[mResult]);
		}
	}
}
