package com.qualaria.uban.ta;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.broadcast.MsgBroadcast;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.service.UserInfoGetService;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.ui.message.ChatActivity;
import com.qualaria.uban.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1: the Ta tab by level and mate status, the status dialog, the advert, the mate's last message, the guide. */
@RunWith(RobolectricTestRunner.class)
public class TaFragmentTest {
	static ApiServer srv;

	@Before
	public void setUp() throws Exception {
		srv = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	/** Registers a user with the profile fields given; its login data (userId, access_token). */
	static JSONObject user(String phone, String... profile) throws Exception {
		TestEnv.createUser(phone, "123456");
		JSONObject d = TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5("123456"))
				.getJSONObject("data");
		String[] kv = new String[profile.length + 2];
		kv[0] = "access_token";
		kv[1] = d.getString("access_token");
		System.arraycopy(profile, 0, kv, 2, profile.length);
		TestEnv.post("user/update", kv);
		return d;
	}

	/** Buys goods (G1 the mate service, U1 Ub) and has the billing stand-in report it paid. */
	static void buy(String token, String goods, int count) throws Exception {
		srv.markOrderPaid(TestEnv.post("order/addWxPay", "access_token", token, "goodsId", goods, "goodsCount",
				"" + count).getJSONObject("data").getString("orderId"));
	}

	static String looking(JSONObject u) throws Exception {
		String t = u.getString("access_token");
		buy(t, "G1", 1);
		TestEnv.post("mate/greeting/changestatus", "access_token", t, "greetStatus", "1");
		return t;
	}

	static User me() {
		return MyApplication.getInstance().getUser_2();
	}

	/** Runs the user syncs the app started (Robolectric runs no service by itself) until the condition holds. */
	static void sync(Callable<Boolean> until) throws Exception {
		TestEnv.waitUntil(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				if (UserInfoGetService.class.getName().equals(i.getComponent().getClassName())) {
					Robolectric.buildIntentService(UserInfoGetService.class, i).handleIntent();
				}
			}
			return until.call();
		});
	}

	/** The text of the latest toast (the app's toasts have their own view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text_content)).getText().toString();
	}

	static View taTab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("tab_ta").getView();
	}

	static int icon(View tab, int id) {
		return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks "sure" of the status dialog after checking its message. */
	static void confirmStatus(View tab, String message) {
		tab.findViewById(R.id.img_status).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.sure).performClick();
	}

	@Test
	public void levelOneOpensAndClosesLookingWithGuideAndAdvert() throws Exception {
		buy(user("13981000001", "nickName", "阿甲").getString("access_token"), "G1", 1);
		TestEnv.loginAs("13981000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = taTab(main);
		Dialog guide = ShadowDialog.getLatestDialog();
		guide.findViewById(R.id.tv_open).performClick();
		assertTrue(!guide.isShowing());
		assertEquals(R.drawable.ic_status_closed, icon(tab, R.id.img_status));
		assertEquals(R.drawable.avatar_normal, icon(tab, R.id.avatar_ta));
		assertEquals("阿甲", ((TextView) tab.findViewById(R.id.txt_name_me)).getText().toString());

		View ad = tab.findViewById(R.id.ad_bottom);
		TestEnv.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		assertTrue(TestEnv.nextStarted(main).getDataString().endsWith("files/advert.png"));

		confirmStatus(tab, main.getString(R.string.ta_open_alert));
		TestEnv.waitUntil(() -> main.getString(R.string.operate_success).equals(toast()));
		sync(() -> me().getMateStatus() == 1);
		assertEquals(R.drawable.ic_status_looking, icon(tab, R.id.img_status));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.viewpager).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tabs).getVisibility());

		confirmStatus(tab, main.getString(R.string.ta_close_alert));
		sync(() -> me().getMateStatus() == 0);
		assertEquals(View.GONE, tab.findViewById(R.id.viewpager).getVisibility());

		// The guide shows once only
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void levelZeroShowsNothingAndCannotOpen() throws Exception {
		TestEnv.createUser("13981000002", "123456");
		TestEnv.loginAs("13981000002", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = taTab(main);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d == null || d.findViewById(R.id.tv_open) == null);
		assertEquals(View.GONE, tab.findViewById(R.id.viewpager).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.low_ta).getVisibility());
		assertEquals("", ((TextView) tab.findViewById(R.id.txt_name_ta)).getText().toString());

		confirmStatus(tab, main.getString(R.string.ta_open_alert));
		TestEnv.waitUntil(() -> main.getString(R.string.operate_fail).equals(toast()));
		assertEquals(0, TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken(), "userId",
				me().getUserId()).getJSONObject("data").getIntValue("mateStatus"));
	}

	@Test
	public void pairedShowsMateAndLastMessageThenSeparates() throws Exception {
		JSONObject b = user("13981000004", "nickName", "阿乙", "sex", "0");
		buy(user("13981000003", "nickName", "阿甲", "sex", "1").getString("access_token"), "U1", 100);
		String tb = looking(b);
		buy(tb, "U1", 100);
		TestEnv.loginAs("13981000003", "123456");
		String ta = MyApplication.getInstance().getToken();
		buy(ta, "G1", 1);
		TestEnv.post("mate/greet", "access_token", ta, "toUserId", b.getString("userId"));
		String greetId = TestEnv.post("mate/greeting/getlist", "access_token", tb).getJSONArray("data")
				.getJSONObject(0).getString("greetId");
		TestEnv.post("mate/greeting/accept", "access_token", tb, "greetingId", greetId);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = taTab(main);
		TextView taName = (TextView) tab.findViewById(R.id.txt_name_ta);
		sync(() -> "阿乙".equals(taName.getText().toString()));
		assertEquals(R.drawable.ic_status_loving, icon(tab, R.id.img_status));
		assertEquals(R.drawable.ic_avatar_girl, icon(tab, R.id.avatar_ta));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.low_ta).getVisibility());

		// A chat message from the mate shows in the panel
		FriendDao.getInstance().updateFriendContent(me().getUserId(), b.getString("userId"), "晚上好", 1,
				System.currentTimeMillis() / 1000);
		MsgBroadcast.broadcastMsgUiUpdate(main);
		TextView content = (TextView) tab.findViewById(R.id.content_tv);
		TestEnv.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));// the panel shows 200 ms late
			return "晚上好".equals(content.getText().toString());
		});
		tab.findViewById(R.id.low_ta).performClick();
		assertEquals(ChatActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());
		tab.findViewById(R.id.avatar_ta).performClick();
		Intent profile = TestEnv.nextStarted(main);
		assertEquals(BasicInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(4, profile.getIntExtra("type", 0));

		confirmStatus(tab, main.getString(R.string.ta_remove_alert, "阿乙"));
		sync(() -> me().getMateStatus() == 0);
		assertEquals(View.GONE, tab.findViewById(R.id.low_ta).getVisibility());
		assertEquals("", TestEnv.post("user/get", "access_token", tb, "userId", b.getString("userId"))
				.getJSONObject("data").getString("mateUserId"));
	}
}
