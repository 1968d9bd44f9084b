package com.qualaria.uban.ta;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.event.TaSearchEvent;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.ui.ta.TaSearchActivity;
import com.qualaria.uban.ui.ta.TaSearchResultFragment;
import com.qualaria.uban.ui.tool.SelectAreaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import de.greenrobot.event.EventBus;

import static com.qualaria.uban.ta.TaFragmentTest.looking;
import static com.qualaria.uban.ta.TaFragmentTest.toast;
import static com.qualaria.uban.ta.TaFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T2: the five-friend gate, the search criteria, the results with paging and the profiles they open. */
@RunWith(RobolectricTestRunner.class)
public class TaSearchTest {

	@Before
	public void setUp() throws Exception {
		TaFragmentTest.srv = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	/** A looking man logged in, with that many friends in the app's friend table. */
	static void loginLooking(String phone, int friends, String... profile) throws Exception {
		JSONObject d = user(phone, profile);
		looking(d);
		TestEnv.loginAs(phone, "123456");
		for (int i = 0; i < friends; i++) {
			Friend f = new Friend();
			f.setOwnerId(d.getString("userId"));
			f.setUserId("f" + i);
			f.setStatus(2);
			FriendDao.getInstance().createFriend(f);
		}
	}

	static String yearsAgo(int years) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.MONTH, -1);
		return "" + c.getTimeInMillis() / 1000;
	}

	static ListAdapter rows(PullToRefreshListView l) {
		return ((HeaderViewListAdapter) l.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The user's pull on the list. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView l, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> r = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(l);
		if (up) {
			r.onPullUpToRefresh(l);
		} else {
			r.onPullDownToRefresh(l);
		}
	}

	static PullToRefreshListView results(MainActivity main) {
		TestEnv.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TaSearchResultFragment) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
			}
		}
		throw new AssertionError("no search results page");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks min (left) and max (right) positions in the range dialog, then confirms. */
	static Dialog range(TaSearchActivity s, int row, int min, int max) {
		s.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.list_left)).performItemClick(null, min, min);
		((ListView) d.findViewById(R.id.list_right)).performItemClick(null, max, max);
		d.findViewById(R.id.tv_confirm).performClick();
		return d;
	}

	@Test
	public void searchByCriteriaListsPagesAndOpensProfile() throws Exception {
		String[] woman = {"sex", "0", "birthday", yearsAgo(25), "height", "20", "education", "4", "maritalStatus",
				"0", "provinceId", "51", "cityId", "5107"};
		for (int i = 0; i < 51; i++) {
			looking(user("139820" + (10000 + i), woman));
		}
		woman[3] = yearsAgo(40);
		looking(user("13982020000", woman));
		loginLooking("13982020001", 5, "sex", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TaFragmentTest.taTab(main).findViewById(R.id.avatar_ta).performClick();
		Intent next = TestEnv.nextStarted(main);
		TaSearchActivity s = Robolectric.buildActivity(TaSearchActivity.class, next).setup().get();

		s.findViewById(R.id.edu_rl).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		s.findViewById(R.id.marital_rl).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		s.findViewById(R.id.city_rl).performClick();
		Intent pick = TestEnv.nextStarted(s);
		SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
		ListView areas = (ListView) area.findViewById(R.id.list_view);
		areas.performItemClick(null, 5, 5);// 四川
		areas.performItemClick(null, 1, 1);// 绵阳
		shadowOf(s).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		range(s, R.id.age_rl, 5, 10);
		assertEquals("本科及以上 四川-绵阳 未婚 23岁 ~ 28岁", text(s, R.id.edu_tv) + " " + text(s, R.id.city_tv) + " "
				+ text(s, R.id.marital_tv) + " " + text(s, R.id.age_tv));

		PullToRefreshListView list = results(main);
		s.findViewById(R.id.search_btn).performClick();
		assertTrue(s.isFinishing());
		TestEnv.waitUntil(() -> rows(list).getCount() == 50);
		View row = rows(list).getView(0, null, list.getRefreshableView());
		assertEquals("25岁", ((TextView) row.findViewById(R.id.txtAge)).getText().toString());
		assertEquals("绵阳", ((TextView) row.findViewById(R.id.txtCity)).getText().toString());
		pull(list, true);
		TestEnv.waitUntil(() -> rows(list).getCount() == 51);
		row.performClick();
		Intent profile = TestEnv.nextStarted(main);
		assertEquals(BasicInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(2, profile.getIntExtra("type", 0));
		pull(list, false);
		TestEnv.waitUntil(() -> rows(list).getCount() == 50);
	}

	@Test
	public void rangesRefusedMySettingsAndReset() throws Exception {
		loginLooking("13982020002", 5, "mateAgeMin", "10", "mateAgeMax", "3", "mateLivePrvc", "11",
				"mateLiveCity", "1101", "mateEducation", "2", "mateMaritalStatus", "1");
		TaSearchActivity s = Robolectric.buildActivity(TaSearchActivity.class).setup().get();
		s.findViewById(R.id.age_rl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView left = (ListView) d.findViewById(R.id.list_left);
		ListView right = (ListView) d.findViewById(R.id.list_right);
		TextView preview = (TextView) d.findViewById(R.id.text_content);
		d.findViewById(R.id.tv_confirm).performClick();
		assertTrue(d.isShowing());// nothing chosen yet
		left.performItemClick(null, 10, 10);
		right.performItemClick(null, 5, 5);
		assertEquals(s.getString(R.string.max_less_than_min_alert), toast());
		assertEquals("28岁 ~ ", preview.getText().toString());
		right.performItemClick(null, 12, 12);
		left.performItemClick(null, 13, 13);
		assertEquals("28岁 ~ 30岁", preview.getText().toString());
		d.findViewById(R.id.tv_confirm).performClick();
		assertFalse(d.isShowing());
		assertEquals("28岁 ~ 30岁", text(s, R.id.age_tv));

		shadowOf(s).clickMenuItem(R.id.my_set);
		assertEquals("北京-北京市 大专及以上 离异 28岁 ~ 21岁", text(s, R.id.city_tv) + " " + text(s, R.id.edu_tv) + " "
				+ text(s, R.id.marital_tv) + " " + text(s, R.id.age_tv));
		s.findViewById(R.id.search_btn).performClick();
		assertEquals(s.getString(R.string.invalid_age), toast());
		assertFalse(s.isFinishing());

		shadowOf(s).clickMenuItem(R.id.reset);
		assertEquals("", text(s, R.id.city_tv) + text(s, R.id.edu_tv) + text(s, R.id.marital_tv) + text(s, R.id.age_tv));
		s.findViewById(R.id.search_btn).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void fewerThanFiveFriendsShowsDialogAndNoResults() throws Exception {
		looking(user("13982020003", "sex", "0"));
		loginLooking("13982020004", 4, "sex", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView list = results(main);
		TaFragmentTest.taTab(main).findViewById(R.id.avatar_ta).performClick();
		assertNull(TestEnv.nextStarted(main));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.friend_num_not_enough_alert),
				((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.sure).performClick();
		assertEquals(R.id.tab_discovery, ((android.widget.RadioGroup) main.findViewById(R.id.main_tabs))
				.getCheckedRadioButtonId());

		EventBus.getDefault().post(new TaSearchEvent(-1, -1, -1, -1, -1, -1, -1, -1, -1));
		pull(list, false);
		TestEnv.idle();
		assertEquals(0, rows(list).getCount());
	}
}
