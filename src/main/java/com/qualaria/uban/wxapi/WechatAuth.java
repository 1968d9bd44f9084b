/*
 * Starts a WeChat login. If the WeChat app is installed, it registers the app id and sends a
 * SendAuth request with the configured scope and state; the reply arrives in WXEntryActivity.
 * Otherwise it shows a long toast saying WeChat is missing.
 */
package com.qualaria.uban.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.qualaria.uban.R;
import com.qualaria.uban.util.ToastUtil;

public class WechatAuth {
	public static void getAuth(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WECHAT_APP_ID, false);
		boolean isInstalled = api.isWXAppInstalled();
		if(isInstalled) {
			api = WXAPIFactory.createWXAPI(context, Constants.WECHAT_APP_ID, false);
			api.registerApp(Constants.WECHAT_APP_ID);

			SendAuth.Req req = new SendAuth.Req();
			req.scope = Constants.REQ_SCOPE;
			req.state = Constants.REQ_STATE;

			api.sendReq(req);
		} else {
			ToastUtil.showMsgLong(context, R.string.no_weixin);
		}
	}
}
