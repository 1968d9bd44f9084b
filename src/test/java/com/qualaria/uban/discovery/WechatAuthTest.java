/*
 * Drives WeChat registration and WeChat binding: it taps a screen's WeChat entry, then delivers
 * SendAuth responses to WXEntryActivity. It checks the toasts, the next started screen, the stored
 * token and the server's user record. The WXAPIFactory used here exposes setAppInstalled and
 * getLastReq, so each flow first sees the not-installed toast and then the outgoing auth request.
 * The server's user/weChatRegister1 endpoint is called directly to mark a WeChat code as already
 * taken before the app tries it.
 */
package com.qualaria.uban.discovery;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.account.RegisterActivity;
import com.qualaria.uban.ui.account.RegisterPasswordActivity;
import com.qualaria.uban.ui.me.AccountSafeActivity;
import com.qualaria.uban.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A2: register with WeChat; M6: bind WeChat in account safety. Both take WeChat's auth reply. */
@RunWith(RobolectricTestRunner.class)
public class WechatAuthTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
		// Every test starts with WeChat reported as not installed, which askWeChat's first click
		// depends on.
		WXAPIFactory.setAppInstalled(false);
		// Screens of earlier tests stay subscribed to the static bus; they must not take this test's codes
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	private String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps the WeChat entry: without WeChat the stand-in says so; with it, the auth request goes out. */
	private void askWeChat(Activity screen, int entry) {
		// The first click must only show the no-WeChat toast.
		screen.findViewById(entry).performClick();
		assertEquals(text(R.string.no_weixin), TestEnv.toast());
		WXAPIFactory.setAppInstalled(true);
		// Once WeChat reports installed, the same click must send a request. It has to be a
		// SendAuth.Req, or the cast below fails, and it must ask for the snsapi_userinfo scope.
		screen.findViewById(entry).performClick();
		BaseReq req = WXAPIFactory.getLastReq();
		assertEquals("snsapi_userinfo", ((SendAuth.Req) req).scope);
	}

	/** WeChat's auth reply, delivered to WXEntryActivity as the WeChat app does. */
	private void weChatReplies(int errCode, String code) {
		// Only errCode and code are set; a null code stands for a reply that carries none.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_STAND_IN_MESSAGE, resp)).setup();
	}

	@Test
	public void registerWithWeChatContinuesToSetPassword() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		askWeChat(register, R.id.btn_wechat_register);
		weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-register-a2");
		assertEquals(text(R.string.auth_success), TestEnv.toast());
		// The code exchange finishes off the test thread, so the test waits for the register
		// screen to finish before it looks at the next started activity.
		TestEnv.waitUntil(() -> register.isFinishing());
		assertEquals(RegisterPasswordActivity.class.getName(),
				TestEnv.nextStarted(register).getComponent().getClassName());
		// A non-empty token shows the WeChat registration also logged the user in.
		assertTrue(MyApplication.getInstance().getToken().length() > 0);
	}

	@Test
	public void deniedCancelledOrTakenWeChatDoesNotRegister() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Denied, cancelled and empty-code replies each get their own toast.
		weChatReplies(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
		assertEquals(text(R.string.auth_deny), TestEnv.toast());
		weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL, null);
		assertEquals(text(R.string.auth_cancel), TestEnv.toast());
		weChatReplies(BaseResp.ErrCode.ERR_OK, "");
		assertEquals(text(R.string.auth_unknown), TestEnv.toast());

		// Registering the code from the test first makes the app's own attempt hit an account that
		// already exists. That must show the server's message and start no screen.
		TestEnv.post("user/weChatRegister1", "weChatCode", "wx-taken-a2");
		weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-taken-a2");
		TestEnv.waitUntil(() -> "该微信已注册，请直接登录".equals(TestEnv.toast()));
		assertNull(TestEnv.nextStarted(register));
	}

	@Test
	public void bindWeChatInAccountSafety() throws Exception {
		TestEnv.createUser("13940000001", "123456");
		// This code is registered to a different account before login, so the first bind attempt
		// must be refused and the row text left unchanged.
		TestEnv.post("user/weChatRegister1", "weChatCode", "wx-taken-m6");
		TestEnv.loginAs("13940000001", "123456");
		AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		TextView row = (TextView) safe.findViewById(R.id.text_bind_wechat);
		assertEquals(text(R.string.bind_wechat), row.getText().toString());
		askWeChat(safe, R.id.text_bind_wechat);

		// A WeChat account that belongs to someone else is refused
		weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-taken-m6");
		TestEnv.waitUntil(() -> "该微信已绑定其他账号".equals(TestEnv.toast()));
		assertEquals(text(R.string.bind_wechat), row.getText().toString());

		// A fresh code binds. The row switches to the already-bound text, and the server then
		// holds a weChatOpenId for the user.
		weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-bind-m6");
		TestEnv.waitUntil(() -> text(R.string.bind_wechat_success).equals(TestEnv.toast()));
		assertEquals(text(R.string.already_bind_wechat), row.getText().toString());
		assertTrue(TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken())
				.getJSONObject("data").getString("weChatOpenId").length() > 0);
	}
}
