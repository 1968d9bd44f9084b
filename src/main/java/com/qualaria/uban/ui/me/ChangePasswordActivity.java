/*
 * Changes the logged-in user's password. updatePassword checks the three fields in a fixed order,
 * stops at the first failure and marks that field with an error, then sends MD5 hashes of the old
 * and new passwords with the token and user id. On success it posts LogoutEvent, opens
 * LoginHistoryActivity and closes itself.
 */
package com.qualaria.uban.ui.me;

import android.app.ProgressDialog;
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
import com.qualaria.uban.bean.EmptyBean;
import com.qualaria.uban.event.LogoutEvent;
import com.qualaria.uban.ui.account.LoginHistoryActivity;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText mOldPasswordEdit;
	private EditText mNewPasswordEdit;
	private EditText mConfirmNewPasswordEdit;

	private Button mNextStepBtn;
	/**
	 * Built once in initView; updatePassword shows it only after every check passes, and each
	 * callback dismisses it.
	 */
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		getSupportActionBar().setTitle(R.string.update_password);
		initView();
	}

	private void initView() {
		mOldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
		mNewPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
		mConfirmNewPasswordEdit = (EditText) findViewById(R.id.confirm_new_password_edit);

		mNextStepBtn = (Button) findViewById(R.id.btn_sure);

		mNextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePassword();
			}
		});

		mProgressDialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait));
	}

	private void updatePassword() {
		String oldPassword = mOldPasswordEdit.getText().toString().trim();
		String newPassword = mNewPasswordEdit.getText().toString().trim();
		String confirmNewPassword = mConfirmNewPasswordEdit.getText().toString()
				.trim();
		// Each field is trimmed and must hold at least 6 characters: "12345" fails here and moves
		// focus to this field, while "123456" passes.
		if (TextUtils.isEmpty(oldPassword) || oldPassword.length() < 6) {
			mOldPasswordEdit.requestFocus();
			mOldPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(this,
					R.string.password_empty_error));
			return;
		}
		if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
			mNewPasswordEdit.requestFocus();
			mNewPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(this,
					R.string.password_empty_error));
			return;
		}
		if (TextUtils.isEmpty(confirmNewPassword)
				|| confirmNewPassword.length() < 6) {
			mConfirmNewPasswordEdit.requestFocus();
			mConfirmNewPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(
					this, R.string.confirm_password_empty_error));
			return;
		}
		// The match check runs only after both new fields pass the length check, so a short
		// confirm entry reports the empty error, not a mismatch.
		if (!confirmNewPassword.equals(newPassword)) {
			mConfirmNewPasswordEdit.requestFocus();
			mConfirmNewPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(
					this, R.string.password_confirm_password_not_match));
			return;
		}
		// The comparison uses trimmed text: old "abc123" and new "abc123 " count as the same and
		// are rejected.
		if (oldPassword.equals(newPassword)) {
			mNewPasswordEdit.requestFocus();
			mNewPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(this,
					R.string.reset_password_same));
			return;
		}
		ProgressDialogUtil.show(mProgressDialog);

		HashMap<String, String> params = new HashMap<>();

		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		// Both passwords are hashed with Md5Util before they go into params, so the raw text is
		// not sent.
		params.put("oldPassword", Md5Util.toMD5(oldPassword));
		params.put("newPassword", Md5Util.toMD5(newPassword));

		String url = AppConfig.getConfig().USER_PASSWORD_UPDATE;
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgressDialogUtil.dismiss(mProgressDialog);
				ToastUtil.showErrorNet(ChangePasswordActivity.this);
			}
		};
		StringJsonObjectRequest.Listener<EmptyBean> responseListener = new StringJsonObjectRequest.Listener<EmptyBean>() {

			@Override
			public void onResponse(ObjectResult<EmptyBean> result) {
				ProgressDialogUtil.dismiss(mProgressDialog);
				if (result == null) {
					ToastUtil.showMsg(ChangePasswordActivity.this,
							R.string.update_password_error);
					return;
				}
				if (result.getResultCode() == Result.CODE_SUCCESS) {
					// On success LogoutEvent goes out, then LoginHistoryActivity starts and this
					// activity finishes, so the user does not return to this screen.
					EventBus.getDefault().post(new LogoutEvent());
					mContext.startActivity(new Intent(mContext,
							LoginHistoryActivity.class));
					ToastUtil.showMsg(mContext,
							R.string.update_password_success);
					finish();
				} else {
					// With no server message the generic update_password_error text is shown; a
					// null result shows the same text.
					if (TextUtils.isEmpty(result.getResultMsg())) {
						ToastUtil.showMsg(ChangePasswordActivity.this,
								R.string.update_password_error);
					} else {
						ToastUtil.showMsg(ChangePasswordActivity.this,
								result.getResultMsg());
					}
				}
			}
		};
		StringJsonObjectRequest<EmptyBean> request = new StringJsonObjectRequest<EmptyBean>(
				url, errorListener, responseListener, EmptyBean.class, params);
		addDefaultRequest(request);
	}
}
