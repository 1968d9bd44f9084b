package com.qualaria.uban.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.service.UpdateCheckService;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.me.*;
import com.qualaria.uban.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import server.ApiServer;

import static com.qualaria.uban.me.BasicInfoEditActivityTest.*;
import static com.qualaria.uban.me.TypeTestActivityTest.text;
import static org.junit.Assert.*;

/** M5: settings, the screens it opens, the cache, the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void fill(Activity a, int button, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
		a.findViewById(button).performClick();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void settingsOpenScreensClearCacheAndCheckForUpdates() throws Exception {
		login("13950000001");
		try (FileOutputStream f = new FileOutputStream(MyApplication.getInstance().mAppDir + "/x.tmp")) {
			f.write(new byte[3000]);
		}
		SettingActivity s = open(SettingActivity.class);
		assertNotEquals("清除缓存    0B", text(s, R.id.text_cache));
		s.findViewById(R.id.text_cache).performClick();
		assertEquals("清除缓存    0B", text(s, R.id.text_cache));
		int[] rows = {R.id.text_safe, R.id.text_change_password, R.id.text_notify_setting, R.id.text_bind_invite};
		Class<?>[] screens = {AccountSafeActivity.class, ChangePasswordActivity.class, NotifySettingActivity.class,
				BindInviteActivity.class};
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), TestEnv.nextStarted(s).getComponent().getClassName());
		}

		s.findViewById(R.id.text_update_check).performClick();
		TestEnv.waitUntil(() -> "已是最新版本".equals(toast()));
		ApiServer server = TestEnv.pointAppAtServer();
		try {
			server.setVersion(2, "http://127.0.0.1/uban.apk", false);
			s.findViewById(R.id.text_update_check).performClick();
			TestEnv.waitUntil(() -> "发现新版本，是否立即更新？".equals(dialogText()));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestEnv.idle();
			assertEquals("http://127.0.0.1/uban.apk", TestEnv.nextStarted(s).getDataString());

			server.setVersion(2, "http://127.0.0.1/uban.apk", true);
			s.findViewById(R.id.text_update_check).performClick();
			TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& ShadowDialog.getLatestDialog().isShowing());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			TestEnv.idle();
			assertTrue(s.isFinishing());
			Dialog forced = ShadowDialog.getLatestDialog();

			// At the start the update check service finds the forced update and the launcher asks
			TestEnv.bindCoreService();
			MainActivity main = open(MainActivity.class);
			Intent started;
			while ((started = Shadows.shadowOf(main).getNextStartedService()) != null) {
				if (started.getComponent().getClassName().equals(UpdateCheckService.class.getName())) {
					Robolectric.buildService(UpdateCheckService.class, started).create().startCommand(0, 1);
				}
			}
			TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() != forced && "发现新版本，是否立即更新？".equals(dialogText()));
			assertNotNull(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		} finally {
			server.setVersion(1, "", false);
		}
	}

	@Test
	public void phoneInviteAndPasswordChangesWithTheirRefusals() throws Exception {
		login("13950000002");
		String inviter = TestEnv.createUser("13950000003", "123456");
		ChangePhoneActivity phone = open(ChangePhoneActivity.class);
		fill(phone, R.id.btn_get_auth, R.id.phone_numer_edit, "1395000000");
		assertEquals("手机号格式不正确", ((EditText) phone.findViewById(R.id.phone_numer_edit)).getError().toString());
		fill(phone, R.id.btn_get_auth, R.id.phone_numer_edit, "13950000003");
		TestEnv.waitUntil(() -> "该手机号已被绑定".equals(toast()));
		fill(phone, R.id.btn_get_auth, R.id.phone_numer_edit, "13950000009");
		TestEnv.waitUntil(() -> text(phone, R.id.btn_get_auth).equals("(60s)"));
		fill(phone, R.id.btn_register);
		assertEquals("请输入验证码", toast());
		fill(phone, R.id.btn_register, R.id.auth_code_edit, TestEnv.pointAppAtServer().lastAuthCode("13950000009"));
		TestEnv.waitUntil(phone::isFinishing);
		assertEquals("13950000009", me().getString("telephone"));
		assertEquals("13950000009", MyApplication.getInstance().getUser_2().getTelephone());

		SettingActivity s = open(SettingActivity.class);
		BindInviteActivity invite = open(BindInviteActivity.class);
		fill(invite, R.id.btn_confirm, R.id.invite_code_edit, "123");
		TestEnv.waitUntil(() -> "邀请码无效".equals(toast()));
		fill(invite, R.id.btn_confirm, R.id.invite_code_edit, inviter);
		TestEnv.waitUntil(invite::isFinishing);
		assertEquals(inviter, me().getString("invitaionCode"));
		assertEquals(View.GONE, s.findViewById(R.id.text_bind_invite).getVisibility());

		ChangePasswordActivity pw = open(ChangePasswordActivity.class);
		String[][] refused = {{"123", "654321", "654321", "old", "密码不能为空且不少于6位"},
				{"123456", "12", "12", "new", "密码不能为空且不少于6位"},
				{"123456", "654321", "654", "confirm", "确认密码不能为空且不少于6位"},
				{"123456", "654321", "654320", "confirm", "两次输入的密码不一致"},
				{"123456", "123456", "123456", "new", "新密码不能与原密码相同"}};
		for (String[] r : refused) {
			fill(pw, R.id.btn_sure, R.id.old_password_edit, r[0], R.id.new_password_edit, r[1],
					R.id.confirm_new_password_edit, r[2]);
			int field = r[3].equals("old") ? R.id.old_password_edit
					: r[3].equals("new") ? R.id.new_password_edit : R.id.confirm_new_password_edit;
			assertEquals(r[4], ((EditText) pw.findViewById(field)).getError().toString());
		}
		fill(pw, R.id.btn_sure, R.id.old_password_edit, "000000", R.id.new_password_edit, "654321",
				R.id.confirm_new_password_edit, "654321");
		TestEnv.waitUntil(() -> "原密码错误".equals(toast()));
		fill(pw, R.id.btn_sure, R.id.old_password_edit, "123456");
		TestEnv.waitUntil(pw::isFinishing);
		assertEquals(1, TestEnv.post("user/login", "telephone", "13950000009", "password", Md5Util.toMD5("654321"))
				.getIntValue("resultCode"));
	}

	@Test
	public void notifySwitchesAreKeptAndAboutShowsVersionAndProtocol() throws Exception {
		login("13950000004");
		NotifySettingActivity n = open(NotifySettingActivity.class);
		boolean on = UbanSp.getInstance(n).isNotifyVibrateOn();
		n.findViewById(R.id.rl_notify_vibrate_on).performClick();
		assertEquals(!on, UbanSp.getInstance(n).isNotifyVibrateOn());
		n = open(NotifySettingActivity.class);
		assertEquals(!on, ((CheckBox) n.findViewById(R.id.check_notify_vibrate_on)).isChecked());
		n.findViewById(R.id.rl_notify_vibrate_on).performClick();
		assertEquals(on, UbanSp.getInstance(n).isNotifyVibrateOn());

		AboutActivity about = open(AboutActivity.class);
		assertEquals("版本 v1.0", text(about, R.id.version_tv));
		about.findViewById(R.id.text_protocol).performClick();
		assertEquals(about.getString(R.string.protocol_content), dialogText());
	}
}
