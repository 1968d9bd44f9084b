package com.qualaria.uban.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.me.BasicInfoEditActivity;
import com.qualaria.uban.ui.me.TypeTestActivity;
import com.qualaria.uban.ui.me.TypeTestResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M3: the temperament and attachment tests and their results. */
@RunWith(RobolectricTestRunner.class)
public class TypeTestActivityTest {

	private static void pick(Activity test, int layout, int item) {
		test.findViewById(layout).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void temperamentTestSavesTwoAnswersAndShowsTheType() throws Exception {
		TestEnv.pointAppAtServer();
		TestEnv.createUser("13930000001", "123456");
		TestEnv.loginAs("13930000001", "123456");
		BasicInfoEditActivity edit = Robolectric.buildActivity(BasicInfoEditActivity.class).setup().get();
		ListView rows = (ListView) edit.findViewById(R.id.list_view);
		rows.getAdapter().getView(40, null, rows).performClick();
		TypeTestActivity test = Robolectric.buildActivity(TypeTestActivity.class, TestEnv.nextStarted(edit)).setup().get();
		pick(test, R.id.layout_order_one, 2);
		pick(test, R.id.layout_order_two, 0);
		assertEquals("不太符合", ((TextView) test.findViewById(R.id.txt_order_one)).getText().toString());
		test.findViewById(R.id.btn_confirm).performClick();
		TestEnv.waitUntil(test::isFinishing);
		assertEquals("2,0", TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken())
				.getJSONObject("data").getString("temperamentTypes"));
		TextView shown = (TextView) rows.getAdapter().getView(40, null, rows).findViewById(R.id.txt_content);
		assertEquals("粘液质", shown.getText().toString());

		Intent intent = TypeTestResultActivity.getInstance(RuntimeEnvironment.getApplication(), 1, "2,0");
		Activity result = Robolectric.buildActivity(TypeTestResultActivity.class, intent).setup().get();
		assertEquals("粘液质", ((TextView) result.findViewById(R.id.txt_type)).getText().toString());
		assertEquals(result.getResources().getStringArray(R.array.array_test_temperament_type_des)[2],
				((TextView) result.findViewById(R.id.txt_type_des)).getText().toString());
	}

	@Test
	public void missingAnswerAndMalformedResultAreRefused() throws Exception {
		TestEnv.pointAppAtServer();
		TestEnv.createUser("13930000002", "123456");
		TestEnv.loginAs("13930000002", "123456");
		Intent intent = TypeTestActivity.getInstance(RuntimeEnvironment.getApplication(), 2);
		TypeTestActivity test = Robolectric.buildActivity(TypeTestActivity.class, intent).setup().get();
		pick(test, R.id.layout_order_two, 1);
		test.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请完成所有选项", BasicInfoEditActivityTest.toast());
		assertFalse(test.isFinishing());

		for (String bad : new String[] {"", "1", "1,2,3", "x,0", "5,0"}) {
			intent = TypeTestResultActivity.getInstance(RuntimeEnvironment.getApplication(), 2, bad);
			Activity result = Robolectric.buildActivity(TypeTestResultActivity.class, intent).setup().get();
			assertTrue(bad, result.isFinishing());
			assertEquals("数据异常", BasicInfoEditActivityTest.toast());
		}
	}
}
