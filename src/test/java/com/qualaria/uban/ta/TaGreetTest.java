/*
 * Tests greeting between users: the mailbox lists of received and sent greetings with paging and
 * the greet-limit switch, and sending, accepting and refusing from a profile. Server data is built
 * through TaFragmentTest's helpers, then a user logs in and Robolectric builds TaMailBoxActivity
 * or BasicInfoActivity. Rows are read through TaSearchTest's rows, list and pull, so the lists are
 * asserted as the user would see them. Ub balances are checked through sync: each greeting costs
 * 10 of the 100 bought.
 */
package com.qualaria.uban.ta;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.*;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.ui.ta.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import static com.qualaria.uban.TestEnv.toast;
import static com.qualaria.uban.ta.TaFragmentTest.*;
import static com.qualaria.uban.ta.TaSearchTest.*;
import static org.junit.Assert.*;

/** T3 greetings lists, mailbox and greet limit; T4 greeting from a profile: send, accept, refuse, read. */
@RunWith(RobolectricTestRunner.class)
public class TaGreetTest {

	@Before
	public void setUp() throws Exception {
		// Sets the shared srv that buy, imported from TaFragmentTest, uses.
		srv = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	static String cell(PullToRefreshListView l, int i, int id) {
		// Builds row i afresh from the adapter and reads one TextView, so the value is the
		// adapter's current data.
		return ((TextView) rows(l).getView(i, null, l).findViewById(id)).getText().toString();
	}

	@Test
	public void mailboxListsPagesAndSwitchesTheGreetLimit() throws Exception {
		JSONObject ad = user("13983000001"), b = user("13983000002", "nickName", "阿乙"), c = user("13983000003",
				"nickName", "阿丙");
		// A is looking and has Ub to greet C, whose greeting fills A's sent list with one row.
		String a = looking(ad), aId = ad.getString("userId");
		buy(a, "U1", 100);
		looking(c);
		post("mate/greet", a, "toUserId", c.getString("userId"));
		// 600 Ub covers B's 51 greetings at 10 each, 510 in all.
		buy(b.getString("access_token"), "U1", 600);
		// Each greeting is rejected before the next, so all 51 stay in A's received list as
		// rejected.
		for (int i = 0; i < 51; i++) {
			post("mate/greet", b.getString("access_token"), "toUserId", aId);
			post("mate/greeting/reject", a, "greetingId",
					post("mate/greeting/getlist", a).getJSONArray("data").getJSONObject(0).getString("greetId"));
		}
		// Turning the limit on before login makes the switch checked when the mailbox loads.
		post("user/greetLmt/update", a, "isLmtGreet", "1");
		TestEnv.loginAs("13983000001", "123456");
		TaMailBoxActivity m = Robolectric.buildActivity(TaMailBoxActivity.class,
				new Intent().putExtra(TaMailBoxActivity.KEY_TAB, 1)).setup().get();
		assertEquals(1, ((ViewPager) m.findViewById(R.id.viewpager)).getCurrentItem());
		// The received list is the one whose greet-limit switch is visible.
		PullToRefreshListView l = list(m, TaGreetFragment.class, View.VISIBLE);
		CheckBox limit = (CheckBox) ((View) l.getParent()).findViewById(R.id.cb_greetLimit);
		// The first page holds 50 rows, so one of the 51 greetings waits for paging.
		TestEnv.waitUntil(() -> rows(l).getCount() == 50 && limit.isChecked());
		assertEquals("阿乙 已拒绝", cell(l, 0, R.id.txtName) + " " + cell(l, 0, R.id.txtStatus));
		// A pull-up loads the next page and brings the count to 51.
		pull(l, true);
		TestEnv.waitUntil(() -> rows(l).getCount() == 51);
		// Clicking the checked switch turns the limit off; the server then reports 0.
		limit.performClick();
		TestEnv.waitUntil(() -> m.getString(R.string.set_success).equals(toast()));
		assertEquals(0, post("user/greetLmt/get", MyApplication.getInstance().getToken()).getJSONObject("data")
				.getIntValue("isLmtGreet"));
		// The sent list is the fragment of the same type with its switch hidden.
		PullToRefreshListView sent = list(m, TaGreetFragment.class, View.GONE);
		TestEnv.waitUntil(() -> rows(sent).getCount() == 1);
		assertEquals("阿丙 未回复", cell(sent, 0, R.id.txtName) + " " + cell(sent, 0, R.id.txtStatus));
	}

	/** Opens a profile and waits for it to load. */
	static BasicInfoActivity profile(Intent i) throws Exception {
		BasicInfoActivity p = Robolectric.buildActivity(BasicInfoActivity.class, i).setup().get();
		// A profile has loaded when the reply layout shows, or when the action button reads as the
		// greet-send text.
		TestEnv.waitUntil(() -> p.findViewById(R.id.layout_ta).getVisibility() == View.VISIBLE
				|| p.getString(R.string.mate_greet_send).equals(((Button) p.findViewById(R.id.next_step_btn)).getText()));
		return p;
	}

	static BasicInfoActivity greet(JSONObject to) throws Exception {
		// Type 2 opens the profile for greeting, so next_step_btn sends the greeting.
		BasicInfoActivity p = profile(new Intent().putExtra("userId", to.getString("userId")).putExtra("type", 2));
		p.findViewById(R.id.next_step_btn).performClick();
		return p;
	}

	@Test
	public void greetFromProfileSendAcceptRefuse() throws Exception {
		JSONObject b = user("13983000011", "nickName", "阿乙"), c = user("13983000012"), d = user("13983000013");
		// B and C are looking so they can be greeted; C buys no Ub, which the last part relies on.
		String tb = looking(b), tc = looking(c);
		looking(d);
		buy(tb, "U1", 100);
		// The greeting user buys 100 Ub and logs in only after all server data is set.
		buy(user("13983000010").getString("access_token"), "U1", 100);
		TestEnv.loginAs("13983000010", "123456");
		BasicInfoActivity p = greet(b);
		Dialog notice = ShadowDialog.getLatestDialog();
		// Ticking don't-show-again makes the second greeting skip this notice.
		notice.findViewById(R.id.checkbox_area).performClick();// don't show again
		notice.findViewById(R.id.sure).performClick();
		String sent = p.getString(R.string.ta_mate_send_success);
		TestEnv.waitUntil(() -> sent.equals(toast()));
		// One greeting costs 10, so the balance goes from 100 to 90 here and to 80 after greeting
		// C.
		sync(() -> me().getMoney() == 90);
		greet(c);
		// The latest dialog is still the first notice, so no new notice appeared.
		assertSame(notice, ShadowDialog.getLatestDialog());
		sync(() -> me().getMoney() == 80);

		// B accepts in the mailbox's list: read on opening, accepted, paired
		TestEnv.loginAs("13983000011", "123456");
		TaMailBoxActivity m = Robolectric.buildActivity(TaMailBoxActivity.class,
				new Intent().putExtra(TaMailBoxActivity.KEY_TAB, 1)).setup().get();
		PullToRefreshListView l = list(m, TaGreetFragment.class, View.VISIBLE);
		TestEnv.waitUntil(() -> rows(l).getCount() == 1);
		rows(l).getView(0, null, l).performClick();
		// The row click starts the profile; it is built from the started intent.
		p = profile(TestEnv.nextStarted(m));
		// The token from this new login replaces the one from user creation.
		tb = MyApplication.getInstance().getToken();
		// Opening the greeting from the list marks it read on the server.
		assertEquals(1, post("mate/greeting/getlist", tb).getJSONArray("data").getJSONObject(0).getIntValue("isRead"));
		p.findViewById(R.id.btn_accept_mate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		// The list row's status updates in the still-open mailbox.
		TestEnv.waitUntil(() -> "已接受".equals(cell(l, 0, R.id.txtStatus)));
		// The server reports mateStatus 2 for B once paired.
		assertEquals(2, post("user/get", tb, "userId", b.getString("userId")).getJSONObject("data")
				.getIntValue("mateStatus"));

		// C, without Ub, can neither greet nor accept, and refuses
		TestEnv.loginAs("13983000012", "123456");
		// C has no Ub, so the greeting fails with the not-enough toast and D receives nothing.
		greet(d);
		assertEquals(p.getString(R.string.ub_not_enough_alert), toast());
		assertEquals(0, post("mate/greeting/getlist", d.getString("access_token")).getJSONArray("data").size());
		// C's list holds A's greeting to C.
		JSONObject g = post("mate/greeting/getlist", tc = MyApplication.getInstance().getToken()).getJSONArray("data")
				.getJSONObject(0);
		// Type 3 with a greeting id and read flag opens it as a received greeting with accept and
		// refuse buttons.
		BasicInfoActivity r = profile(new Intent().putExtra("userId", g.getString("userId")).putExtra("type", 3)
				.putExtra("key_greet_id", g.getString("greetId")).putExtra("key_greet_is_read", 1));
		r.findViewById(R.id.btn_accept_mate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		// Accepting also needs Ub, so it fails for C after confirmation.
		assertEquals(r.getString(R.string.ub_not_enough_alert), toast());
		r.findViewById(R.id.btn_refuse_mate).performClick();
		// Refusing hides the reply layout once the server has answered.
		TestEnv.waitUntil(() -> r.findViewById(R.id.layout_ta).getVisibility() == View.GONE);
		// The refused greeting's rcdStatus becomes 2 on the server.
		assertEquals(2, post("mate/greeting/getlist", tc).getJSONArray("data").getJSONObject(0).getIntValue("rcdStatus"));
	}
}
