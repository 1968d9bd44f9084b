/*
 * Lets the user enter and bind an invitation code. The confirm button calls bindInvite only when
 * the trimmed field is non-empty; bindInvite reads the field again, checks the network, shows the
 * progress dialog and posts the code with the token and user id. On success it saves the code on
 * the logged-in user, posts BindInviteCodeEvent and closes; on failure it stays open and shows a
 * message.
 */
package com.qualaria.uban.ui.me;

import android.app.ProgressDialog;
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
import com.qualaria.uban.event.BindInviteCodeEvent;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 绑定邀请码
 */
public class BindInviteActivity extends BaseActivity {

	private EditText mInviteCodeEdit;

	private Button mConfirmBtn;

	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_invite);
		getSupportActionBar().setTitle(R.string.bind_invite);

		initView();
	}

	private void initView() {
		mInviteCodeEdit = (EditText) findViewById(R.id.invite_code_edit);

		mConfirmBtn = (Button) findViewById(R.id.btn_confirm);

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inviteCode = mInviteCodeEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(inviteCode)) {
					bindInvite();
				}
			}
		});

		// The dialog is created during initView, before any click can reach bindInvite, so it
		// always exists when shown.
		mProgressDialog = ProgressDialogUtil.init(mContext, null,
				getString(R.string.please_wait));
	}

	private void bindInvite() {
		// Final so the success callback stores exactly the code that was sent, even if the field
		// is edited while the request runs.
		final String inviteCode = mInviteCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(inviteCode)) {
			ToastUtil.showMsg(mContext, R.string.alert_input_invite_code);
			return;
		}
		// The network is checked before the dialog is shown, so an offline tap leaves no dialog
		// open.
		if (!MyApplication.getInstance().isNetworkActive()) {
			ToastUtil.showMsg(mContext, R.string.net_exception);
			return;
		}
		ProgressDialogUtil.show(mProgressDialog);
		
		String url = AppConfig.getConfig().USER_BIND_INVITE;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		params.put("invitationCode", inviteCode);
		StringJsonObjectRequest<EmptyBean> bindRequest = new StringJsonObjectRequest<EmptyBean>(url, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgressDialogUtil.dismiss(mProgressDialog);
				ToastUtil.showErrorNet(BindInviteActivity.this);
			}
		}, new StringJsonObjectRequest.Listener<EmptyBean>() {

			@Override
			public void onResponse(ObjectResult<EmptyBean> result) {
				ProgressDialogUtil.dismiss(mProgressDialog);
				// A null result and a failure code with an empty message both show
				// bind_invite_code_error; otherwise the server's message is shown.
				if (result == null) {
					ToastUtil.showMsg(BindInviteActivity.this,
							R.string.bind_invite_code_error);
					return;
				}
				if (result.getResultCode() == Result.CODE_SUCCESS) {
					ToastUtil.showMsg(BindInviteActivity.this,
							R.string.bind_invite_code_success);
					
					MyApplication.getInstance().getLoginUser().setInvitaionCode(inviteCode);
					// The user object is updated before the event is posted, so subscribers that
					// read it see the new code.
					EventBus.getDefault().post(new BindInviteCodeEvent());
					finish();
				} else {
					if (TextUtils.isEmpty(result.getResultMsg())) {
						ToastUtil.showMsg(BindInviteActivity.this,
								R.string.bind_invite_code_error);
					} else {
						ToastUtil.showMsg(BindInviteActivity.this,
								result.getResultMsg());
					}
				}
			}
		}, EmptyBean.class, params);
		addDefaultRequest(bindRequest);
	}

}
