/*
 * Posts a text-only or image message, depending on the send_type extra read once in onCreate. Text
 * mode needs non-empty text and goes straight to addMessage. Image mode needs picked bytes,
 * uploads them to UPLOAD_URL and passes the first returned image's getoUrl to addMessage, so its
 * text may be empty. The progress dialog opens in send and is closed by whichever request ends the
 * chain. Only a successful MSG_ADD_URL response sets RESULT_OK and finishes.
 */
package com.qualaria.uban.ui.circle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.UploadAvatarBean;
import com.qualaria.uban.ui.base.ActionBackActivity;
import com.qualaria.uban.ui.tool.ImageUploadHelper;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.view.SimpleImageView;
import com.qualaria.uban.volley.ArrayResult;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonArrayRequest;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 发表吐槽："send_type" 0 发文字，1 发图片（可附文字）。图片先传到UPLOAD_URL，再以其地址发表；成功时RESULT_OK
 */
public class SendShuoshuoActivity extends ActionBackActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_PICK_IMAGE = 1;

	private int mSendType;
	private EditText mContentEdit;
	private SimpleImageView mImageView;
	/** 选中的图片 */
	private byte[] mImage;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_shuoshuo);
		// Any value other than 1, including a missing extra, means text mode.
		mSendType = getIntent().getIntExtra("send_type", 0);
		getSupportActionBar().setTitle(mSendType == 1 ? R.string.send_image : R.string.send_text);

		mContentEdit = (EditText) findViewById(R.id.edt_content);
		mImageView = (SimpleImageView) findViewById(R.id.img_add);
		// The picker appears only in image mode, so mImage stays null in text mode.
		mImageView.setVisibility(mSendType == 1 ? View.VISIBLE : View.GONE);
		mImageView.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			break;
		case R.id.btn_send:
			send();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The preview changes only when bytes were read; send then requires mImage to be
			// non-null in image mode.
			mImage = ImageUploadHelper.readImage(this, data.getData());
			if (mImage != null) {
				mImageView.setImageURI(data.getData());
			}
		}
	}

	private void send() {
		// Trimmed text; in image mode it may be empty and is still sent.
		String text = mContentEdit.getText().toString().trim();
		if (mSendType == 1) {
			if (mImage == null) {
				ToastUtil.showToast(mContext, R.string.select_image_alert);
				return;
			}
			ProgressDialogUtil.show(mProgressDialog);
			uploadImage(text);
		} else {
			if (TextUtils.isEmpty(text)) {
				ToastUtil.showToast(mContext, R.string.input_content_alert);
				return;
			}
			ProgressDialogUtil.show(mProgressDialog);
			addMessage(text, null);
		}
	}

	private void uploadImage(final String text) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		StringJsonArrayRequest<UploadAvatarBean.ImageBean> request = new StringJsonArrayRequest<UploadAvatarBean.ImageBean>(
				AppConfig.getConfig().UPLOAD_URL, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonArrayRequest.Listener<UploadAvatarBean.ImageBean>() {
					@Override
					public void onResponse(ArrayResult<UploadAvatarBean.ImageBean> result) {
						// The list is read before defaultParser so that a null result does not
						// throw here. The message is added only when parsing succeeds and at least
						// one image came back, and only the first image is used.
						List<UploadAvatarBean.ImageBean> images = result == null ? null : result.getData();
						if (Result.defaultParser(mContext, result, true) && images != null && !images.isEmpty()) {
							addMessage(text, images.get(0).getoUrl());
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
				// A multipart body of the params plus the image bytes, instead of Volley's form
				// encoding.
				return ImageUploadHelper.multipartBody(params, mImage);
			}
		};
		addDefaultRequest(request);
	}

	/**
	 * images: 已上传图片的地址，没有图片为null
	 */
	private void addMessage(String text, String images) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		// Always sent, even as an empty string in image mode.
		params.put("text", text);
		// Text posts leave the images parameter out entirely rather than sending it empty.
		if (images != null) {
			params.put("images", images);
		}
		StringJsonObjectRequest<String> request = new StringJsonObjectRequest<String>(
				AppConfig.getConfig().MSG_ADD_URL, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<String>() {
					@Override
					public void onResponse(ObjectResult<String> result) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						if (Result.defaultParser(mContext, result, true)) {
							ToastUtil.showToast(mContext, R.string.send_success);
							// RESULT_OK tells the caller a message was added. A failed send leaves
							// the screen open with no result set, so the caller gets
							// RESULT_CANCELED on back.
							setResult(RESULT_OK);
							finish();
						}
					}
				}, String.class, params);
		addDefaultRequest(request);
	}
}
