/*
 * Settings screen that opens AccountSafeActivity, password change, notification settings and
 * invite-code binding, shows and clears the app cache, and checks for a newer app version. It
 * stays registered with EventBus for its whole lifetime. ClearCacheEvent updates the cache-size
 * label, and BindInviteCodeEvent re-evaluates whether the invite entry is shown. versionCheck asks
 * the server for the latest version and compares its code with the installed one, opening an
 * update dialog only when the server's is higher.
 */
package com.qualaria.uban.ui.me;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.VersionCheckBean;
import com.qualaria.uban.event.BindInviteCodeEvent;
import com.qualaria.uban.event.ClearCacheEvent;
import com.qualaria.uban.event.LogoutEvent;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.CacheUtil;
import com.qualaria.uban.util.ComUtil;
import com.qualaria.uban.util.GetFileSizeUtil;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	protected ProgressDialog mProgressDialog;

	private TextView mCacheTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		getSupportActionBar().setTitle(R.string.setting);
		initView();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void initView() {
		mCacheTv = (TextView) findViewById(R.id.text_cache);

		findViewById(R.id.text_safe).setOnClickListener(this);
		findViewById(R.id.text_change_password).setOnClickListener(this);
		findViewById(R.id.text_cache).setOnClickListener(this);
		findViewById(R.id.text_notify_setting).setOnClickListener(this);
		findViewById(R.id.text_update_check).setOnClickListener(this);
		findViewById(R.id.text_bind_invite).setOnClickListener(this);
		updateInviteCodeView();

		// The cache label is filled once from the size of the app directory; after that only
		// ClearCacheEvent changes it.
		long cacheSize = GetFileSizeUtil.getFileSize(new File(MyApplication.getInstance().mAppDir));
		mCacheTv.setText(getString(R.string.clear_cache) + "    " + GetFileSizeUtil.formatFileSize(cacheSize));

		mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
	}

	private void updateInviteCodeView() {
		// The invite entry stays visible only while the user has no invitation code; null and
		// empty both count as none.
		if(TextUtils.isEmpty(MyApplication.getInstance().getLoginUser().getInvitaionCode())) {
			findViewById(R.id.text_bind_invite).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.text_bind_invite).setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(ClearCacheEvent event) {
		if(mCacheTv != null && event != null) {
			mCacheTv.setText(getString(R.string.clear_cache) + "    " + GetFileSizeUtil.formatFileSize(event.getCacheSize()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_safe:
			startActivity(new Intent(this, AccountSafeActivity.class));
			break;
		
		case R.id.text_change_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
			
		case R.id.text_cache:
			// The size label is not touched here; the ClearCacheEvent handler refreshes it.
			CacheUtil.clearCache(this);
			break;

		case R.id.text_notify_setting:
			startActivity(new Intent(this, NotifySettingActivity.class));
			break;

		case R.id.text_bind_invite:
			startActivity(new Intent(this, BindInviteActivity.class));
			break;
			
		case R.id.text_update_check:
			versionCheck();
			break;
		}
	}

	private void versionCheck() {
		// The dialog is shown before the request and dismissed as the first step of both
		// callbacks.
		ProgressDialogUtil.show(mProgressDialog);

		// The request carries no parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		StringJsonObjectRequest<VersionCheckBean> request = new StringJsonObjectRequest<VersionCheckBean>(AppConfig.getConfig().VERSION_CHECK, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgressDialogUtil.dismiss(mProgressDialog);
				ToastUtil.showErrorNet(SettingActivity.this);
			}
		}, new StringJsonObjectRequest.Listener<VersionCheckBean>() {

			@Override
			public void onResponse(ObjectResult<VersionCheckBean> result) {
				ProgressDialogUtil.dismiss(mProgressDialog);
				if(result == null) {
					ToastUtil.showMsg(SettingActivity.this, R.string.version_check_error);
				} else {
					final VersionCheckBean versionCheckBean = result.getData(); 
					// Success needs both a success code and non-null data; a success code without
					// data falls through to the message branches below.
					if(result.getResultCode() == Result.CODE_SUCCESS && versionCheckBean != null) {
						// With a server code of 12 and an installed code of 11, the update dialog
						// opens; a server code of 11 or lower gives the no-update message.
						if(versionCheckBean.getVersionCode() > ComUtil.getVersionCode()) {
							showUpdateDialog(versionCheckBean);
						} else {
							ToastUtil.showMsg(SettingActivity.this, R.string.version_check_success_no_update);
						}
					} else if(TextUtils.isEmpty(result.getResultMsg())) {
						ToastUtil.showMsg(SettingActivity.this, R.string.version_check_error);
					} else {
						ToastUtil.showMsg(SettingActivity.this, result.getResultMsg());
					}
				}
			}
		}, VersionCheckBean.class, params);

		addDefaultRequest(request);
	}

	public void onEventMainThread(BindInviteCodeEvent event) {
		updateInviteCodeView();
	}
	
	private void showUpdateDialog(final VersionCheckBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.version_check_success);

		// Only a value of exactly 1 forces the update: the dialog cannot be dismissed by back or
		// outside taps, and its negative button posts LogoutEvent and closes this screen. Any
		// other value leaves a cancelable dialog with no negative button.
		if (bean.getIsForceUpdate() == 1) {
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.logout_uban, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventBus.getDefault().post(new LogoutEvent());
					SettingActivity.this.finish();
				}
			});

		} else {
			builder.setCancelable(true);
		}

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the server-supplied update URL in an external browser.
				ComUtil.openExternalBrowser(SettingActivity.this, bean.getUpdateUrl());
			}
		});

		builder.create().show();
	}

}
