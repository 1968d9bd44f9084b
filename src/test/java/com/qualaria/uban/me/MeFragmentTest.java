package com.qualaria.uban.me;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.me.*;
import com.qualaria.uban.ui.tool.SingleImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** M1: the Me tab shows the logged-in user and opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	@Test
	public void meTabShowsUserAndOpensItsScreens() throws Exception {
		String id = BasicInfoEditActivityTest.login("13910000001");
		String token = MyApplication.getInstance().getToken();
		TestEnv.post("user/update", "access_token", token, "nickName", "小伴");
		BasicInfoEditActivityTest.pay("U1", 300);
		BasicInfoEditActivityTest.pay("V1", 1);
		TestEnv.loginAs("13910000001", "123456");
		TestEnv.bindCoreService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_me);
		TestEnv.idle();
		View me = main.getSupportFragmentManager().findFragmentByTag("tab_me").getView();
		String text = TestEnv.screenText(me);
		assertTrue(text, text.contains("[小伴]") && text.contains("[ID:" + id + "]") && text.contains("[U币：300]"));
		assertTrue(text, text.contains("[VIP有效期至：" + MyApplication.getInstance().getUser_2().getVipStopTime()));
		assertEquals(View.VISIBLE, me.findViewById(R.id.icon_vip).getVisibility());

		int[] rows = {R.id.avatar_img, R.id.text_my_data, R.id.text_my_ub, R.id.text_setting, R.id.text_about};
		Class<?>[] screens = {SingleImagePreviewActivity.class, BasicInfoEditActivity.class, UbHistoryActivity.class,
				SettingActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), TestEnv.nextStarted(main).getComponent().getClassName());
		}
		me.findViewById(R.id.text_help).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.help_content),
				((TextView) help.findViewById(android.R.id.message)).getText().toString());
	}
}
