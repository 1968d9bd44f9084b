/*
 * Lets the user answer the two questions of either a temperament test or an emotion-attachment
 * test, picking each answer from one shared option list, and then submits both answers to the
 * user-update endpoint. The type extra in the launch intent, read once in onCreate, decides four
 * things: the title, the question texts, the request parameter name and the event code posted on
 * success. Answers are kept as indices into the option array. Each tap in the choice dialog stores
 * an index and refreshes the row labels. A successful response refreshes the stored user info,
 * posts a TestResultUpdateEvent carrying the "first,second" index string and closes the screen.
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

public class TypeTestActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * getInstance writes the type under this key and handleArguments reads it back, so both must
	 * use the same key.
	 */
	private static final String KEY_TYPE = "key_type";

	/**
	 * 气质类型测试
	 */
	public static final int TYPE_TEMPERAMENT = 1;

	/**
	 * 情感依赖测试
	 */
	public static final int TYPE_EMOTION_ATTACHMENT = 2;

	/**
	 * initView and updateData treat any value other than TYPE_TEMPERAMENT as the
	 * emotion-attachment test.
	 */
	private int mType;

	/**
	 * These tell the shared dialog callback which answer row opened it.
	 */
	private static final int INDEX_ONE = 1;
	private static final int INDEX_TWO = 2;

	private TextView txtOrderOne;
	private TextView txtOrderTwo;

	/**
	 * Each holds an index into dialogContent, and -1 means not yet answered. While it is -1,
	 * updateUI leaves the row label alone and updateData refuses to submit.
	 */
	private int orderOne = -1;
	private int orderTwo = -1;

	/**
	 * Both questions offer this same option list; it does not depend on mType.
	 */
	private String[] dialogContent = null;

	private ProgressDialog mProgressDialog;

	public static Intent getInstance(Context context, int type) {
		Intent intent = new Intent(context, TypeTestActivity.class);
		intent.putExtra(KEY_TYPE, type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_test);
		// handleArguments must run before initView, because initView branches on mType.
		handleArguments();
		initView();
		// This array is loaded after initView, so the updateUI call inside initView still finds it
		// null. At that point both answers are -1, so that call changes nothing.
		dialogContent = getResources().getStringArray(
				R.array.array_type_test_values_select);

		mProgressDialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait));
	}

	private void handleArguments() {
		if (getIntent() != null) {
			// If the extra is missing, the screen falls back to the temperament test.
			mType = getIntent().getIntExtra(KEY_TYPE, TYPE_TEMPERAMENT);
		} else {
			mType = TYPE_TEMPERAMENT;
		}
	}

	private void initView() {

		if (mType == TYPE_TEMPERAMENT) {
			getSupportActionBar().setTitle(R.string.temperament_type_test);

			((TextView) findViewById(R.id.txt_question_one))
					.setText(R.string.temperament_type_question_one);
			((TextView) findViewById(R.id.txt_question_two))
					.setText(R.string.temperament_type_question_two);
		} else {
			getSupportActionBar()
					.setTitle(R.string.emotion_attachment_type_test);

			((TextView) findViewById(R.id.txt_question_one))
					.setText(R.string.emotion_attachment_type_question_one);
			((TextView) findViewById(R.id.txt_question_two))
					.setText(R.string.emotion_attachment_type_question_two);
		}

		findViewById(R.id.layout_order_one).setOnClickListener(this);
		findViewById(R.id.layout_order_two).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		txtOrderOne = (TextView) findViewById(R.id.txt_order_one);
		txtOrderTwo = (TextView) findViewById(R.id.txt_order_two);

		updateUI();
	}

	/**
	 * Copies the label of each chosen option into its row. The bounds checks skip -1 and any index
	 * outside the array.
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

		default:
			break;
		}
	}

	/**
	 * Opens a single-choice list with item 0 shown as checked. Only an actual tap fires the
	 * listener, so closing the dialog by cancel leaves the stored answer unchanged.
	 */
	private void showSelectDialog(final int index) {
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(dialogContent, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Stores the tapped position in the field for the row that opened
								// the dialog, then relabels the rows.
								switch (index) {
								case INDEX_ONE:
									orderOne = which;
									break;

								case INDEX_TWO:
									orderTwo = which;
									break;

								default:
									break;
								}

								updateUI();
								dialog.dismiss();
							}
						}).setCancelable(true).create().show();

	}

	/**
	 * Submits only when both answers are set. Otherwise it shows the not_select_alert toast and
	 * sends nothing.
	 */
	private void updateData() {
		if (orderOne >= 0 && orderTwo >= 0) {
			final StringBuilder sb = new StringBuilder();
			// For example, orderOne 2 and orderTwo 0 give "2,0". The same string is sent to the
			// server and posted in the event.
			sb.append(orderOne).append(",").append(orderTwo);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", MyApplication.getInstance().getToken());
			params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
			// The server parameter name depends on the test type; the value format is the same for
			// both.
			if (mType == TYPE_TEMPERAMENT) {
				params.put("temperamentTypes", sb.toString());
			} else {
				params.put("emotionAttachment", sb.toString());
			}

			ProgressDialogUtil.show(mProgressDialog);

			StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
					AppConfig.getConfig().USER_UPDATE,
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							ProgressDialogUtil.dismiss(mProgressDialog);
							ToastUtil.showErrorNet(TypeTestActivity.this);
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
								if (mType == TYPE_TEMPERAMENT) {
									// Event code 3 marks a temperament result and 4 an
									// emotion-attachment result. ValuesTestActivity posts 1 and 2
									// for its own tests, so the codes must stay distinct.
									EventBus.getDefault().post(
											new TestResultUpdateEvent(
													3,
													sb.toString()));
								} else {
									EventBus.getDefault().post(
											new TestResultUpdateEvent(
													4,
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
