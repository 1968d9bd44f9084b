package com.qualaria.uban.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.me.ValuesTestActivity;
import com.qualaria.uban.ui.me.ValuesTestResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M4: the values tests (four distinct ranks) and their results. */
@RunWith(RobolectricTestRunner.class)
public class ValuesTestActivityTest {
	private static final int[] SLOTS = {R.id.layout_order_one, R.id.layout_order_two, R.id.layout_order_three,
			R.id.layout_order_four};

	private static ValuesTestActivity open(String phone) throws Exception {
		TestEnv.pointAppAtServer();
		TestEnv.createUser(phone, "123456");
		TestEnv.loginAs(phone, "123456");
		Intent intent = ValuesTestActivity.getInstance(RuntimeEnvironment.getApplication(),
				ValuesTestActivity.VALUES_TYPE_INSTRUMENTAL);
		return Robolectric.buildActivity(ValuesTestActivity.class, intent).setup().get();
	}

	private static void pick(Activity test, int slot, int item) {
		test.findViewById(SLOTS[slot]).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static Activity result(String value) {
		Intent intent = ValuesTestResultActivity.getInstance(RuntimeEnvironment.getApplication(), 2, value);
		return Robolectric.buildActivity(ValuesTestResultActivity.class, intent).setup().get();
	}

	@Test
	public void instrumentalTestSavesFourRanksAndShowsThem() throws Exception {
		ValuesTestActivity test = open("13940000001");
		int[] picks = {3, 0, 5, 1};
		for (int i = 0; i < 4; i++) {
			pick(test, i, picks[i]);
		}
		test.findViewById(R.id.btn_confirm).performClick();
		TestEnv.waitUntil(test::isFinishing);
		assertEquals("3,0,5,1", TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken())
				.getJSONObject("data").getString("toolValues"));

		Activity result = result("3,0,5,1");
		String[] questions = result.getResources().getStringArray(R.array.array_test_instrumental_values_question);
		String[] texts = result.getResources().getStringArray(R.array.array_test_instrumental_values_result);
		assertEquals(questions[3], ((TextView) result.findViewById(R.id.txt_order_one)).getText().toString());
		assertEquals(texts[1], ((TextView) result.findViewById(R.id.txt_order_four_result)).getText().toString());
	}

	@Test
	public void samePickMissingRankAndMalformedResultAreRefusedOnce() throws Exception {
		ValuesTestActivity test = open("13940000002");
		pick(test, 0, 4);
		pick(test, 1, 4);
		assertEquals("该项已经选过了，不能重复选择", BasicInfoEditActivityTest.toast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		test.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请完成所有选项", BasicInfoEditActivityTest.toast());
		assertFalse(test.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());

		for (String bad : new String[] {"", "1,2", "1,2,3,4,5", "1,x,2,3"}) {
			ShadowToast.reset();
			assertTrue(bad, result(bad).isFinishing());
			assertEquals(bad, 1, ShadowToast.shownToastCount());
		}
	}
}
