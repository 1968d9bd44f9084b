/*
 * Tests the temperament and attachment tests. Two answers are picked from list dialogs, saved as a
 * comma-separated pair in temperamentTypes and shown on edit row 40. TypeTestResultActivity
 * renders a type from a value string. A missing answer or a malformed value must be refused with a
 * toast.
 */
package com.qualaria.uban.me;

import android.app.Activity;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.me.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.qualaria.uban.TestEnv.*;
import static com.qualaria.uban.me.BasicInfoEditActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** M3: the temperament and attachment tests and their results. */
@RunWith(RobolectricTestRunner.class)
public class TypeTestActivityTest {

	/**
	 * Clicks a slot and then the item at the given index in the list dialog it opens.
	 * ValuesTestActivityTest imports this too.
	 */
	static void pick(Activity test, int slot, int item) {
		test.findViewById(slot).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static Activity result(int type, String value) throws Exception {
		return start(TypeTestResultActivity.getInstance(getApplication(), type, value));
	}

	@Test
	public void temperamentTestSavesTwoAnswersAndShowsTheType() throws Exception {
		login("13930000001");
		Activity edit = open(BasicInfoEditActivity.class);
		// Row 40 leads to the temperament test, and the saved type then shows on that row.
		row(edit, 40).performClick();
		Activity test = start(nextStarted(edit));
		pick(test, R.id.layout_order_one, 2);
		pick(test, R.id.layout_order_two, 0);
		test.findViewById(R.id.btn_confirm).performClick();
		waitUntil(test::isFinishing);
		// Picks 2 and 0 are stored in slot order as "2,0". The type shown comes from the first
		// pick, which is also index 2 into the description array.
		assertEquals("2,0", me().getString("temperamentTypes"));
		assertEquals("粘液质", shown(edit, 40));

		Activity result = result(1, "2,0");
		assertEquals("粘液质", text(result, R.id.txt_type));
		assertEquals(result.getResources().getStringArray(R.array.array_test_temperament_type_des)[2],
				text(result, R.id.txt_type_des));
	}

	@Test
	public void missingAnswerAndMalformedResultAreRefused() throws Exception {
		login("13930000002");
		Activity test = start(TypeTestActivity.getInstance(getApplication(), 2));
		pick(test, R.id.layout_order_two, 1);
		test.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请完成所有选项", toast());
		assertFalse(test.isFinishing());
		// An empty value, three parts, a non-number and an out-of-range first value must each make
		// the result screen finish with the data-error toast.
		for (String bad : new String[] {"", "1,2,3", "x,0", "5,0"}) {
			assertTrue(bad, result(2, bad).isFinishing());
			assertEquals("数据异常", toast());
		}
	}
}
