/*
 * Drives the reset-password screen under Robolectric against a local API server. It checks one
 * successful reset and each refusal the screen gives. Each test creates a user through TestEnv,
 * fills the activity's fields with the helpers from LoginTest, and reads the auth code the server
 * recorded for the phone. The outcome is then confirmed by posting to user/login directly. The
 * server handle kept by setUp is the only shared state, and it is needed only to look up the
 * issued code.
 */
package com.qualaria.uban.account;

import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.account.ResetPasswordActivity;
import com.qualaria.uban.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static com.qualaria.uban.account.LoginTest.awaitToast;
import static com.qualaria.uban.account.LoginTest.click;
import static com.qualaria.uban.account.LoginTest.error;
import static com.qualaria.uban.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A4: resetting the password with an auth code; the checks and refusals of that screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.pointAppAtServer();
	}

	@Test
	public void resetThenNewPasswordLogsInAndOldIsRefused() throws Exception {
		TestEnv.createUser("13930000021", "oldpass1");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.phone_numer_edit, "13930000021");
		click(reset, R.id.btn_get_auth);
		// A disabled get-code button is taken as the sign that the code request has gone through,
		// so lastAuthCode below returns the code the server just issued.
		TestEnv.waitUntil(() -> !reset.findViewById(R.id.btn_get_auth).isEnabled());
		type(reset, R.id.auth_code_edit, server.lastAuthCode("13930000021"));
		type(reset, R.id.password_edit, "newpass2");
		type(reset, R.id.confirm_password_edit, "newpass2");
		click(reset, R.id.btn_reset);
		assertEquals("密码重置成功", awaitToast());
		assertTrue(reset.isFinishing());

		// login returns resultCode. The new password gives 1 and the old one gives 0, which shows
		// the password was replaced, not added.
		assertEquals(1, login("13930000021", "newpass2"));
		assertEquals(0, login("13930000021", "oldpass1"));
	}

	@Test
	public void resetFieldChecksAndRefusals() throws Exception {
		TestEnv.createUser("13930000022", "oldpass1");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		// The refusals come in field order: empty phone as a toast, bad format as a field error,
		// unregistered phone on get-code, then missing code, short password and mismatch.
		click(reset, R.id.btn_reset);
		assertEquals("请输入手机号", awaitToast());
		// Nine digits, two short of the eleven used elsewhere, so the format check fails.
		type(reset, R.id.phone_numer_edit, "139300000");
		click(reset, R.id.btn_reset);
		assertEquals("手机号格式不正确", error(reset, R.id.phone_numer_edit));
		type(reset, R.id.phone_numer_edit, "13930000023");
		click(reset, R.id.btn_get_auth);
		assertEquals("该手机号未注册", awaitToast());

		type(reset, R.id.phone_numer_edit, "13930000022");
		click(reset, R.id.btn_reset);
		assertEquals("请输入验证码", awaitToast());
		// Any non-empty code passes the local check. This one is only refused by the server once a
		// real code has been issued.
		type(reset, R.id.auth_code_edit, "000000");
		type(reset, R.id.password_edit, "short");
		click(reset, R.id.btn_reset);
		assertEquals("密码不能为空且不少于6位", error(reset, R.id.password_edit));
		type(reset, R.id.password_edit, "newpass2");
		type(reset, R.id.confirm_password_edit, "newpass3");
		click(reset, R.id.btn_reset);
		assertEquals("两次输入的密码不一致", error(reset, R.id.confirm_password_edit));

		// A real code has to exist before a wrong one can be refused as 验证码错误. Every earlier click
		// stopped at a local check.
		click(reset, R.id.btn_get_auth);
		TestEnv.waitUntil(() -> server.lastAuthCode("13930000022") != null);
		type(reset, R.id.confirm_password_edit, "newpass2");
		click(reset, R.id.btn_reset);
		assertEquals("验证码错误", awaitToast());
		assertFalse(reset.isFinishing());
		// The old password still logs in, so the refused reset changed nothing on the server.
		assertEquals(1, login("13930000022", "oldpass1"));
	}

	/**
	 * Bypasses the UI and hashes with Md5Util before posting, so callers pass the plain password.
	 */
	private static int login(String phone, String password) throws Exception {
		return TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5(password)).getIntValue("resultCode");
	}
}
