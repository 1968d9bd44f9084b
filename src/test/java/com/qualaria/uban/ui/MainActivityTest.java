/*
 * Tests MainActivity's start paths: a fresh install shows a three-page guide that leads to login,
 * a start with no login goes straight there, and a logged-in user gets the tabs. The tab tests use
 * EventBus events and the help dialog to move between tabs, checking the checked radio button and
 * the fragment under each tab tag. Native graphics mode lets the first screen be drawn to an image
 * file.
 */
package com.qualaria.uban.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S1: the launcher, its first-start guide, its login redirect, the tabs, the tab jumps and the help dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// The server is set even for the logged-out test, since building MainActivity may call it.
		TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	/**
	 * The start: a fresh install shows the guide (what the first screen shows is printed and drawn to
	 * target/first-screen.png); its third page's button leads to the login screen, as later starts do.
	 */
	@Test
	public void firstStartShowsGuideThenLogin() throws Exception {
		// Clearing the uban_info preferences makes the app behave as a fresh install, which shows
		// the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("uban_info", 0).edit().clear().commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The guide ViewPager is the first child of the content view, set in place of the normal
		// layout.
		ViewPager guide = (ViewPager) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		String first = TestEnv.screenText(guide.getChildAt(0));// the page shown
		System.out.println("First screen: " + first);
		View screen = main.getWindow().getDecorView();
		// The decor view is drawn into an ARGB bitmap and saved as PNG; native graphics mode draws
		// real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The screen text of the first page starts with its bracketed title.
		assertTrue(first.startsWith("[" + main.getString(R.string.guide_first_title) + "]"));
		assertEquals(3, guide.getAdapter().getCount());
		guide.setCurrentItem(2);
		// Idling lets the pager settle on the third page, so its btn_in can be clicked.
		TestEnv.idle();
		main.findViewById(R.id.btn_in).performClick();
		assertTrue(main.isFinishing());
		assertEquals(LoginHistoryActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());

		// A second start no longer shows the guide; with no login it goes straight to the login
		// history screen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(LoginHistoryActivity.class.getName(), TestEnv.nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void loggedInShowsTabsThatFollowTheEvents() throws Exception {
		TestEnv.createUser("13900000010", "123456");
		TestEnv.loginAs("13900000010", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
		// A logged-in start checks the Ta tab first.
		assertEquals(R.id.tab_ta, tabs.getCheckedRadioButtonId());

		// The first start shows the help; its button leads to the discovery tab
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		// The help's positive button moves to the discovery tab, after idle runs the switch.
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
		assertEquals(R.id.tab_discovery, tabs.getCheckedRadioButtonId());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_discovery") instanceof DiscoveryFragment);

		// The tab is asserted right after post with no idle, so the switch happens during the
		// post.
		EventBus.getDefault().post(new JumpToTaEvent());
		assertEquals(R.id.tab_ta, tabs.getCheckedRadioButtonId());
		EventBus.getDefault().post(new JumpToFriendEvent());
		assertEquals(R.id.tab_discovery, tabs.getCheckedRadioButtonId());
		// Checking the radio button directly adds the Me fragment under its tag once idle runs.
		tabs.check(R.id.tab_me);
		TestEnv.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_me") instanceof MeFragment);
	}
}
