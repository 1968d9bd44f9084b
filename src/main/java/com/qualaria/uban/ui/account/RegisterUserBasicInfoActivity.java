/*
 * Collects a nickname, sex, birthday and an optional picked image, then sends them in one or two
 * chained requests. submit validates the input, shows the progress dialog, and either uploads the
 * image first or registers straight away. uploadAvatar calls register only after the upload parses
 * as success. Both requests read the token and user id from MyApplication, so getLoginUser() must
 * be non-null while this screen runs. The dialog is dismissed on every failure branch and on the
 * final response.
 */
package com.qualaria.uban.ui.account;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.UploadAvatarBean;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.tool.ImageUploadHelper;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.TimeUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.view.SimpleImageView;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 注册第三步：头像（可选，先传到AVATAR_UPLOAD_URL）、昵称、性别、生日，提交USER_REGISTER_3后进入主界面
 */
public class RegisterUserBasicInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The only request code used; results for other codes are ignored in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_AVATAR = 1;

	private SimpleImageView mAvatarImg;
	private EditText mNickNameEdit;
	private RadioGroup mSexGroup;
	private TextView mBirthdayTv;
	/** 生日（秒），0为未选 */
	private long mBirthday;
	/**
	 * Bytes of the picked image, or null when none was read; a non-null value makes submit upload
	 * before registering.
	 */
	private byte[] mAvatar;
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_basic_info);
		getSupportActionBar().setTitle(R.string.register_basic_info);
		mAvatarImg = (SimpleImageView) findViewById(R.id.avatar_img);
		mNickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
		mSexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		mBirthdayTv = (TextView) findViewById(R.id.birthday_tv);
		mAvatarImg.setOnClickListener(this);
		mBirthdayTv.setOnClickListener(this);
		findViewById(R.id.next_step_btn).setOnClickListener(this);
		mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_img:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_AVATAR);
			break;
		case R.id.birthday_tv:
			showBirthdayDialog();
			break;
		case R.id.next_step_btn:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The preview changes only when bytes were read, and submit uploads only when mAvatar
			// is non-null.
			mAvatar = ImageUploadHelper.readImage(this, data.getData());
			if (mAvatar != null) {
				mAvatarImg.setImageURI(data.getData());
			}
		}
	}

	private void showBirthdayDialog() {
		final Calendar calendar = Calendar.getInstance();
		// Reopening the dialog starts from the chosen date; the first time, it starts at 1 January
		// 1990.
		if (mBirthday > 0) {
			// mBirthday holds seconds, so it is multiplied by 1000 for Calendar's milliseconds.
			calendar.setTimeInMillis(mBirthday * 1000);
		} else {
			calendar.set(1990, Calendar.JANUARY, 1);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// clear() zeroes the time fields, so the stored value is midnight of the chosen
				// day in the default time zone rather than carrying the current time of day. For
				// example, 1990-01-01 in UTC gives 631152000.
				calendar.clear();
				calendar.set(year, month, day);
				mBirthday = calendar.getTimeInMillis() / 1000;
				mBirthdayTv.setText(TimeUtils.sk_time_s_long_2_str(mBirthday));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void submit() {
		String nickName = mNickNameEdit.getText().toString().trim();
		if (!StringUtils.isNickName(nickName)) {
			mNickNameEdit.requestFocus();
			mNickNameEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.nick_name_format_error));
			return;
		}
		// -1 means no radio button is checked.
		if (mSexGroup.getCheckedRadioButtonId() == -1) {
			ToastUtil.showMsg(mContext, R.string.select_sex_alert);
			return;
		}
		// 0 is the unset value, so a birthday must have been picked.
		if (mBirthday == 0) {
			ToastUtil.showMsg(mContext, R.string.select_birthday_alert);
			return;
		}
		// Shown once here and dismissed by whichever request ends the chain.
		ProgressDialogUtil.show(mProgressDialog);
		if (mAvatar != null) {
			uploadAvatar(nickName);
		} else {
			register(nickName);
		}
	}

	private void uploadAvatar(final String nickName) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		StringJsonObjectRequest<UploadAvatarBean.ImageBean> request = new StringJsonObjectRequest<UploadAvatarBean.ImageBean>(
				AppConfig.getConfig().AVATAR_UPLOAD_URL, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<UploadAvatarBean.ImageBean>() {
					@Override
					public void onResponse(ObjectResult<UploadAvatarBean.ImageBean> result) {
						// Only success is checked here; the returned image data is not read. On
						// failure the chain stops with the dialog dismissed.
						if (Result.defaultParser(mContext, result, true)) {
							register(nickName);
						} else {
							ProgressDialogUtil.dismiss(mProgressDialog);
						}
					}
				}, UploadAvatarBean.ImageBean.class, params) {
			@Override
			public String getBodyContentType() {
				return ImageUploadHelper.CONTENT_TYPE;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// The body is a multipart form built from params plus mAvatar, replacing Volley's
				// default form encoding of the same map.
				return ImageUploadHelper.multipartBody(params, mAvatar);
			}
		};
		addDefaultRequest(request);
	}

	private void register(String nickName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		params.put("nickName", nickName);
		// 0 女，1 男
		params.put("sex", mSexGroup.getCheckedRadioButtonId() == R.id.rb_male ? "1" : "0");
		// Seconds since the epoch, as a decimal string.
		params.put("birthday", String.valueOf(mBirthday));
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
				AppConfig.getConfig().USER_REGISTER_3, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
					@Override
					public void onResponse(ObjectResult<Void> result) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						// On failure the screen stays open for another try.
						if (Result.defaultParser(mContext, result, true)) {
							// The new nickname, sex, birthday and avatar come back with the user info
							LoginHelper.updateUserInfo();
							// A new task: the login screen that led to the registration is closed too
							Intent intent = new Intent(RegisterUserBasicInfoActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
					}
				}, Void.class, params);
		addDefaultRequest(request);
	}
}
