/*
 * Receives WeChat's reply to a login or share request, shows a long toast describing the outcome,
 * and closes itself. onCreate hands the launching intent to the WeChat API, which calls back onReq
 * or onResp on this activity. A successful login that carries a non-empty code is posted on the
 * default EventBus as a WechatAuthEvent. A successful reply of any other type sends the points
 * broadcast for a WeChat share.
 */
package com.qualaria.uban.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.qualaria.uban.R;
import com.qualaria.uban.broadcast.GetPointsReceiver;
import com.qualaria.uban.event.WechatAuthEvent;
import com.qualaria.uban.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		
		// The launching intent carries WeChat's reply; handleIntent dispatches it to this
		// activity's onReq or onResp.
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
    	api.handleIntent(getIntent(), this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
    public void onResp(BaseResp resp) {
        int result = 0;
 
        // Login replies arrive as SendAuth.Resp and use the auth_* texts; any other reply type is
        // treated as a share result and uses the errcode_* texts.
        if (resp instanceof SendAuth.Resp) {
        	switch (resp.errCode) {
    		case BaseResp.ErrCode.ERR_AUTH_DENIED:
    			result = R.string.auth_deny;
    			break;
    		case BaseResp.ErrCode.ERR_USER_CANCEL:
    			result = R.string.auth_cancel;
    			break;
    		case BaseResp.ErrCode.ERR_OK:
    			// ERR_OK alone is not enough: an empty authorization code is reported as unknown,
    			// so subscribers only ever receive a non-empty code.
    			if (TextUtils.isEmpty(((SendAuth.Resp) resp).code)) {
    				result = R.string.auth_unknown;
    			} else {
    				result = R.string.auth_success;
    				EventBus.getDefault().post(new WechatAuthEvent(((SendAuth.Resp) resp).code));
				}
    			break;
    		default:
    			result = R.string.auth_unknown;
    			break;
    		}
		} else {
	        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                // Only a successful non-login reply sends the points broadcast; cancel, deny and
                // other codes only show a toast.
                sendBroadcast(GetPointsReceiver.newIntent(this, GetPointsReceiver.SHARE_TYPE_WECHAT));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
	        }
		}
        
        // This runs for every reply type and code, so the activity never stays open after its
        // toast.
        ToastUtil.showMsgLong(this, result);
        finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
