/*
 * Checks that UserInfoGetService refreshes the logged-in user and, when a mate exists, that mate,
 * and that stores and screens follow. Robolectric records service starts instead of running them.
 * runNextSync drains the recorded starts, runs the first UserInfoGetService start through an
 * intent-service controller, and returns that start's userId. Each call therefore advances the
 * sync chain by one step. A null result means no further sync was queued.
 */
package com.qualaria.uban.profile;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioGroup;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.db.dao.UserDao;
import com.qualaria.uban.helper.TaHelper;
import com.qualaria.uban.service.UserInfoGetService;
import com.qualaria.uban.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static com.qualaria.uban.profile.BasicInfoActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** F6: the user sync service refreshes me (and my mate), keeps them and the relationship; screens follow. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoGetServiceTest {
	@Before
	public void setUp() throws Exception {
		server = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	/** Runs the next UserInfoGetService start the app made, if any; the user id it was for. */
	private static String runNextSync() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// Starts for other services are consumed and dropped while scanning.
		while ((i = Shadows.shadowOf(app).getNextStartedService()) != null) {
			if (UserInfoGetService.class.getName().equals(i.getComponent().getClassName())) {
				// handleIntent runs the service's work on the test thread, so its effects can be
				// awaited right after.
				Robolectric.buildIntentService(UserInfoGetService.class, i).create().handleIntent();
				return i.getStringExtra("userId");
			}
		}
		return null;
	}

	private static void pay(String token, String goodsId, int count) throws Exception {
		// goodsCount is sent as a string, as the other form fields are.
		server.markOrderPaid(TestEnv.post("order/addWxPay", "access_token", token, "goodsId", goodsId,
				"goodsCount", String.valueOf(count)).getJSONObject("data").getString("orderId"));
	}

	@Test
	public void launchRefreshesMeAndTheMeTabFollows() throws Exception {
		TestEnv.createUser("13993000001", "123456");
		TestEnv.loginAs("13993000001", "123456");
		TestEnv.post("user/update", "access_token", myToken(), "nickName", "新名字");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_me);
		TestEnv.idle();
		// The Me tab is shown before any sync has run, so the name changed on the server is not on
		// screen yet.
		assertTrue(!TestEnv.screenText(main.getWindow().getDecorView()).contains("[新名字]"));

		// Launching MainActivity queued a sync for the logged-in user.
		assertEquals(me(), runNextSync());
		TestEnv.waitUntil(() -> TestEnv.screenText(main.getWindow().getDecorView()).contains("[新名字]"));
		assertEquals("新名字", MyApplication.getInstance().getLoginUser().getNickName());
		assertEquals("新名字", UserDao.getInstance().getUserByUserId(me()).getNickName());
		// Without a mate, no second sync is queued.
		assertNull(runNextSync());
	}

	@Test
	public void levelOneUserWithAMateSyncsTheMateUntilSeparated() throws Exception {
		String b = TestEnv.createUser("13993000012", "123456");
		TestEnv.createUser("13993000011", "123456");
		TestEnv.loginAs("13993000011", "123456");
		String tb = token("13993000012");
		// Both accounts buy G1 once and 100 of U1.
		for (String t : new String[]{myToken(), tb}) {
			pay(t, "G1", 1);
			pay(t, "U1", 100);
		}
		// b enables greetings, a greets b, and b accepts the first greeting in its list, so they
		// become mates.
		TestEnv.post("mate/greeting/changestatus", "access_token", tb, "greetStatus", "1");
		TestEnv.post("mate/greet", "access_token", myToken(), "userId", me(), "toUserId", b);
		String greetId = TestEnv.post("mate/greeting/getlist", "access_token", tb).getJSONArray("data")
				.getJSONObject(0).getString("greetId");
		TestEnv.post("mate/greeting/accept", "access_token", tb, "greetingId", greetId);

		MyApplication.getInstance().startService(UserInfoGetService.newIntent(MyApplication.getInstance(), me()));
		// Syncing a learns the mate's id, which queues the next sync, for b.
		assertEquals(me(), runNextSync());
		TestEnv.waitUntil(() -> b.equals(MyApplication.getInstance().getLoginUser().getMateUserId()));
		// The second step syncs b; afterwards b is the Ta and has a friend row with status 2.
		assertEquals(b, runNextSync());
		TestEnv.waitUntil(() -> b.equals(TaHelper.getTa().getUserId()));
		TestEnv.waitUntil(() -> FriendDao.getInstance().getFriend(me(), b) != null);
		assertEquals(2, FriendDao.getInstance().getFriend(me(), b).getStatus());

		TestEnv.post("mate/separate", "access_token", tb);
		MyApplication.getInstance().startService(UserInfoGetService.newIntent(MyApplication.getInstance(), me()));
		runNextSync();
		// After b separates, syncing a clears the Ta's id.
		TestEnv.waitUntil(() -> TaHelper.getTa().getUserId() == null);
		// With the mate gone, no sync for b is queued.
		assertNull(runNextSync());
	}
}
