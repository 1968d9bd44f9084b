/*
 * Takes WeChat Pay's reply: onCreate hands its intent to the WeChat API with this class as
 * handler, then closes at once. onResp reduces the reply to paid or not paid and posts that on the
 * default EventBus, so the listener learns the outcome either way.
 */
package com.qualaria.uban.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.qualaria.uban.event.WxPayEvent;
import com.qualaria.uban.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Receives WeChat Pay's reply (WeChat starts this class by name) and hands it to the goods screen
 * as a WxPayEvent; the order itself is then checked with the server.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set; none is set here.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false).handleIntent(getIntent(), this);
		// The activity shows nothing of its own, so it finishes in onCreate.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any code other than ERR_OK, a cancel included, counts as not paid.
		boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
		if (!paid) {
			ToastUtil.showToast(this, "支付失败");
		}
		// Posted in both cases, after the failure toast.
		EventBus.getDefault().post(new WxPayEvent(paid));
	}
}
