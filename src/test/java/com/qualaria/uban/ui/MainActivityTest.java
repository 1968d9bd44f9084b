package com.qualaria.uban.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;

import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.event.JumpToFriendEvent;
import com.qualaria.uban.event.JumpToTaEvent;
import com.qualaria.uban.ui.account.LoginHistoryActivity;
import com.qualaria.uban.ui.discovery.DiscoveryFragment;
import com.qualaria.uban.ui.me.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S1: the launcher, its login redirect, the tabs, the tab jumps and the help dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	/** The start: prints what the first screen shows and draws it to target/first-screen.png. */
	@Test
	public void nobodyLoggedInLeadsToLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent next = TestEnv.nextStarted(main);
		assertEquals(LoginHistoryActivity.class.getName(), next.getComponent().getClassName());
		LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class, next).setup().get();
		View screen = login.getWindow().getDecorView();
		System.out.println("First screen: " + TestEnv.screenText(screen));
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void loggedInShowsTabsThatFollowTheEvents() throws Exception {
		TestEnv.createUser("13900000010", "123456");
		TestEnv.loginAs("13900000010", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
		assertEquals(R.id.tab_ta, tabs.getCheckedRadioButtonId());

		// The first start shows the help; its button leads to the discovery tab
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
		assertEquals(R.id.tab_discovery, tabs.getCheckedRadioButtonId());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_discovery") instanceof DiscoveryFragment);

		EventBus.getDefault().post(new JumpToTaEvent());
		assertEquals(R.id.tab_ta, tabs.getCheckedRadioButtonId());
		EventBus.getDefault().post(new JumpToFriendEvent());
		assertEquals(R.id.tab_discovery, tabs.getCheckedRadioButtonId());
		tabs.check(R.id.tab_me);
		TestEnv.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_me") instanceof MeFragment);
	}
}
