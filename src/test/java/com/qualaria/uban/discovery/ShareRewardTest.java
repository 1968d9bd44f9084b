/*
 * Checks that a successful WeChat or Weibo share sends a points broadcast carrying the share type
 * and raises the new user's money to 5 on the server. A cancelled WeChat reply or a cancelled
 * Weibo sign-in shares nothing. Each test logs a fresh user in through TestEnv, drives
 * WXEntryActivity or SinaShareActivity with Robolectric, then polls for the success toast and
 * reads the user back with user/get. The Weibo test also installs a process-wide HTTPS handler, so
 * the status post is answered in-process and its body is captured in sWeiboStatus.
 */
package com.qualaria.uban.discovery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.broadcast.GetPointsReceiver;
import com.qualaria.uban.ui.cardcast.share.sina.SinaShareActivity;
import com.qualaria.uban.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D3: a WeChat share reply and a Weibo share claim the share points (USER_SHARE_GET_POINT). */
@RunWith(RobolectricTestRunner.class)
public class ShareRewardTest {
	/** What WeChat hands back to WXEntryActivity after a share. */
	static class ShareResp extends BaseResp {
	}

	/** The status last posted to Weibo's statuses/update, answered by {@link #weiboAnswersHere()}. */
	private static volatile String sWeiboStatus;

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
		app = RuntimeEnvironment.getApplication();
		// Passing null before every test keeps a Weibo token set by an earlier test from carrying
		// over, because the Weibo test expects its first share to find no sign-in.
		WeiboAuth.setAuthValues(null);
	}

	/** This machine has no network: Weibo's status API is answered in-process (created_at = posted). */
	private static void weiboAnswersHere() {
		// URL.setURLStreamHandlerFactory may be called only once per JVM, and a second call throws
		// an Error. The system property records that the factory is already installed, so later
		// calls return here.
		if (System.getProperty("test.weibo") != null) {
			return;
		}
		System.setProperty("test.weibo", "1");
		// Returning null for every protocol except https leaves the JVM's default handlers in
		// place, so only https requests reach this handler.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				// Any HTTPS host other than api.weibo.com fails with an IOException, so the code
				// under test sees no network for everything else.
				if (!"api.weibo.com".equals(u.getHost())) {
					throw new IOException("no network");
				}
				return new HttpURLConnection(u) {
					// Collects whatever the caller writes as the request body.
					final ByteArrayOutputStream body = new ByteArrayOutputStream();

					public void connect() {
					}

					public void disconnect() {
					}

					public boolean usingProxy() {
						return false;
					}

					public OutputStream getOutputStream() {
						return body;
					}

					// The body is captured when the response code is read, after the caller has
					// written it. It is stored still URL-encoded, which is why the test decodes
					// it.
					public int getResponseCode() {
						sWeiboStatus = body.toString();
						return 200;
					}

					public InputStream getInputStream() {
						// Every request gets the same JSON reply with a created_at field, whatever
						// was posted.
						return new ByteArrayInputStream("{\"created_at\":\"now\",\"id\":1}".getBytes());
					}
				};
			}
		});
	}

	private List<Intent> broadcasts() {
		// Robolectric records each sendBroadcast on the application in order, so index 0 is the
		// first points broadcast of the test.
		return Shadows.shadowOf(app).getBroadcastIntents();
	}

	private JSONObject me() throws Exception {
		return TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken()).getJSONObject("data");
	}

	private void weChatReplies(int errCode) {
		// Each call builds a new WXEntryActivity and delivers the response in the intent extra, as
		// a reply from WeChat would arrive.
		ShareResp resp = new ShareResp();
		resp.errCode = errCode;
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_STAND_IN_MESSAGE, resp)).setup();
	}

	@Test
	public void weChatShareReplyClaimsPoints() throws Exception {
		TestEnv.createUser("13950000001", "123456");
		TestEnv.loginAs("13950000001", "123456");
		// The cancel reply must show the cancel toast and send no broadcast, so the later get(0)
		// can only be the success broadcast.
		weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals(app.getString(R.string.errcode_cancel), TestEnv.toast());
		assertTrue(broadcasts().isEmpty());

		weChatReplies(BaseResp.ErrCode.ERR_OK);
		// The WeChat path must send share type 1; the Weibo test expects 2 for the same extra.
		assertEquals(1, broadcasts().get(0).getIntExtra(GetPointsReceiver.SHARE_TYPE, 0));
		TestEnv.waitUntil(() -> app.getString(R.string.menu_share_success).equals(TestEnv.toast()));
		// After one successful share, the server must report 5 money for this new user.
		assertEquals(5, me().getIntValue("money"));
	}

	@Test
	public void weiboShareAfterSignInClaimsPoints() throws Exception {
		TestEnv.createUser("13950000002", "123456");
		TestEnv.loginAs("13950000002", "123456");
		String userId = MyApplication.getInstance().getLoginUser().getUserId();
		Intent share = SinaShareActivity.newIntent(app, "http://uban.example/invite");
		// Weibo sign-in cancelled: nothing is shared
		Activity cancelled = Robolectric.buildActivity(SinaShareActivity.class, share).setup().get();
		// setUp left the auth values null, so this first share must end with the activity
		// finishing.
		assertTrue(cancelled.isFinishing());

		// The handler must be in place before the second share makes its HTTP call.
		weiboAnswersHere();
		Bundle token = new Bundle();
		token.putString("access_token", "weibo-token");
		token.putString("expires_in", "3600");
		// A bundle with access_token and expires_in lets the same share intent go on to post the
		// status.
		WeiboAuth.setAuthValues(token);
		Robolectric.buildActivity(SinaShareActivity.class, share).setup();
		// Posting runs off the test thread, so the test waits for the broadcast before it reads
		// sWeiboStatus.
		TestEnv.waitUntil(() -> !broadcasts().isEmpty());
		String status = URLDecoder.decode(sWeiboStatus, "UTF-8");
		// The decoded status must contain the user's id and end with the link passed to newIntent.
		assertTrue(status, status.contains(userId) && status.endsWith("http://uban.example/invite"));
		assertEquals(2, broadcasts().get(0).getIntExtra(GetPointsReceiver.SHARE_TYPE, 0));
		TestEnv.waitUntil(() -> app.getString(R.string.menu_share_success).equals(TestEnv.toast()));
		assertEquals(5, me().getIntValue("money"));
	}
}
