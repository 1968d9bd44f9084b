/*
 * Opens MainActivity, switches to the discovery tab and checks where each row leads. The mate row
 * is gated by a complete profile and by the user's level. discovery logs in, builds a fresh
 * MainActivity and stores it in main, which clicked and nextStarted read, so discovery must run
 * before clicked. The server handle lets a test mark an order paid without any payment app.
 */
package com.qualaria.uban.discovery;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.circle.FriendsCircleActivity;
import com.qualaria.uban.ui.discovery.MallActivity;
import com.qualaria.uban.ui.discovery.MallGoodsActivity;
import com.qualaria.uban.ui.me.BasicInfoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** D1: the discovery tab's rows and the mate row's profile-complete gate. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	private ApiServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	private View discovery(String phone) throws Exception {
		TestEnv.loginAs(phone, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.tab_discovery);
		// idle lets the tab switch and its fragment transaction run before the fragment is looked
		// up by its tag.
		TestEnv.idle();
		return main.getSupportFragmentManager().findFragmentByTag("tab_discovery").getView();
	}

	private String clicked(View page, int id) {
		page.findViewById(id).performClick();
		Intent next = TestEnv.nextStarted(main);
		// null means the click started nothing, as the mate row does when the profile is
		// incomplete.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void rowsOpenCircleMallAndIncompleteProfileDialog() throws Exception {
		TestEnv.createUser("13910000001", "123456");
		View page = discovery("13910000001");
		assertEquals(FriendsCircleActivity.class.getName(), clicked(page, R.id.tv_circle));
		assertEquals(MallActivity.class.getName(), clicked(page, R.id.tv_mall));

		// A new profile is not complete: the dialog leads to editing it
		assertEquals(null, clicked(page, R.id.tv_mate));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sure).performClick();
		// sure closes the dialog and then starts profile editing.
		assertFalse(dialog.isShowing());
		assertEquals(BasicInfoEditActivity.class.getName(), TestEnv.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void completeProfileOpensMateGoodsAndLevelOneGoesToTa() throws Exception {
		TestEnv.createUser("13910000002", "123456");
		TestEnv.loginAs("13910000002", "123456");
		List<String> form = new ArrayList<String>();
		// Builds the flat name/value list that TestEnv.post takes, setting every listed profile
		// field to 1 so the profile counts as complete.
		for (String f : new String[]{"education", "height", "weight", "salary", "maritalStatus", "childrenStatus",
				"housingStatus", "job", "unitProperty", "hometownCity", "registeredResidenceCity", "nation",
				"religiousBelief", "buildselfRating", "faceScoreselfRating", "carBuyingStatus", "smokeStatus",
				"drinkStatus", "lifeRestStatus", "ultimateValues", "toolValues", "temperamentTypes", "emotionAttachment"}) {
			form.add(f);
			form.add("1");
		}
		String token = MyApplication.getInstance().getToken();
		// The token pair goes last. TestEnv.post takes only pairs, so its place in the list does
		// not matter.
		form.add("access_token");
		form.add(token);
		TestEnv.post("user/update", form.toArray(new String[0]));
		View page = discovery("13910000002");
		page.findViewById(R.id.tv_mate).performClick();
		Intent goods = TestEnv.nextStarted(main);
		assertEquals(MallGoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(MallGoodsActivity.TYPE_GOODS_MATE, goods.getIntExtra(MallGoodsActivity.KEY_GOODS_TYPE, 0));

		// Once the mate service is bought (level 1) the row is hidden and leads to the Ta tab
		token = MyApplication.getInstance().getToken();
		// G1 is ordered through order/addWxPay and marked paid directly on the server. No WeChat
		// reply is involved.
		server.markOrderPaid(TestEnv.post("order/addWxPay", "access_token", token, "goodsId", "G1")
				.getJSONObject("data").getString("orderId"));
		// A fresh MainActivity is built so the tab reflects the new level.
		page = discovery("13910000002");
		assertEquals(View.GONE, page.findViewById(R.id.tv_mate).getVisibility());
		// performClick still fires on a GONE view. The tab change shows that the row's handler now
		// goes to the Ta tab.
		page.findViewById(R.id.tv_mate).performClick();
		assertEquals(R.id.tab_ta, ((RadioGroup) main.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
	}
}
