/*
 * Opens a personal space by clicking an avatar in the feed, then builds the space from the intent
 * the feed started. It checks that the space lists only Ann's posts, newest first, and that
 * deleting from it is handled once. It reuses FriendsCircleActivityTest's helpers and its static
 * OPENED list. The shared tearDown therefore stops whatever is left in that list.
 */
package com.qualaria.uban.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.circle.FriendsCircleActivity;
import com.qualaria.uban.ui.circle.PersonalSpaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.qualaria.uban.circle.FriendsCircleActivityTest.OPENED;
import static com.qualaria.uban.circle.FriendsCircleActivityTest.count;
import static com.qualaria.uban.circle.FriendsCircleActivityTest.list;
import static com.qualaria.uban.circle.FriendsCircleActivityTest.post;
import static com.qualaria.uban.circle.FriendsCircleActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C5: the personal space opened from the feed's avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSpaceActivityTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
	}

	@After
	public void tearDown() {
		// tearDown only works on the static OPENED list, so a throwaway instance is enough to call
		// it.
		new FriendsCircleActivityTest().tearDown();
	}

	@Test
	public void avatarOpensOwnSpaceWithOwnPostsOnly() throws Exception {
		String[] t = FriendsCircleActivityTest.friends("13970000201", "Ann", "13970000202", "Bob");
		post(t[0], "a1");
		post(t[1], "b1");
		post(t[0], "a2");
		TestEnv.loginAs("13970000201", "123456");
		FriendsCircleActivity feed = FriendsCircleActivityTest.openFeed(3);
		// The first avatar_img in the feed leads to Ann's space, as the two rows a2 and a1 checked
		// below confirm.
		feed.findViewById(R.id.avatar_img).performClick();
		Intent intent = TestEnv.nextStarted(feed);
		assertEquals(PersonalSpaceActivity.class.getName(), intent.getComponent().getClassName());
		// The feed is taken out of OPENED so tearDown does not stop it a second time. It is
		// stopped by hand at the end.
		ActivityController<?> feedController = OPENED.remove(0).pause();// paused as the space opens, stopped later

		ActivityController<PersonalSpaceActivity> c = Robolectric.buildActivity(PersonalSpaceActivity.class, intent)
				.setup();
		OPENED.add(c);
		ListView list = list(c.get());
		// b1 is Bob's, so only a1 and a2 are counted.
		TestEnv.waitUntil(() -> count(list) == 2);
		assertEquals("[Ann] [a2] [刚刚] [删除] [打赏] [评论]", TestEnv.screenText(row(list, 0)));
		assertTrue(TestEnv.screenText(row(list, 1)).contains("a1"));

		// Only the space takes the row's event, not the feed paused under it
		row(list, 0).findViewById(R.id.delete_tv).performClick();
		// A second dialog here would mean the paused feed also reacted to the delete.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.waitUntil(() -> count(list) == 1);
		feedController.stop();
	}
}
