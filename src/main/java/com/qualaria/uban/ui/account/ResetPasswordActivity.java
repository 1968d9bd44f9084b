/*
 * Resets a password: the user enters a phone number, requests a verification code, then submits
 * the code with a new password. sendAuthcode posts the number to USER_RESET_AUTH. On a success
 * code it starts a countdown on mReckonHandler that keeps the code button disabled; failures
 * restore the button at once. resetPassword validates the phone, the code and the password pair in
 * order, checks the network, and posts to USER_PASSWORD_RESET, finishing on success. reckonTime
 * and the handler's pending messages are shared by the handler, the request callbacks and
 * onDestroy.
 */
package com.qualaria.uban.ui.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.EmptyBean;
import com.qualaria.uban.bean.LoginRegisterResult;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 重置密码界面
 */
public class ResetPasswordActivity extends BaseActivity {
	private EditText mPhoneNumEdit;
	private Button mSendAgainBtn;
	private EditText mAuthCodeEdit;
	private EditText mPasswordEdit;
	private EditText mConfirmPasswordEdit;
	private Button mBtnReset;
	/**
	 * Shown only around the reset request; the code request runs without it.
	 */
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		getSupportActionBar().setTitle(R.string.reset_password);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued countdown ticks so the handler stops reposting itself and touching the
		// button after the activity is destroyed.
		mReckonHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		mPhoneNumEdit = (EditText) findViewById(R.id.phone_numer_edit);
		mAuthCodeEdit = (EditText) findViewById(R.id.auth_code_edit);
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		mConfirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
		mSendAgainBtn = (Button) findViewById(R.id.btn_get_auth);
		mBtnReset = (Button) findViewById(R.id.btn_reset);
		mSendAgainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number does nothing here, neither an error nor a request; only a
				// non-empty number that fails isMobileNumber gets an inline error.
				String phoneNum = mPhoneNumEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(phoneNum)) {
					if (!StringUtils.isMobileNumber(phoneNum)) {
						mPhoneNumEdit.requestFocus();
						mPhoneNumEdit
								.setError(StringUtils.editTextHtmlErrorTip(
										mContext,
										R.string.phone_number_format_error));
					} else {
						sendAuthcode(phoneNum);
					}
				}
			}

		});
		mBtnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		mProgressDialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait));
	}

	/**
	 * Seconds shown on the code button; message 1 displays and decrements it, and message 2
	 * restores it to 60.
	 */
	private int reckonTime = 60;
	private Handler mReckonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is one tick: it shows the value, decrements it, and reposts itself after
			// 1000 ms until the value drops below 0, then sends 2 at once. Starting at 60, the
			// button shows (60s) down to (0s), 61 ticks over about 60 seconds, and is then
			// re-enabled.
			if (msg.what == 1) {
				mSendAgainBtn.setEnabled(false);
				mSendAgainBtn.setText("(" + reckonTime + "s)");
				reckonTime--;
				if (reckonTime < 0) {
					mReckonHandler.sendEmptyMessage(2);
				} else {
					mReckonHandler.sendEmptyMessageDelayed(1, 1000);
				}
			} else if (msg.what == 2) {
				mSendAgainBtn.setText(R.string.register_get_auth);
				mSendAgainBtn.setEnabled(true);
				reckonTime = 60;
			}
		}
	};

	/**
	 * The countdown starts only when the server answers with a success code, not on the click, so
	 * the button stays enabled while this request is in flight.
	 */
	private void sendAuthcode(final String phoneNum) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", phoneNum);
		StringJsonObjectRequest<EmptyBean> request = new StringJsonObjectRequest<EmptyBean>(
				AppConfig.getConfig().USER_RESET_AUTH, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showToast(mContext,
								R.string.get_auth_code_failed);
						// Clearing queued ticks before sending 2 stops a running countdown from
						// disabling the button again after this reset.
						mReckonHandler.removeCallbacksAndMessages(null);
						mReckonHandler.sendEmptyMessage(2);
					}
				}, new StringJsonObjectRequest.Listener<EmptyBean>() {

					@Override
					public void onResponse(ObjectResult<EmptyBean> result) {
						if (result != null && result.getResultCode() == Result.CODE_SUCCESS) {
							// Pending ticks are removed first so that two successful responses
							// cannot run two tick chains in parallel.
							mReckonHandler.removeCallbacksAndMessages(null);
							mReckonHandler.sendEmptyMessage(1);
						} else {
							mReckonHandler.removeCallbacksAndMessages(null);
							mReckonHandler.sendEmptyMessage(2);
							if (result == null) {
								ToastUtil.showToast(mContext,
										R.string.get_auth_code_failed);
							} else {
								ToastUtil.showToast(mContext, result.getResultMsg());
							}
						}
					}
				}, EmptyBean.class, params);
		addDefaultRequest(request);
	}

	/**
	 * Validation order: phone present, phone format, code present, then the password pair; the
	 * first failure ends the method. A missing phone or code gets a toast, while a badly formatted
	 * number gets an inline error on its field.
	 */
	private void resetPassword() {
		String phoneNum = mPhoneNumEdit.getText().toString().trim();
		String authCode = mAuthCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.showMsg(mContext, R.string.alert_input_phone);
		} else if (!StringUtils.isMobileNumber(phoneNum)) {
			mPhoneNumEdit.requestFocus();
			mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(this,
					R.string.phone_number_format_error));
		} else if (TextUtils.isEmpty(authCode)) {
			ToastUtil.showMsg(mContext, R.string.alert_input_auth);
		} else {
			String password = mPasswordEdit.getText().toString().trim();
			String confirmPassword = mConfirmPasswordEdit.getText().toString()
					.trim();
			// Each password must be at least 6 characters after trim, and the two must match; for
			// example, "secret1" and "secret2" pass both length checks but fail the match.
			if (TextUtils.isEmpty(password) || password.length() < 6) {
				mPasswordEdit.requestFocus();
				mPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(this,
						R.string.password_empty_error));
			} else if (TextUtils.isEmpty(confirmPassword)
					|| confirmPassword.length() < 6) {
				mConfirmPasswordEdit.requestFocus();
				mConfirmPasswordEdit
						.setError(StringUtils.editTextHtmlErrorTip(this,
								R.string.confirm_password_empty_error));
			} else if (!confirmPassword.equals(password)) {
				mConfirmPasswordEdit.requestFocus();
				mConfirmPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(
						this, R.string.password_confirm_password_not_match));
			} else {
				// Checked before the dialog is shown, so an offline device gets only a toast and
				// no spinner.
				if (!MyApplication.getInstance().isNetworkActive()) {
					ToastUtil.showMsg(mContext, R.string.net_exception);
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("telephone", phoneNum);
				params.put("verifiCode", authCode);
				// Only the Md5Util.toMD5 form of the new password is sent, alongside the
				// verification code as typed.
				params.put("newPassword", Md5Util.toMD5(password));
				ProgressDialogUtil.show(mProgressDialog);
				StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<LoginRegisterResult>(
						AppConfig.getConfig().USER_PASSWORD_RESET,
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								ProgressDialogUtil.dismiss(mProgressDialog);
								ToastUtil
										.showErrorNet(ResetPasswordActivity.this);
							}
						}, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {

							@Override
							public void onResponse(
									ObjectResult<LoginRegisterResult> result) {
								ProgressDialogUtil.dismiss(mProgressDialog);
								if (result == null) {
									ToastUtil.showMsg(
											ResetPasswordActivity.this,
											R.string.reset_password_error);
								} else {
									// Success shows a toast and closes the screen; the
									// LoginRegisterResult body is not read.
									if (result.getResultCode() == Result.CODE_SUCCESS) {
										ToastUtil
												.showMsg(
														ResetPasswordActivity.this,
														R.string.reset_password_success);
										finish();
									} else {
										// Failure code: the server's message when present,
										// otherwise the local reset error string.
										if (TextUtils.isEmpty(result
												.getResultMsg())) {
											ToastUtil
													.showMsg(
															ResetPasswordActivity.this,
															R.string.reset_password_error);
										} else {
											ToastUtil.showMsg(
													ResetPasswordActivity.this,
													result.getResultMsg());
										}
									}
								}
							}
						}, LoginRegisterResult.class, params);
				addDefaultRequest(request);
			}
		}
	}

}
