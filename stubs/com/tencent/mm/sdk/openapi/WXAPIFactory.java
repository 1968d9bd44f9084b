// Stand-in for the WeChat SDK (libammsdk): no WeChat app and no WeChat service here, so WeChat is
// never installed, requests go nowhere and nothing ever answers by itself. Only a test's own call
// to the static hooks below makes WeChat "installed" or hands a reply to handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.Serializable;

public final class WXAPIFactory {

	/** Intent extra (a BaseReq or BaseResp) that handleIntent hands to its handler; set by tests. */
	public static final String EXTRA_STAND_IN_MESSAGE = "_wxapi_stand_in_message";

	private static volatile boolean sAppInstalled = false;
	private static volatile BaseReq sLastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Ignores every argument and returns one behaviour, whereas the SDK binds to the given
		// appId.
		return new StandInApi();
	}

	/** Test hook: whether isWXAppInstalled answers true. */
	public static void setAppInstalled(boolean installed) {
		sAppInstalled = installed;
	}

	/** Test hook: the last request given to sendReq, or null. */
	public static BaseReq getLastReq() {
		return sLastReq;
	}

	private static class StandInApi implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			// Only reports the test flag; nothing is registered with WeChat.
			return sAppInstalled;
		}

		@Override
		public boolean isWXAppInstalled() {
			return sAppInstalled;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Records the request and sends nothing to WeChat.
			sLastReq = req;
			return sAppInstalled;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// Reads only the test extra; WeChat's own intent extras are never parsed.
			Serializable message = intent == null ? null : intent.getSerializableExtra(EXTRA_STAND_IN_MESSAGE);
			if (message instanceof BaseResp) {
				handler.onResp((BaseResp) message);
				return true;
			}
			if (message instanceof BaseReq) {
				handler.onReq((BaseReq) message);
				return true;
			}
			return false;
		}
	}
}
