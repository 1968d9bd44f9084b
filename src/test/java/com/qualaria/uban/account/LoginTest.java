/*
 * Drives LoginHistoryActivity under Robolectric against the local ApiServer. A good login must
 * open MainActivity and leave the user id, the stored user row and the token in place. Each kind
 * of bad input must be refused with its message. The static helpers (typing, clicking, waiting for
 * a started activity or toast, pressing a dialog button) are reused by the other account tests.
 */
package com.qualaria.uban.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.db.dao.UserDao;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.account.LoginHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A3: logging in on LoginHistoryActivity; the user and token kept and used; refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
		// Bound before any screen is built, so a screen that binds CoreService gets the real
		// service's binder.
		TestEnv.bindCoreService();
	}

	@Test
	public void logsInAndKeepsUserAndToken() throws Exception {
		String id = TestEnv.createUser("13930000011", "pass1234");
		LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
		type(login, R.id.phone_numer_edit, "13930000011");
		type(login, R.id.password_edit, "pass1234");
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), awaitStart(login).getComponent().getClassName());
		// The login screen must finish, not stay behind MainActivity.
		assertTrue(login.isFinishing());

		MyApplication app = MyApplication.getInstance();
		assertEquals(id, UserSp.getInstance(app).getUserId());
		assertEquals("13930000011", UserDao.getInstance().getUserByUserId(id).getTelephone());
		assertEquals(id, app.getLoginUser().getUserId());
		// A fresh MainActivity that stays open shows the kept login is enough to enter the app.
		assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
		// later requests carry the kept token
		assertEquals(id, TestEnv.post("user/get", "access_token", app.getToken()).getJSONObject("data").getString("userId"));
	}

	@Test
	public void loginFieldChecksAndRefusals() throws Exception {
		TestEnv.createUser("13930000012", "pass1234");
		LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
		click(login, R.id.btn_login);
		// The empty-phone check answers with a toast. The format and length checks below set an
		// error on the field instead, which error() reads.
		assertEquals("请输入手机号", awaitToast());
		type(login, R.id.phone_numer_edit, "1393000");
		click(login, R.id.btn_login);
		assertEquals("手机号格式不正确", error(login, R.id.phone_numer_edit));
		type(login, R.id.phone_numer_edit, "13930000012");
		type(login, R.id.password_edit, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码不能为空且不少于6位", error(login, R.id.password_edit));

		// The format is valid here, so this refusal comes from the server's reply, shown as a
		// toast.
		type(login, R.id.password_edit, "wrong123");
		click(login, R.id.btn_login);
		assertEquals("密码错误", awaitToast());
		type(login, R.id.phone_numer_edit, "13930000013");
		click(login, R.id.btn_login);
		assertEquals("该手机号未注册", awaitToast());
		assertFalse(login.isFinishing());
		// After refused logins no user id is saved, which reads back as the empty string.
		assertEquals("", UserSp.getInstance(login).getUserId());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// idle() runs what the click posted to the main looper before the test looks at the
		// result.
		TestEnv.idle();
	}

	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** The activity the given one starts next, once a reply has come. */
	static Intent awaitStart(Activity a) throws Exception {
		Intent[] next = new Intent[1];
		// The intent is captured in the one-element array because getNextStartedActivity removes
		// it, and a second call would return null.
		TestEnv.waitUntil(() -> (next[0] = TestEnv.nextStarted(a)) != null);
		return next[0];
	}

	/** The next toast's text (the app's toasts are custom views); clears it. */
	static String awaitToast() throws Exception {
		TestEnv.waitUntil(() -> ShadowToast.getLatestToast() != null);
		String text = TestEnv.toast();
		// Reset so the next awaitToast waits for a new toast instead of returning this one at
		// once.
		ShadowToast.reset();
		return text;
	}

	/** Clicks a button of an AlertDialog of either kind. */
	static void press(Dialog d, int which) {
		(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
				: ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
		TestEnv.idle();
	}
}
