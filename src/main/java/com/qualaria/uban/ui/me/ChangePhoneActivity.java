/*
 * Lets the logged-in user bind a new phone number in two steps. First it requests a verification
 * code for the entered number, then it submits the number, the code, the access token and the user
 * ID to the bind endpoint. The resend button is driven by mReckonHandler, which shares reckonTime
 * with the request callbacks: a successful code request starts a once-per-second countdown that
 * keeps the button disabled, and any failure resets it. A successful bind stores the number
 * through LoginHelper, posts BindPhoneEvent on EventBus and closes the screen.
 */
package com.qualaria.uban.ui.me;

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
import com.qualaria.uban.event.BindPhoneEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ChangePhoneActivity extends BaseActivity {
	
	private EditText mPhoneNumEdit;
	private EditText mAuthCodeEdit;

	private Button mSendAgainBtn;
	private Button mNextStepBtn;
	
	/**
	 * Seconds left before another code can be requested. Each countdown tick shows the value and
	 * then decrements it, so from 60 the button shows (60s) down to (0s) over 61 ticks before the
	 * reset restores 60.
	 */
	private int reckonTime = 60;

	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);

		getSupportActionBar().setTitle(R.string.change_phone);
		
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so the handler stops reposting itself and touching the
		// button after the screen is gone.
		mReckonHandler.removeCallbacksAndMessages(null);
	}
	
	private void initView() {
		mPhoneNumEdit = (EditText) findViewById(R.id.phone_numer_edit);
		mAuthCodeEdit = (EditText) findViewById(R.id.auth_code_edit);

		mSendAgainBtn = (Button) findViewById(R.id.btn_get_auth);
		mNextStepBtn = (Button) findViewById(R.id.btn_register);

		mSendAgainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mTelString = mPhoneNumEdit.getText().toString().trim();
				// An empty number is ignored without a message, and a malformed one only marks the
				// field; in both cases no request is sent.
				if (!TextUtils.isEmpty(mTelString)) {
					if (!StringUtils.isMobileNumber(mTelString)) {
						mPhoneNumEdit.requestFocus();
						mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(mContext,
								R.string.phone_number_format_error));
					} else {
						sendAuthcode(mTelString);
					}
				}
			}
		});
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});
		// Created once here and shown only while a bind request is in flight.
		mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
	}
	
	/**
	 * Posts only the telephone number to the code endpoint; unlike bindPhone it does not check the
	 * network first and shows no progress dialog.
	 */
	private void sendAuthcode(String telephone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", telephone);

		StringJsonObjectRequest<EmptyBean> request = new StringJsonObjectRequest<EmptyBean>(AppConfig.getConfig().USER_BIND_AUTH, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtil.showToast(mContext, R.string.get_auth_code_failed);
				// Clearing pending ticks before sendTag keeps a running countdown from disabling
				// the button again after it has been reset.
				mReckonHandler.removeCallbacksAndMessages(null);
				mReckonHandler.sendEmptyMessage(sendTag);
			}
		}, new StringJsonObjectRequest.Listener<EmptyBean>() {

			@Override
			public void onResponse(ObjectResult<EmptyBean> result) {
				if(result != null && result.getResultCode() == Result.CODE_SUCCESS) {
					// The countdown, and with it the disabled button, starts only once the server
					// returns resultCode 1; one still running from an earlier request is dropped.
					mReckonHandler.removeCallbacksAndMessages(null);
					mReckonHandler.sendEmptyMessage(msgTag);
				} else {
					// Any non-success response also re-enables the button, then shows the server's
					// message, or a generic failure text when there is no result.
					mReckonHandler.removeCallbacksAndMessages(null);
					mReckonHandler.sendEmptyMessage(sendTag);
					if (result != null) {
						ToastUtil.showToast(mContext, result.getResultMsg());
					} else {
						ToastUtil.showToast(mContext, R.string.get_auth_code_failed);
					}
				}
			}
		}, EmptyBean.class, params);

		addDefaultRequest(request);
	}
	
	private void bindPhone() {
		final String telephone = mPhoneNumEdit.getText().toString().trim();
		String verifiCode = mAuthCodeEdit.getText().toString().trim();
		// Checks run in order: empty number, number format, empty code, network. The first failure
		// shows its message and sends nothing, and the dialog appears only after all of them pass.
		if(TextUtils.isEmpty(telephone)) {
			ToastUtil.showMsg(mContext, R.string.alert_input_phone);
		} else if (!StringUtils.isMobileNumber(telephone)) {
			mPhoneNumEdit.requestFocus();
			mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.phone_number_format_error));
		} else if(TextUtils.isEmpty(verifiCode)) {
			ToastUtil.showMsg(mContext, R.string.alert_input_auth);
		} else if (!MyApplication.getInstance().isNetworkActive()) {
			ToastUtil.showMsg(mContext, R.string.net_exception);
		} else {
			ProgressDialogUtil.show(mProgressDialog);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("telephone", telephone);
			// The token and user ID come from the app's current login session, which ties the new
			// number to that account.
			params.put("access_token", MyApplication.getInstance().getToken());
			params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
			params.put("verifiCode", verifiCode);
			StringJsonObjectRequest<EmptyBean> request = new StringJsonObjectRequest<EmptyBean>(AppConfig.getConfig().USER_BIND_PHONE, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					ProgressDialogUtil.dismiss(mProgressDialog);
					ToastUtil.showErrorNet(ChangePhoneActivity.this);
				}
			}, new StringJsonObjectRequest.Listener<EmptyBean>() {

				@Override
				public void onResponse(ObjectResult<EmptyBean> result) {
					// Dismissing first closes the dialog on every outcome, error and success
					// alike.
					ProgressDialogUtil.dismiss(mProgressDialog);
					if(result == null) {
						ToastUtil.showMsg(ChangePhoneActivity.this, R.string.bind_phone_error);
					} else {
						if(result.getResultCode() == Result.CODE_SUCCESS) {
							ToastUtil.showMsg(ChangePhoneActivity.this, R.string.bind_phone_success);
							// Uses the number captured when the button was pressed, not whatever
							// the field holds when the response arrives.
							LoginHelper.bindPhone(telephone);
							EventBus.getDefault().post(new BindPhoneEvent());
							finish();
						} else if(TextUtils.isEmpty(result.getResultMsg())) {
							ToastUtil.showMsg(ChangePhoneActivity.this, R.string.bind_phone_error);
						} else {
							ToastUtil.showMsg(ChangePhoneActivity.this, result.getResultMsg());
						}
					}
				}
			}, EmptyBean.class, params);

			addDefaultRequest(request);
		}
	}
	
	/**
	 * Message codes for mReckonHandler: 1 runs one countdown tick, 2 restores the button.
	 */
	private int msgTag = 1;
	private int sendTag = 2;
	
	// msgTag ticks the resend countdown once per second, sendTag resets the button
	private Handler mReckonHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Each tick disables the button, shows the remaining seconds and decrements them. It
			// then schedules the next tick one second later until the count drops below zero.
			if(msg.what == msgTag) {
				mSendAgainBtn.setEnabled(false);
				mSendAgainBtn.setText("(" + reckonTime + "s)");
				reckonTime--;
				if (reckonTime < 0) {
					mReckonHandler.sendEmptyMessage(sendTag);
				} else {
					mReckonHandler.sendEmptyMessageDelayed(msgTag, 1000);
				}
			} else if (msg.what == sendTag) {
				mSendAgainBtn.setText(R.string.register_get_auth);
				mSendAgainBtn.setEnabled(true);
				// Resetting to 60 means the next successful code request starts a full countdown.
				reckonTime = 60;
			}
		};
	};

}
