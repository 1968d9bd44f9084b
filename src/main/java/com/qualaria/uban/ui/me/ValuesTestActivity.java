/*
 * Lets the user rank four different values for either the ultimate or the instrumental values
 * test, and submits the ranking to the user-update endpoint. The type extra decides the title, the
 * prompt texts, the option array, the request parameter name and the event code. Each of the four
 * rows opens a single-choice dialog. checkSelect rejects an option that another row already holds,
 * so the stored indices stay distinct, and updateUI copies the chosen labels into the rows.
 * Submitting requires all four picks. On success the activity refreshes user info, posts a
 * TestResultUpdateEvent with the comma-joined indices and finishes.
 */
package com.qualaria.uban.ui.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.event.TestResultUpdateEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ValuesTestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * getInstance writes the type under this key and handleArguments reads it back.
	 */
	private static final String KEY_VALUES_TYPE = "key_values_type";

	/**
	 * 终极价值观
	 */
	public static final int VALUES_TYPE_ULTIMATE = 1;

	/**
	 * 工具性价值观
	 */
	public static final int VALUES_TYPE_INSTRUMENTAL = 2;

	/**
	 * Any value other than VALUES_TYPE_ULTIMATE is treated as the instrumental test in initView
	 * and updateData.
	 */
	private int mValuesType;

	/**
	 * These tell the shared dialog callback and checkSelect which of the four rows is being
	 * edited.
	 */
	private static final int INDEX_ONE = 1;
	private static final int INDEX_TWO = 2;
	private static final int INDEX_THREE = 3;
	private static final int INDEX_FOUR = 4;

	private TextView txtOrderOne;
	private TextView txtOrderTwo;
	private TextView txtOrderThree;
	private TextView txtOrderFour;

	/**
	 * Each holds an index into dialogContent, and -1 means unset. Once set, the four indices are
	 * kept pairwise distinct by checkSelect.
	 */
	private int orderOne = -1;
	private int orderTwo = -1;
	private int orderThree = -1;
	private int orderFour = -1;

	/**
	 * Unlike in TypeTestActivity, the option list is chosen in initView and depends on the test
	 * type.
	 */
	private String[] dialogContent = null;

	private ProgressDialog mProgressDialog;

	public static Intent getInstance(Context context, int type) {
		Intent intent = new Intent(context, ValuesTestActivity.class);
		intent.putExtra(KEY_VALUES_TYPE, type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_values_test);
		// handleArguments must run first, because initView picks its texts and options from
		// mValuesType.
		handleArguments();
		initView();

		mProgressDialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait));
	}

	private void handleArguments() {
		if (getIntent() != null) {
			// If the extra is missing, the screen falls back to the ultimate values test.
			mValuesType = getIntent().getIntExtra(KEY_VALUES_TYPE,
					VALUES_TYPE_ULTIMATE);
		} else {
			mValuesType = VALUES_TYPE_ULTIMATE;
		}
	}

	private void initView() {

		if (mValuesType == VALUES_TYPE_ULTIMATE) {
			getSupportActionBar().setTitle(R.string.ultimate_values_test);

			((TextView) findViewById(R.id.txt_select))
					.setText(R.string.select_ultimate_values);
			((TextView) findViewById(R.id.txt_question))
					.setText(R.string.ultimate_values_question);

			dialogContent = getResources().getStringArray(
					R.array.array_test_ultimate_values_select);
		} else {
			getSupportActionBar().setTitle(R.string.instrumental_values_test);

			((TextView) findViewById(R.id.txt_select))
					.setText(R.string.select_instrumental_values);
			((TextView) findViewById(R.id.txt_question))
					.setText(R.string.instrumental_values_question);

			dialogContent = getResources().getStringArray(
					R.array.array_test_instrumental_values_select);
		}

		findViewById(R.id.layout_order_one).setOnClickListener(this);
		findViewById(R.id.layout_order_two).setOnClickListener(this);
		findViewById(R.id.layout_order_three).setOnClickListener(this);
		findViewById(R.id.layout_order_four).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		txtOrderOne = (TextView) findViewById(R.id.txt_order_one);
		txtOrderTwo = (TextView) findViewById(R.id.txt_order_two);
		txtOrderThree = (TextView) findViewById(R.id.txt_order_three);
		txtOrderFour = (TextView) findViewById(R.id.txt_order_four);

		updateUI();
	}

	/**
	 * Copies the label of each chosen option into its row, skipping -1 and any out-of-range index.
	 */
	private void updateUI() {
		if (orderOne >= 0 && dialogContent != null
				&& orderOne < dialogContent.length) {
			txtOrderOne.setText(dialogContent[orderOne]);
		}
		if (orderTwo >= 0 && dialogContent != null
				&& orderTwo < dialogContent.length) {
			txtOrderTwo.setText(dialogContent[orderTwo]);
		}
		if (orderThree >= 0 && dialogContent != null
				&& orderThree < dialogContent.length) {
			txtOrderThree.setText(dialogContent[orderThree]);
		}
		if (orderFour >= 0 && dialogContent != null
				&& orderFour < dialogContent.length) {
			txtOrderFour.setText(dialogContent[orderFour]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			updateData();
			break;

		case R.id.layout_order_one:
			showSelectDialog(INDEX_ONE);
			break;

		case R.id.layout_order_two:
			showSelectDialog(INDEX_TWO);
			break;

		case R.id.layout_order_three:
			showSelectDialog(INDEX_THREE);
			break;

		case R.id.layout_order_four:
			showSelectDialog(INDEX_FOUR);
			break;

		default:
			break;
		}
	}

	/**
	 * Item 0 is shown checked but is not stored until it is tapped. A rejected tap leaves the
	 * dialog open, so the user can pick a different option.
	 */
	private void showSelectDialog(final int index) {
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(dialogContent, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The tapped position is stored only if no other row already holds
								// it.
								boolean ret = checkSelect(index, which);

								if (ret) {
									dialog.dismiss();
									switch (index) {
									case INDEX_ONE:
										orderOne = which;
										break;

									case INDEX_TWO:
										orderTwo = which;
										break;

									case INDEX_THREE:
										orderThree = which;
										break;

									case INDEX_FOUR:
										orderFour = which;
										break;

									default:
										break;
									}

									updateUI();
									dialog.dismiss();
								}
							}
						}).setCancelable(true).create().show();

	}

	/**
	 * Compares the tapped position with the other three rows only. Re-picking a row's own current
	 * option therefore passes, and unset rows at -1 never match a list position. Example: with
	 * orderOne 3, tapping item 3 from row two returns false and shows select_same_alert.
	 */
	private boolean checkSelect(int index, int which) {
		boolean ret = false;

		switch (index) {
		case INDEX_ONE:
			if (which != orderTwo && which != orderThree && which != orderFour) {
				ret = true;
			}
			break;

		case INDEX_TWO:
			if (which != orderOne && which != orderThree && which != orderFour) {
				ret = true;
			}
			break;

		case INDEX_THREE:
			if (which != orderOne && which != orderTwo && which != orderFour) {
				ret = true;
			}
			break;

		case INDEX_FOUR:
			if (which != orderOne && which != orderTwo && which != orderThree) {
				ret = true;
			}
			break;

		default:
			break;
		}

		if (!ret) {
			ToastUtil.showMsg(this, R.string.select_same_alert);
		}

		return ret;
	}

	private void updateData() {
		// Submits only when all four rows are set. Otherwise it shows not_select_alert and sends
		// nothing.
		if (orderOne >= 0 && orderTwo >= 0 && orderThree >= 0 && orderFour >= 0) {
			final StringBuilder sb = new StringBuilder();
			// For example, picks 3, 0, 5 and 1 give "3,0,5,1". The same string goes to the server
			// and into the event.
			sb.append(orderOne).append(",").append(orderTwo).append(",")
					.append(orderThree).append(",").append(orderFour);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", MyApplication.getInstance().getToken());
			params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
			// The parameter name depends on the test type, while the value format is the same for
			// both.
			if (mValuesType == VALUES_TYPE_ULTIMATE) {
				params.put("ultimateValues", sb.toString());
			} else {
				params.put("toolValues", sb.toString());
			}

			ProgressDialogUtil.show(mProgressDialog);

			StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
					AppConfig.getConfig().USER_UPDATE,
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							ProgressDialogUtil.dismiss(mProgressDialog);
							ToastUtil.showErrorNet(ValuesTestActivity.this);
						}
					},
					new StringJsonObjectRequest.Listener<Void>() {

						@Override
						public void onResponse(ObjectResult<Void> result) {
							// Only a result that Result.defaultParser accepts counts as success
							// here.
							boolean success = Result.defaultParser(mContext,
									result, true);
							if (success) {
								LoginHelper.updateUserInfo();
								// 通知更新测试页面
								if (mValuesType == VALUES_TYPE_ULTIMATE) {
									// Code 1 marks ultimate values and 2 instrumental values.
									// TypeTestActivity uses 3 and 4, so the codes must stay
									// distinct.
									EventBus.getDefault().post(
											new TestResultUpdateEvent(
													1,
													sb.toString()));
								} else {
									EventBus.getDefault().post(
											new TestResultUpdateEvent(
													2,
													sb.toString()));
								}

								// The screen closes only on success; after a failed response it
								// stays open so the user can submit again.
								finish();
							}

							// Runs on both the success and the failure path, so the progress
							// dialog is closed either way.
							ProgressDialogUtil.dismiss(mProgressDialog);
						}
					}, Void.class, params);
			addDefaultRequest(request);
		} else {
			ToastUtil.showToast(this, R.string.not_select_alert);
		}
	}
}
