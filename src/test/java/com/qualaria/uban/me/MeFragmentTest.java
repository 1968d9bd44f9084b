/*
 * Gives a new user a nickname, 300 U coins and a V1 purchase, then opens MainActivity on the Me
 * tab and checks the rendered text. It then clicks each entry on the tab to check the screen it
 * starts, and the help entry's dialog text. The helpers come from BasicInfoEditActivityTest and
 * TestEnv.
 */
package com.qualaria.uban.me;

import android.view.View;
import android.widget.RadioGroup;

import com.qualaria.uban.R;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.me.*;
import com.qualaria.uban.ui.tool.SingleImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.qualaria.uban.MyApplication.getInstance;
import static com.qualaria.uban.TestEnv.*;
import static com.qualaria.uban.me.BasicInfoEditActivityTest.*;
import static org.junit.Assert.*;

/** M1: the Me tab shows the logged-in user and opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	@Test
	public void meTabShowsUserAndOpensItsScreens() throws Exception {
		String id = login("13910000001");
		post("user/update", "access_token", getInstance().getToken(), "nickName", "小伴");
		pay("U1", 300);
		pay("V1", 1);
		// This second login comes after the nickname change and the payments, so the login user
		// the tab shows carries them.
		loginAs("13910000001", "123456");
		bindCoreService();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		UbanSp.getInstance(main).setShouldShowHelp(true);// a singleton: for later tests
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_me);
		// Idling lets the tab switch add the fragment before it is looked up by its tag.
		idle();
		View me = main.getSupportFragmentManager().findFragmentByTag("tab_me").getView();
		String text = screenText(me);
		// The checks look for bracketed fragments in screenText's output. The VIP check matches
		// only up to the stop time taken from the login user.
		assertTrue(text, text.contains("[小伴]") && text.contains("[ID:" + id + "]") && text.contains("[U币：300]"));
		assertTrue(text, text.contains("[VIP有效期至：" + getInstance().getLoginUser().getVipStopTime()));

		opens(main, me, R.id.avatar_img, SingleImagePreviewActivity.class, R.id.text_my_data,
				BasicInfoEditActivity.class, R.id.text_my_ub, UbHistoryActivity.class, R.id.text_setting,
				SettingActivity.class, R.id.text_about, AboutActivity.class);
		me.findViewById(R.id.text_help).performClick();
		assertEquals(main.getString(R.string.help_content),
				text(ShadowDialog.getLatestDialog(), android.R.id.message));
		// Destroying the activity ends its lifecycle before the next test runs.
		c.destroy();
	}
}
