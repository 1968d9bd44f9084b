package com.qualaria.uban.ui;

import android.content.Intent;

import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.account.LoginHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S1: the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
	}

	@Test
	public void nobodyLoggedInLeadsToLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent next = TestEnv.nextStarted(main);
		assertEquals(LoginHistoryActivity.class.getName(), next.getComponent().getClassName());
		LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class, next).setup().get();
		System.out.println("First screen: " + TestEnv.screenText(login.getWindow().getDecorView()));
	}
}
