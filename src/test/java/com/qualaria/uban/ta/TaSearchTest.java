/*
 * Tests the mate search: a looking user needs five friends before the Ta tab's avatar opens
 * TaSearchActivity, whose criteria dialogs, saved settings and reset fill the search. Results land
 * in TaSearchResultFragment inside MainActivity after the search screen finishes, and are checked
 * through paging. The helpers rows, list and pull read and drive the pull-to-refresh lists and are
 * shared with TaGreetTest. Friends are added only in the app's local data, right after login, so
 * they count for the gate without server calls.
 */
package com.qualaria.uban.ta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.*;
import com.qualaria.uban.helper.FriendHelper;
import com.qualaria.uban.event.TaSearchEvent;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.ta.*;
import com.qualaria.uban.ui.tool.SelectAreaActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.qualaria.uban.TestEnv.toast;
import static com.qualaria.uban.ta.TaFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** T2: the five-friend gate, the search criteria, the results with paging and the profiles they open. */
@RunWith(RobolectricTestRunner.class)
public class TaSearchTest {

	@Before
	public void setUp() throws Exception {
		// Sets the shared srv used by the imported buy.
		srv = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	/** Logs in a looking user with that many friends. */
	static void loginLooking(String phone, int friends, String... profile) throws Exception {
		// The user is set to looking before login, so the app loads them in that state.
		JSONObject d = user(phone, profile);
		looking(d);
		TestEnv.loginAs(phone, "123456");
		for (int i = 0; i < friends; i++) {
			// Friend ids are f0, f1 and so on, added under the logged-in user's id; login must
			// come first.
			FriendHelper.addFriendExtraOperation(d.getString("userId"), "f" + i);
		}
	}

	static ListAdapter rows(PullToRefreshListView l) {
		// The cast shows the list's adapter is wrapped in a HeaderViewListAdapter, so the rows are
		// counted in the wrapped adapter without header and footer views.
		return ((HeaderViewListAdapter) l.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The user's pull on the list. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView l, boolean up) throws Exception {
		// Reads the listener from PullToRefreshBase's private field and calls it directly, the
		// same call a finished pull gesture makes.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 r = (PullToRefreshBase.OnRefreshListener2) f.get(l);
		if (up) {
			r.onPullUpToRefresh(l);
		} else {
			r.onPullDownToRefresh(l);
		}
	}

	/** The list of the fragment of that type (a tab's pages are the tab's) whose greet-limit switch has that visibility. */
	static PullToRefreshListView list(FragmentActivity a, Class<?> type, int limit) {
		// Runs pending work first so fragment transactions are committed before the search.
		TestEnv.idle();
		List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
		// Adds each top-level fragment's child fragments, one level deep, so pages inside a tab's
		// ViewPager are found.
		for (Fragment tab : a.getSupportFragmentManager().getFragments()) {
			all.addAll(tab.getChildFragmentManager().getFragments());
		}
		for (Fragment f : all) {
			// Two fragments of the same type are told apart by the greet-limit switch's
			// visibility.
			if (type.isInstance(f) && f.getView().findViewById(R.id.cb_greetLimit).getVisibility() == limit) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
			}
		}
		// No match fails the test at once, instead of returning null.
		throw new AssertionError();
	}

	static String texts(Activity a, int... ids) {
		String s = "";
		for (int id : ids) {
			// Each text gets a leading space and the result is trimmed, so four empty fields give
			// an empty string.
			s += " " + ((TextView) a.findViewById(id)).getText();
		}
		return s.trim();
	}

	@Test
	public void searchByCriteriaListsPagesAndOpensProfile() throws Exception {
		Calendar c = Calendar.getInstance();
		// 301 months is 25 years and one month, so these users show as 25, as the first result row
		// checks.
		c.add(Calendar.MONTH, -301);
		// The birthday is in seconds, at index 3 of the pairs.
		String[] woman = {"sex", "0", "birthday", "" + c.getTimeInMillis() / 1000, "height", "20", "education", "4",
				"maritalStatus", "0", "provinceId", "51", "cityId", "5107"};
		for (int i = 0; i < 52; i++) {
			// The array is shared by all calls; only the 52nd user gets the value "0" there.
			woman[3] = i < 51 ? woman[3] : "0";// the last one has no age
			looking(user("139820" + (10000 + i), woman));
		}
		// Five friends meet the gate, so the avatar click opens the search.
		loginLooking("13982020001", 5, "sex", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		taTab(main).findViewById(R.id.avatar_ta).performClick();
		TaSearchActivity s = Robolectric.buildActivity(TaSearchActivity.class, TestEnv.nextStarted(main)).setup().get();

		s.findViewById(R.id.edu_rl).performClick();
		// The education dialog's fourth item is the one shown as the education text below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		s.findViewById(R.id.marital_rl).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		s.findViewById(R.id.city_rl).performClick();
		Intent pick = TestEnv.nextStarted(s);
		SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
		ListView areas = (ListView) area.findViewById(R.id.list_view);
		areas.performItemClick(null, 5, 5);// 四川
		areas.performItemClick(null, 1, 1);// 绵阳
		// The area's result is passed back to the search screen by hand, since Robolectric does
		// not deliver it.
		shadowOf(s).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		s.findViewById(R.id.age_rl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.list_left)).performItemClick(null, 5, 5);
		((ListView) d.findViewById(R.id.list_right)).performItemClick(null, 10, 10);
		d.findViewById(R.id.tv_confirm).performClick();
		assertEquals("本科及以上 四川-绵阳 未婚 23岁 ~ 28岁", texts(s, R.id.edu_tv, R.id.city_tv, R.id.marital_tv, R.id.age_tv));

		// The result list is taken before searching; it lives in MainActivity, not in the search
		// screen.
		PullToRefreshListView list = list(main, TaSearchResultFragment.class, View.GONE);
		s.findViewById(R.id.search_btn).performClick();
		// The search closes the search screen; results then load into MainActivity's list.
		assertTrue(s.isFinishing());
		// The first page holds 50 rows, as in the mailbox.
		TestEnv.waitUntil(() -> rows(list).getCount() == 50);
		View row = rows(list).getView(0, null, list);
		assertEquals("25岁", ((TextView) row.findViewById(R.id.txtAge)).getText().toString());
		// Pulling up loads the next page; the count then reaches 51.
		pull(list, true);
		TestEnv.waitUntil(() -> rows(list).getCount() == 51);
		row.performClick();
		// Type 2 opens the profile for greeting, as in TaGreetTest.
		assertEquals(2, TestEnv.nextStarted(main).getIntExtra("type", 0));// the profile, to greet
	}

	@Test
	public void rangesRefusedMySettingsAndReset() throws Exception {
		// Saved settings with min 10 and max 3 are kept for the my-settings menu below.
		loginLooking("13982020002", 5, "mateAgeMin", "10", "mateAgeMax", "3", "mateLivePrvc", "11",
				"mateLiveCity", "1101", "mateEducation", "2", "mateMaritalStatus", "1");
		TaSearchActivity s = Robolectric.buildActivity(TaSearchActivity.class).setup().get();
		s.findViewById(R.id.age_rl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView left = (ListView) d.findViewById(R.id.list_left), right = (ListView) d.findViewById(R.id.list_right);
		TextView preview = (TextView) d.findViewById(R.id.text_content);
		left.performItemClick(null, 10, 10);
		// With min at 28, a max of 23 is refused with the max-less-than-min toast.
		right.performItemClick(null, 5, 5);
		assertEquals(s.getString(R.string.max_less_than_min_alert), toast());
		right.performItemClick(null, 12, 12);
		// Right item 12 sets the max to 30; left item 13 would be 31, above it, so the preview
		// keeps 28 as min.
		left.performItemClick(null, 13, 13);
		assertEquals("28岁 ~ 30岁", preview.getText().toString());
		d.findViewById(R.id.tv_confirm).performClick();
		assertEquals("28岁 ~ 30岁", texts(s, R.id.age_tv));

		shadowOf(s).clickMenuItem(R.id.my_set);
		// The saved 10 and 3 show as 28 and 21, the same 18 + i mapping, so the age range is
		// inverted.
		assertEquals("北京-北京市 大专及以上 离异 28岁 ~ 21岁", texts(s, R.id.city_tv, R.id.edu_tv, R.id.marital_tv, R.id.age_tv));
		s.findViewById(R.id.search_btn).performClick();
		// An inverted range fails at search time with invalid_age, and the screen stays open.
		assertEquals(s.getString(R.string.invalid_age), toast());
		assertFalse(s.isFinishing());

		shadowOf(s).clickMenuItem(R.id.reset);
		// Reset empties all four criteria, and an empty search is accepted.
		assertEquals("", texts(s, R.id.city_tv, R.id.edu_tv, R.id.marital_tv, R.id.age_tv));
		s.findViewById(R.id.search_btn).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void fewerThanFiveFriendsShowsDialogAndNoResults() throws Exception {
		looking(user("13982020003", "sex", "0"));
		// Four friends are one short of the gate.
		loginLooking("13982020004", 4, "sex", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView list = list(main, TaSearchResultFragment.class, View.GONE);
		taTab(main).findViewById(R.id.avatar_ta).performClick();
		// No activity is started; the dialog appears instead.
		assertNull(TestEnv.nextStarted(main));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.friend_num_not_enough_alert), ((TextView) d.findViewById(R.id.message))
				.getText().toString());
		d.findViewById(R.id.sure).performClick();
		// Confirming the dialog switches MainActivity to the discovery tab.
		assertEquals(R.id.tab_discovery, ((RadioGroup) main.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());

		// A search event posted directly still leaves the result list empty for this user.
		EventBus.getDefault().post(new TaSearchEvent(-1, -1, -1, -1, -1, -1, -1, -1, -1));
		TestEnv.idle();
		assertEquals(0, rows(list).getCount());
	}
}
