/*
 * Drives registration through its three screens: phone and auth code, then password, then
 * nickname, sex and birthday, each screen built from the intent the previous one started. The
 * result is checked on the server through user/get with the app's token and a login with the
 * chosen password. The other tests feed each screen bad input and expect a toast or field error
 * and no next screen.
 */
package com.qualaria.uban.account;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.account.RegisterActivity;
import com.qualaria.uban.ui.account.RegisterPasswordActivity;
import com.qualaria.uban.ui.account.RegisterUserBasicInfoActivity;
import com.qualaria.uban.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static com.qualaria.uban.account.LoginTest.awaitStart;
import static com.qualaria.uban.account.LoginTest.awaitToast;
import static com.qualaria.uban.account.LoginTest.click;
import static com.qualaria.uban.account.LoginTest.error;
import static com.qualaria.uban.account.LoginTest.press;
import static com.qualaria.uban.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A1: registering by phone through its three screens into the app; the checks and refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	@Test
	public void registersByPhoneIntoTheApp() throws Exception {
		String phone = "13930000001";
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.phone_numer_edit, phone);
		click(reg, R.id.btn_get_auth);
		// the countdown starts once the server has sent the code
		TestEnv.waitUntil(() -> !reg.findViewById(R.id.btn_get_auth).isEnabled());
		type(reg, R.id.auth_code_edit, server.lastAuthCode(phone));
		click(reg, R.id.btn_register);
		Intent next = awaitStart(reg);
		assertEquals(RegisterPasswordActivity.class.getName(), next.getComponent().getClassName());

		// Built from the started intent so that whatever extras the previous screen passed reach
		// this one.
		RegisterPasswordActivity pw = Robolectric.buildActivity(RegisterPasswordActivity.class, next).setup().get();
		type(pw, R.id.password_edit, "abc123");
		type(pw, R.id.confirm_password_edit, "abc123");
		click(pw, R.id.btn_sure);
		next = awaitStart(pw);
		assertEquals(RegisterUserBasicInfoActivity.class.getName(), next.getComponent().getClassName());

		RegisterUserBasicInfoActivity info = Robolectric.buildActivity(RegisterUserBasicInfoActivity.class, next).setup().get();
		type(info, R.id.nick_name_edit, "小明");
		((RadioGroup) info.findViewById(R.id.rg_sex)).check(R.id.rb_male);
		click(info, R.id.birthday_tv);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 4 is May. Later the test only checks that a birthday
		// above 0 reached the server.
		date.updateDate(1995, 4, 6);
		press(date, DialogInterface.BUTTON_POSITIVE);
		click(info, R.id.next_step_btn);
		next = awaitStart(info);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());

		JSONObject me = TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken()).getJSONObject("data");
		assertEquals(phone, me.getString("telephone"));
		assertEquals("小明", me.getString("nickName"));
		// rb_male must reach the server as sex 1.
		assertEquals(1, me.getIntValue("sex"));
		assertTrue(me.getLongValue("birthday") > 0);
		// A login with the MD5 of the chosen password shows the password step stored it.
		assertEquals(1, TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5("abc123")).getIntValue("resultCode"));
	}

	@Test
	public void registerFieldChecksAndRefusals() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.btn_register);
		assertEquals("请输入手机号", awaitToast());
		// Eleven digits starting with 2 fail the format check, which answers with a field error
		// rather than a toast.
		type(reg, R.id.phone_numer_edit, "23930000002");
		click(reg, R.id.btn_register);
		assertEquals("手机号格式不正确", error(reg, R.id.phone_numer_edit));
		type(reg, R.id.phone_numer_edit, "13930000002");
		click(reg, R.id.btn_register);
		assertEquals("请输入验证码", awaitToast());

		click(reg, R.id.btn_get_auth);
		// Waits until the server has issued a code, so 000000 is judged against a real code
		// instead of a missing one.
		TestEnv.waitUntil(() -> server.lastAuthCode("13930000002") != null);
		type(reg, R.id.auth_code_edit, "000000");
		click(reg, R.id.btn_register);
		assertEquals("验证码错误", awaitToast());
		// A refused code must not start the password screen.
		assertNull(TestEnv.nextStarted(reg));

		// For an already registered phone, the code request is refused and the button stays
		// enabled, with no countdown.
		TestEnv.createUser("13930000003", "abc123");
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.phone_numer_edit, "13930000003");
		click(reg, R.id.btn_get_auth);
		assertEquals("该手机号已注册", awaitToast());
		assertTrue(reg.findViewById(R.id.btn_get_auth).isEnabled());
	}

	@Test
	public void passwordStepChecks() {
		// Built with no intent, since only the field checks run here and none of them passes.
		RegisterPasswordActivity pw = Robolectric.buildActivity(RegisterPasswordActivity.class).setup().get();
		type(pw, R.id.password_edit, "abc12");
		click(pw, R.id.btn_sure);
		assertEquals("密码不能为空且不少于6位", error(pw, R.id.password_edit));
		type(pw, R.id.password_edit, "abc123");
		click(pw, R.id.btn_sure);
		assertEquals("确认密码不能为空且不少于6位", error(pw, R.id.confirm_password_edit));
		type(pw, R.id.confirm_password_edit, "abc124");
		click(pw, R.id.btn_sure);
		// Both entries are long enough but differ, so the mismatch error lands on the confirm
		// field.
		assertEquals("两次输入的密码不一致", error(pw, R.id.confirm_password_edit));
		assertNull(TestEnv.nextStarted(pw));
	}
}
