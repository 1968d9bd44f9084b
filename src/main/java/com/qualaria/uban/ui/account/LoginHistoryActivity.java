/*
 * Validates the phone and password locally, then posts them to USER_LOGIN with device details and,
 * when known, the location. The password goes out as its md5, and on success the same md5 and
 * phone are handed to LoginHelper.setLoginUser together with the result. MainActivity starts and
 * this screen finishes only when the code is success and that call returns true. Any other outcome
 * shows the server's message or a generic login error and keeps the user here.
 */
package com.qualaria.uban.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.LoginRegisterResult;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.DeviceInfoUtil;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 登录界面：手机号（预填上次登录的号码）和密码；另有注册、忘记密码的入口
 */
public class LoginHistoryActivity extends BaseActivity implements View.OnClickListener {
	private EditText mPhoneNumEdit;
	private EditText mPasswordEdit;
	/**
	 * Created once in onCreate and reused for every attempt; each response and error path
	 * dismisses it.
	 */
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_history);
		getSupportActionBar().setTitle(R.string.login);
		mPhoneNumEdit = (EditText) findViewById(R.id.phone_numer_edit);
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		// The telephone is kept in UserSp after logout, for the next login
		mPhoneNumEdit.setText(UserSp.getInstance(this).getTelephone());
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.txt_register).setOnClickListener(this);
		findViewById(R.id.txt_forget_password).setOnClickListener(this);
		mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.txt_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.txt_forget_password:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		}
	}

	private void login() {
		// Both fields are trimmed, so surrounding spaces never count toward the checks; a password
		// made only of spaces becomes empty.
		final String phoneNumber = mPhoneNumEdit.getText().toString().trim();
		String password = mPasswordEdit.getText().toString().trim();
		// An empty phone gets a toast, while a malformed one marks the field with an error and
		// takes focus.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showMsg(mContext, R.string.alert_input_phone);
			return;
		} else if (!StringUtils.isMobileNumber(phoneNumber)) {
			mPhoneNumEdit.requestFocus();
			mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.phone_number_format_error));
			return;
		}
		// The minimum is 6 characters after trimming; for example "abc12" (5 characters) is
		// rejected here and never hashed.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			mPasswordEdit.requestFocus();
			mPasswordEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.password_empty_error));
			return;
		}
		// Checked before the progress dialog is shown, so an offline tap leaves no dialog to
		// dismiss.
		if (!MyApplication.getInstance().isNetworkActive()) {
			ToastUtil.showMsg(mContext, R.string.net_exception);
			return;
		}

		ProgressDialogUtil.show(mProgressDialog);
		// Computed once and captured by the listener, so the value stored on success is exactly
		// the one that was sent.
		final String md5Password = Md5Util.toMD5(password);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", phoneNumber);
		params.put("password", md5Password);
		//--------附加信息-------
		params.put("apiVersion", "" + DeviceInfoUtil.getVersionCode(mContext));
		params.put("model", DeviceInfoUtil.getModel());
		params.put("osVersion", DeviceInfoUtil.getOsVersion());
		params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
		//--------定位信息：为0或空不传-------
		double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
		double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
		String location = MyApplication.getInstance().getBdLocationHelper().getAddress();
		// A coordinate of exactly 0 is treated as having no fix and is left out. Each coordinate
		// is tested separately, so one can be sent without the other.
		if (latitude != 0) {
			params.put("latitude", String.valueOf(latitude));
		}
		if (longitude != 0) {
			params.put("longitude", String.valueOf(longitude));
		}
		if (!TextUtils.isEmpty(location)) {
			params.put("location", location);
		}

		StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<LoginRegisterResult>(
				AppConfig.getConfig().USER_LOGIN, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(LoginHistoryActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
					@Override
					public void onResponse(ObjectResult<LoginRegisterResult> result) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						// Short-circuit order matters: setLoginUser runs only for a successful
						// result, and a false return from it falls through to the error messages
						// below.
						if (result != null && result.getResultCode() == Result.CODE_SUCCESS
								&& LoginHelper.setLoginUser(LoginHistoryActivity.this, phoneNumber, md5Password, result)) {
							startActivity(new Intent(LoginHistoryActivity.this, MainActivity.class));
							finish();
						} else if (result == null || TextUtils.isEmpty(result.getResultMsg())) {
							ToastUtil.showMsg(LoginHistoryActivity.this, R.string.login_error);
						} else {
							ToastUtil.showMsg(LoginHistoryActivity.this, result.getResultMsg());
						}
					}
				}, LoginRegisterResult.class, params);
		// Added through BaseActivity, so the request is cancelled if this screen is destroyed
		// before it answers.
		addDefaultRequest(request);
	}
}
