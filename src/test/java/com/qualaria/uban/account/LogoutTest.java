/*
 * Checks the ways the app logs out: the logout entry on the Me tab, a successful password change,
 * and a declined forced update found either in settings or by UpdateCheckService. Each case must
 * end with MainActivity finishing, the login screen started, the access token cleared and no login
 * user, as assertLoggedOut checks. The server's version is set per test and put back in tearDown
 * because the server outlives each test.
 */
package com.qualaria.uban.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.service.UpdateCheckService;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.account.LoginHistoryActivity;
import com.qualaria.uban.ui.me.ChangePasswordActivity;
import com.qualaria.uban.ui.me.SettingActivity;
import com.qualaria.uban.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static com.qualaria.uban.account.LoginTest.awaitToast;
import static com.qualaria.uban.account.LoginTest.click;
import static com.qualaria.uban.account.LoginTest.press;
import static com.qualaria.uban.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A5: logging out from Me, after a password change and from a forced update: back on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
		// Help is switched off before any MainActivity is built in these tests.
		UbanSp.getInstance(MyApplication.getInstance()).setShouldShowHelp(false);
	}

	@After
	public void tearDown() {
		// Puts back version 1, not forced, so the forced update set in forcedUpdateLogsOut does
		// not reach the next test on the shared server.
		server.setVersion(1, "", false);
	}

	@Test
	public void logoutFromMeLandsOnLogin() throws Exception {
		MainActivity main = loggedInMain("13930000031");
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_me);
		// Runs the tab switch so tab_me's fragment and view exist before findFragmentByTag looks
		// them up.
		TestEnv.idle();
		main.getSupportFragmentManager().findFragmentByTag("tab_me").getView().findViewById(R.id.text_logout).performClick();
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertLoggedOut(main);
		LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
		// The login screen keeps the last phone number, so it is already filled in after logout.
		assertEquals("13930000031", ((android.widget.EditText) login.findViewById(R.id.phone_numer_edit)).getText().toString());
	}

	@Test
	public void passwordChangeLogsOut() throws Exception {
		MainActivity main = loggedInMain("13930000032");
		// The token from before the change, used below to show the server no longer accepts it.
		String token = MyApplication.getInstance().getToken();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.old_password_edit, "wrong123");
		type(change, R.id.new_password_edit, "newpass2");
		type(change, R.id.confirm_new_password_edit, "newpass2");
		click(change, R.id.btn_sure);
		// The server refuses a wrong old password, and the user stays logged in.
		assertEquals("原密码错误", awaitToast());
		assertFalse(main.isFinishing());

		type(change, R.id.old_password_edit, "pass1234");
		click(change, R.id.btn_sure);
		assertEquals("修改密码成功，请重新登录", awaitToast());
		assertLoggedOut(main);
		assertEquals(LoginHistoryActivity.class.getName(), TestEnv.nextStarted(change).getComponent().getClassName());
		// The old token gets resultCode -1 and a login with the new password gets 1, so the server
		// took the change.
		assertEquals(-1, TestEnv.post("user/get", "access_token", token).getIntValue("resultCode"));
		assertEquals(1, TestEnv.post("user/login", "telephone", "13930000032", "password", Md5Util.toMD5("newpass2"))
				.getIntValue("resultCode"));
	}

	@Test
	public void forcedUpdateLogsOut() throws Exception {
		// forced is true, which makes the update dialog non-cancelable, as asserted below.
		server.setVersion(2, "http://127.0.0.1/uban.apk", true);
		// from the update check in the settings
		MainActivity main = loggedInMain("13930000033");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.text_update_check);
		Dialog update = awaitDialog(null);
		assertFalse(Shadows.shadowOf(update).isCancelable());
		// Declining a forced update closes the settings screen and logs out.
		press(update, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(setting.isFinishing());
		assertLoggedOut(main);

		// from the check that the launcher starts
		TestEnv.loginAs("13930000033", "pass1234");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent check;
		// MainActivity may start several services, and this loop skips ahead to the
		// UpdateCheckService intent. It throws NullPointerException if that service was never
		// started.
		do {
			check = Shadows.shadowOf(main).getNextStartedService();
		} while (!UpdateCheckService.class.getName().equals(check.getComponent().getClassName()));
		// Robolectric does not run started services, so the test creates it and delivers the
		// intent by hand with startId 1.
		Robolectric.buildService(UpdateCheckService.class, check).create().startCommand(0, 1);
		// Passing the first dialog makes the wait ignore it and wait for the one this check shows.
		press(awaitDialog(update), DialogInterface.BUTTON_NEGATIVE);
		assertLoggedOut(main);
	}

	private static MainActivity loggedInMain(String phone) throws Exception {
		TestEnv.createUser(phone, "pass1234");
		TestEnv.loginAs(phone, "pass1234");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The next update dialog (not a progress dialog). */
	private static Dialog awaitDialog(Dialog old) throws Exception {
		// Only the support AlertDialog counts, so a progress dialog shown during the check does
		// not end the wait.
		TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != old);
		return ShadowDialog.getLatestDialog();
	}

	private static void assertLoggedOut(MainActivity main) throws Exception {
		// Logout completes asynchronously, so this waits for MainActivity to finish before reading
		// what it started.
		TestEnv.waitUntil(main::isFinishing);
		Intent next = TestEnv.nextStarted(main);
		assertEquals(LoginHistoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", UserSp.getInstance(main).getAccessToken());
		assertNull(MyApplication.getInstance().getLoginUser());
	}
}
