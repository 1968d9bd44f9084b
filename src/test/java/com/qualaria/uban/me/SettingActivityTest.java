/*
 * Covers the settings screen and what it leads to: clearing a cache file, opening child screens,
 * and the update check for optional and forced versions. It also covers changing the phone,
 * binding an invite code, changing the password, toggling vibration and the about screen. Forms
 * are driven by fill, which types pairs of field id and text and then clicks a button. Refusals
 * are read back as EditText errors or toasts. The update part changes the server's version and
 * restores it in finally, so later tests see version 1 again.
 */
package com.qualaria.uban.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualaria.uban.R;
import com.qualaria.uban.service.UpdateCheckService;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.me.*;
import com.qualaria.uban.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import server.ApiServer;

import static com.qualaria.uban.MyApplication.getInstance;
import static com.qualaria.uban.TestEnv.*;
import static com.qualaria.uban.me.BasicInfoEditActivityTest.*;
import static org.junit.Assert.*;

/** M5: settings, the screens it opens, the cache, the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private static final String NEW_VERSION = "发现新版本，是否立即更新？";

	/**
	 * idText alternates a field id and its text. With no pairs, only the button is clicked and the
	 * fields keep their earlier text.
	 */
	private static void fill(Activity a, int button, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
		a.findViewById(button).performClick();
	}

	private static String error(Activity a, int field) {
		// The field must carry an error; getError returns null otherwise, and toString would then
		// throw.
		return ((EditText) a.findViewById(field)).getError().toString();
	}

	private static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog is a showing AlertDialog, so a dismissed earlier
		// dialog does not satisfy the polls below.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	@Test
	public void settingsOpenScreensClearCacheAndCheckForUpdates() throws Exception {
		login("13950000001");
		// Writing 3000 bytes into the app directory makes the shown cache size non-zero before
		// clearing.
		try (FileOutputStream f = new FileOutputStream(getInstance().mAppDir + "/x.tmp")) {
			f.write(new byte[3000]);
		}
		SettingActivity s = open(SettingActivity.class);
		assertNotEquals("清除缓存    0B", text(s, R.id.text_cache));
		s.findViewById(R.id.text_cache).performClick();
		assertEquals("清除缓存    0B", text(s, R.id.text_cache));
		opens(s, s.getWindow().getDecorView(), R.id.text_safe, AccountSafeActivity.class, R.id.text_change_password,
				ChangePasswordActivity.class, R.id.text_notify_setting, NotifySettingActivity.class,
				R.id.text_bind_invite, BindInviteActivity.class);

		s.findViewById(R.id.text_update_check).performClick();
		// With the server on its default version, the check must report that the app is up to
		// date.
		waitUntil(() -> "已是最新版本".equals(toast()));
		ApiServer server = pointAppAtServer();
		try {
			// An optional version 2: the positive button must start an ACTION_VIEW intent.
			server.setVersion(2, "http://u", false);
			s.findViewById(R.id.text_update_check).performClick();
			waitUntil(() -> dialog() != null);
			assertEquals(NEW_VERSION, text(dialog(), android.R.id.message));
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(Intent.ACTION_VIEW, nextStarted(s).getAction());

			// A forced version 2: -2 is AlertDialog.BUTTON_NEGATIVE, and declining must finish the
			// settings screen.
			server.setVersion(2, "http://u", true);
			s.findViewById(R.id.text_update_check).performClick();
			waitUntil(() -> dialog() != null);
			// This dialog is kept so the launcher's wait below can tell its own dialog apart from
			// this one.
			Dialog forced = dialog();
			dialog().getButton(-2).performClick();
			idle();
			assertTrue(s.isFinishing());

			// the launcher's update check
			bindCoreService();
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			UbanSp.getInstance(c.get()).setShouldShowHelp(true);
			// The launcher's check runs in UpdateCheckService. It must raise a new dialog with the
			// same message, other than the forced one still recorded.
			runStarted(UpdateCheckService.class);
			waitUntil(() -> dialog() != null && dialog() != forced
					&& NEW_VERSION.equals(text(dialog(), android.R.id.message)));
			c.destroy();
		} finally {
			// Restoring version 1 keeps later tests from being offered an update.
			server.setVersion(1, "", false);
		}
	}

	@Test
	public void phoneInviteAndPasswordChangesWithTheirRefusals() throws Exception {
		login("13950000002");
		String inviter = createUser("13950000003", "123456");
		ChangePhoneActivity phone = open(ChangePhoneActivity.class);
		// Ten digits fail the local format check before any request is made.
		fill(phone, R.id.btn_get_auth, R.id.phone_numer_edit, "1395000000");
		assertEquals("手机号格式不正确", error(phone, R.id.phone_numer_edit));
		// This number belongs to the inviter account created above.
		fill(phone, R.id.btn_get_auth, R.id.phone_numer_edit, "13950000003");
		waitUntil(() -> "该手机号已被绑定".equals(toast()));
		fill(phone, R.id.btn_get_auth, R.id.phone_numer_edit, "13950000009");
		// The countdown on the code button shows that sending the code succeeded.
		waitUntil(() -> text(phone, R.id.btn_get_auth).equals("(60s)"));
		fill(phone, R.id.btn_register);
		assertEquals("请输入验证码", toast());
		// lastAuthCode reads the code the server issued for that phone.
		fill(phone, R.id.btn_register, R.id.auth_code_edit, pointAppAtServer().lastAuthCode("13950000009"));
		waitUntil(phone::isFinishing);
		assertEquals("13950000009", me().getString("telephone"));
		assertEquals("13950000009", getInstance().getLoginUser().getTelephone());

		SettingActivity s = open(SettingActivity.class);
		// The settings screen is opened before binding, so its invite row can be checked for being
		// hidden afterwards.
		BindInviteActivity invite = open(BindInviteActivity.class);
		fill(invite, R.id.btn_confirm, R.id.invite_code_edit, "123");
		waitUntil(() -> "邀请码无效".equals(toast()));
		// The inviter's id from createUser works as a valid invite code.
		fill(invite, R.id.btn_confirm, R.id.invite_code_edit, inviter);
		waitUntil(invite::isFinishing);
		assertEquals(inviter, me().getString("invitaionCode"));
		assertEquals(View.GONE, s.findViewById(R.id.text_bind_invite).getVisibility());

		ChangePasswordActivity pw = open(ChangePasswordActivity.class);
		int o = R.id.old_password_edit, n = R.id.new_password_edit, c = R.id.confirm_new_password_edit;
		// Each row holds old, new and confirm text, the field that must show the error, and the
		// error text.
		Object[][] refused = {{"123", "654321", "654321", o, "密码不能为空且不少于6位"},
				{"123456", "123456", "123456", n, "新密码不能与原密码相同"}};
		for (Object[] r : refused) {
			fill(pw, R.id.btn_sure, o, r[0], n, r[1], c, r[2]);
			assertEquals(r[4], error(pw, (Integer) r[3]));
		}
		// A wrong old password passes the local checks and is refused by the server.
		fill(pw, R.id.btn_sure, o, "000000", n, "654321", c, "654321");
		waitUntil(() -> "原密码错误".equals(toast()));
		// Only the old field is retyped; new and confirm keep 654321 from the previous fill.
		fill(pw, R.id.btn_sure, o, "123456");
		waitUntil(pw::isFinishing);
		// Logging in with the new phone and the MD5 of the new password must return resultCode 1.
		assertEquals(1, post("user/login", "telephone", "13950000009", "password", Md5Util.toMD5("654321"))
				.getIntValue("resultCode"));
	}

	@Test
	public void notifySwitchesAreKeptAndAboutShowsVersionAndProtocol() throws Exception {
		login("13950000004");
		NotifySettingActivity n = open(NotifySettingActivity.class);
		// The current state is read rather than assumed, and the two taps put the shared
		// preference back as it was found.
		boolean on = UbanSp.getInstance(n).isNotifyVibrateOn();
		n.findViewById(R.id.rl_notify_vibrate_on).performClick();
		assertEquals(!on, UbanSp.getInstance(n).isNotifyVibrateOn());
		assertEquals(!on, ((CheckBox) n.findViewById(R.id.check_notify_vibrate_on)).isChecked());
		n.findViewById(R.id.rl_notify_vibrate_on).performClick();
		assertEquals(on, UbanSp.getInstance(n).isNotifyVibrateOn());

		AboutActivity about = open(AboutActivity.class);
		// The about screen must show the version text and open the protocol text in a dialog.
		assertEquals("版本 v1.0", text(about, R.id.version_tv));
		about.findViewById(R.id.text_protocol).performClick();
		assertEquals(about.getString(R.string.protocol_content), text(ShadowDialog.getLatestDialog(), android.R.id.message));
	}
}
