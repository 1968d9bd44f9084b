/*
 * Runs the second step of registration: it collects a password and its confirmation and validates
 * both on the device. It then posts them to USER_REGISTER_2 with the token, telephone and userId
 * that MyApplication holds for the login user. On a success code the result goes through
 * LoginHelper.setLoginUser_Step2, and only if that accepts it does the screen open
 * RegisterUserBasicInfoActivity and close itself. Every other outcome keeps the user here with a
 * toast. Back presses go through a yes/no dialog instead of closing at once.
 */
package com.qualaria.uban.ui.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.RegisterResult;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class RegisterPasswordActivity extends BaseActivity {
	private EditText mPasswordEdit;
	private EditText mConfirmPasswordEdit;
	private Button mNextStepBtn;
	/**
	 * Created once in initView and shown for the length of the register request; the error and
	 * response callbacks both dismiss it.
	 */
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		getSupportActionBar().setTitle(R.string.register_set_password);
		initView();
	}

	private void initView() {
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		mConfirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
		mNextStepBtn = (Button) findViewById(R.id.btn_sure);
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword();
			}
		});
		// Built here, before any click can reach setPassword, so the dialog always exists when
		// setPassword shows it.
		mProgressDialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait));
	}

	/**
	 * Checks run in order and stop at the first failure, which gets focus and an inline error. For
	 * example, password "abc12" (5 chars) fails the first check even if the confirmation matches.
	 * Lengths are measured after trim, so "  abc123 " counts as 6.
	 */
	private void setPassword() {
		final String password = mPasswordEdit.getText().toString().trim();
		String confirmPassword = mConfirmPasswordEdit.getText().toString()
				.trim();
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			mPasswordEdit.requestFocus();
			mPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(this,
					R.string.password_empty_error));
		} else if (TextUtils.isEmpty(confirmPassword)
				|| confirmPassword.length() < 6) {
			mConfirmPasswordEdit.requestFocus();
			mConfirmPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(
					this, R.string.confirm_password_empty_error));
		} else if (!confirmPassword.equals(password)) {
			mConfirmPasswordEdit.requestFocus();
			mConfirmPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(
					this, R.string.password_confirm_password_not_match));
		} else {
			ProgressDialogUtil.show(mProgressDialog);
			HashMap<String, String> params = new HashMap<String, String>();
			// These reads expect MyApplication to already hold a token and a non-null login user;
			// getLoginUser() is dereferenced directly.
			params.put("access_token", MyApplication.getInstance().getToken());
			params.put(
					"telephone",
					MyApplication.getInstance().getLoginUser()
							.getTelephone());
			params.put("userId",
					MyApplication.getInstance().getLoginUser().getUserId());
			// Only the Md5Util.toMD5 form of the password is sent; the success handler repeats the
			// same conversion for LoginHelper.
			params.put("password", Md5Util.toMD5(password));
			// registerType is "2" when the stored user's telephone is empty and "1" otherwise; for
			// example, telephone "" gives "2".
			params.put(
					"registerType",
					TextUtils.isEmpty(MyApplication.getInstance()
							.getLoginUser().getTelephone()) ? "2" : "1");
			StringJsonObjectRequest<RegisterResult> request = new StringJsonObjectRequest<RegisterResult>(
					AppConfig.getConfig().USER_REGISTER_2, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Transport failure: the dialog is dismissed first so it does not stay
							// on screen behind the network toast.
							ProgressDialogUtil.dismiss(mProgressDialog);
							ToastUtil.showErrorNet(RegisterPasswordActivity.this);
						}
					}, new StringJsonObjectRequest.Listener<RegisterResult>() {

						@Override
						public void onResponse(
								ObjectResult<RegisterResult> result) {
							ProgressDialogUtil.dismiss(mProgressDialog);
							// A null result gets the generic set-password error string.
							if (result == null) {
								ToastUtil.showMsg(RegisterPasswordActivity.this,
										R.string.register_set_password_error);
							} else {
								if (result.getResultCode() == Result.CODE_SUCCESS) {
									// A success code alone does not advance the flow;
									// LoginHelper.setLoginUser_Step2 must also return true. If it
									// returns false, the server's message is shown when present,
									// else the generic error.
									boolean success = LoginHelper.setLoginUser_Step2(
											RegisterPasswordActivity.this,
											Md5Util.toMD5(password), result);
									if (!success) {
										if (TextUtils.isEmpty(result
												.getResultMsg())) {
											ToastUtil
													.showMsg(
															RegisterPasswordActivity.this,
															R.string.register_set_password_error);
										} else {
											ToastUtil.showMsg(
													RegisterPasswordActivity.this,
													result.getResultMsg());
										}
									} else {
										// 注册成功，进入基本资料填写页面
										Intent intent = new Intent();
										intent.setClass(
												RegisterPasswordActivity.this,
												RegisterUserBasicInfoActivity.class);
										startActivity(intent);
										finish();
									}
								} else {
									// Non-success code: the server's message is preferred, and the
									// local string is used when that message is empty.
									if (TextUtils.isEmpty(result.getResultMsg())) {
										ToastUtil
												.showMsg(
														RegisterPasswordActivity.this,
														R.string.register_set_password_error);
									} else {
										ToastUtil.showMsg(
												RegisterPasswordActivity.this,
												result.getResultMsg());
									}
								}
							}
						}
					}, RegisterResult.class, params);
			// Queued through BaseActivity; the callbacks above run later, after setPassword has
			// already returned.
			addDefaultRequest(request);
		}
	}

	/**
	 * Back does not close the screen directly; doBack asks for confirmation first.
	 */
	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * The negative button has no listener, so "no" only dismisses the dialog; only "yes" finishes
	 * the activity.
	 */
	private void doBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt_title)
				.setMessage(R.string.cancel_register_prompt)
				.setNegativeButton(getString(R.string.no), null)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								RegisterPasswordActivity.this.finish();
							}
						});
		builder.create().show();
	}
}
