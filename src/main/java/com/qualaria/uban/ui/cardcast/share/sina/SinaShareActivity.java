/*
 * Posts an invite message with a passed-in link to the user's Weibo timeline, authorizing first
 * when no valid token is stored. onCreate reads the saved token. If that token is not valid, it
 * starts SSO through the installed Weibo app or falls back to web authorization, and AuthListener
 * saves a good token and then calls showShareDialog. showShareDialog runs ShareTask, which shows
 * the progress dialog, posts the status off the main thread, then shows a toast with the outcome
 * and finishes the activity. A successful post also broadcasts a points request, and cancelling
 * the dialog or failing authorization closes the activity.
 */
package com.qualaria.uban.ui.cardcast.share.sina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.broadcast.GetPointsReceiver;
import com.qualaria.uban.util.DialogUtils;
import com.qualaria.uban.util.HttpGetAndPost;
import com.qualaria.uban.util.ToastUtil;

public class SinaShareActivity extends Activity {

	/**
	 * Intent extra key: newIntent stores the link under it and showShareDialog reads it back.
	 */
	private static final String SHARE_URL = "share_url";

	/**
	 * Created in onCreate only when there is an intent, and shown and dismissed by ShareTask.
	 * Cancelling it finishes the activity.
	 */
	private Dialog progress;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	/**
	 * 微博微博分享接口实例
	 */
	private IWeiboShareAPI mWeiboShareAPI;

	private WeiboAuth mWeiboAuth;

	private String shareUrl;

	/**
	 * 分享任务
	 */
	private AsyncTask<String, ?, ?> shareTask;

	/**
	 * The given link is appended to the end of the invite text when the status is posted.
	 */
	public static Intent newIntent(Context context, String ShareUrl) {
		Intent intent = new Intent(context, SinaShareActivity.class);
		intent.putExtra(SHARE_URL, ShareUrl);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is added to the window, because requestFeature throws once
		// content exists.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// 获取 Token 对象
		mAccessToken = AccessTokenKeeper.readAccessToken(this);

		Intent intent = getIntent();
		if (intent != null) {
			// 获取对话框实例
			progress = DialogUtils.showShareDialog(this);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			// A missing or expired token sends the flow through authorization, and
			// AuthListener.onComplete then starts the share itself, so this branch does not call
			// showShareDialog.
			if (!mAccessToken.isSessionValid()) {
				mWeiboAuth = new WeiboAuth(this, Constants.APP_KEY, Constants.REDIRECT_URL, null);
				// 已安装微博客户端时走 SSO 授权，否则走网页授权
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.APP_KEY);
				// The share API instance is created on this path only to check whether the Weibo
				// app is installed.
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				if (isInstalledWeibo) {
					mSsoHandler = new SsoHandler(this, mWeiboAuth);
					mSsoHandler.authorize(new AuthListener());
				} else {
					mWeiboAuth.anthorize(new AuthListener());
				}

			} else {
				showShareDialog();
			}
		}
	}

	private void showShareDialog() {
		shareUrl = getIntent().getStringExtra(SHARE_URL);
		//执行分享
		if (shareTask != null) {
			shareTask.cancel(true);
		}
		shareTask = new ShareTask();
		shareTask.execute(shareUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// mSsoHandler is set only on the SSO path, so results that arrive after web
			// authorization are not forwarded.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 分享后获取积分
	 */
	private void getSharePoints(){
		//发送广播获取积分
		sendBroadcast(GetPointsReceiver.newIntent(this, GetPointsReceiver.SHARE_TYPE_SINA));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from running, so it cannot dismiss the dialog or show
		// toasts after the activity is gone.
		if(shareTask!=null){
			shareTask.cancel(true);
		}
	}

	/**
	 * Takes the link as its single parameter and yields true when Weibo's reply shows that a
	 * status was created.
	 */
	class ShareTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean shareResult = false;
			// The invite string is formatted with the logged-in user's id, and the link from
			// params[0] is appended directly with no separator.
			String content = MyApplication.getInstance().getString(R.string.invite_friend_content,
					MyApplication.getInstance().getLoginUser().getUserId()) + params[0];
			String result = HttpGetAndPost.shareWeibo("https://api.weibo.com/2/statuses/update.json",
					content, mAccessToken.getToken());
			// Success is judged only by whether the response text contains "created_at", and any
			// other reply counts as a failure.
			if (result.contains("created_at")) {
				shareResult = true;
			} else {
				shareResult = false;
			}
			return shareResult;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			progress.dismiss();
			if (aBoolean) {
				ToastUtil.showMsgLong(SinaShareActivity.this, R.string.share_success);
				getSharePoints();
			} else {
				ToastUtil.showMsgLong(SinaShareActivity.this, R.string.share_faith);
			}
			// The activity closes after either outcome, so a failed share is not retried here.
			finish();
		}
	}

	/**
	 * 微博认证授权回调类。
	 * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。
	 * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
	 * 授权成功后，Token 会保存到 SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// The parsed token is checked again because the callback can deliver a Bundle with no
			// usable token, only a "code".
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(SinaShareActivity.this, mAccessToken);
				showShareDialog();
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				// For example, code "abc" gives the toast "fail:\nObtained the code: abc", and
				// with no code the toast reads just "fail:".
				String message = "fail:";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				ToastUtil.showMsgLong(SinaShareActivity.this, message);
				finish();
			}
		}

		@Override
		public void onCancel() {
			// A cancelled authorization closes the activity without posting anything.
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The toast is still shown after finish, because it uses the activity as context
			// before it is destroyed.
			finish();
			ToastUtil.showMsgLong(SinaShareActivity.this, "Auth exception : " + e.getMessage());
		}

	}
}
