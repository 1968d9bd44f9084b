/*
 * Tests the values test of type 2. Four ranks are picked from list dialogs, each item at most
 * once, saved as a comma-separated string in toolValues and rendered by ValuesTestResultActivity.
 * A repeated pick, a missing rank or a malformed result value must be refused with exactly one
 * toast each.
 */
package com.qualaria.uban.me;

import android.app.Activity;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.me.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.qualaria.uban.TestEnv.*;
import static com.qualaria.uban.me.BasicInfoEditActivityTest.*;
import static com.qualaria.uban.me.TypeTestActivityTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** M4: the values tests (four distinct ranks) and their results. */
@RunWith(RobolectricTestRunner.class)
public class ValuesTestActivityTest {
	/**
	 * The four rank slots in order; pick i fills SLOTS[i].
	 */
	private static final int[] SLOTS = {R.id.layout_order_one, R.id.layout_order_two, R.id.layout_order_three,
			R.id.layout_order_four};

	/**
	 * Each test logs in with its own phone and opens the values test of type 2.
	 */
	private static Activity open(String phone) throws Exception {
		login(phone);
		return start(ValuesTestActivity.getInstance(getApplication(), 2));
	}

	private static Activity result(String value) throws Exception {
		return start(ValuesTestResultActivity.getInstance(getApplication(), 2, value));
	}

	@Test
	public void instrumentalTestSavesFourRanksAndShowsThem() throws Exception {
		Activity test = open("13940000001");
		// Picks 3, 0, 5 and 1 must be stored as "3,0,5,1". On the result screen, rank one shows
		// item 3's name and rank four shows entry 1 of the result array.
		int[] picks = {3, 0, 5, 1};
		for (int i = 0; i < 4; i++) {
			pick(test, SLOTS[i], picks[i]);
		}
		test.findViewById(R.id.btn_confirm).performClick();
		waitUntil(test::isFinishing);
		assertEquals("3,0,5,1", me().getString("toolValues"));

		Activity result = result("3,0,5,1");
		assertEquals("欢乐", text(result, R.id.txt_order_one));
		assertEquals(result.getResources().getStringArray(R.array.array_test_instrumental_values_result)[1],
				text(result, R.id.txt_order_four_result));
	}

	@Test
	public void samePickMissingRankAndMalformedResultAreRefusedOnce() throws Exception {
		Activity test = open("13940000002");
		pick(test, SLOTS[0], 4);
		// Picking item 4 for a second slot is refused with a toast, and the list dialog stays
		// open.
		pick(test, SLOTS[1], 4);
		assertEquals("该项已经选过了，不能重复选择", toast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		test.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请完成所有选项", toast());
		assertFalse(test.isFinishing());
		// So far only the duplicate and incomplete toasts may have appeared.
		assertEquals(2, ShadowToast.shownToastCount());
		for (String bad : new String[] {"", "1,2", "1,2,3,4,5", "1,x,2,3"}) {
			// Resetting before each value lets the count prove exactly one toast per refused
			// result, covering empty, too few, too many and non-numeric values.
			ShadowToast.reset();
			assertTrue(bad, result(bad).isFinishing());
			assertEquals(bad, 1, ShadowToast.shownToastCount());
		}
	}
}
