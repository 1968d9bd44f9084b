package com.qualaria.uban.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.event.TestResultUpdateEvent;
import com.qualaria.uban.service.UserInfoGetService;
import com.qualaria.uban.ui.me.BasicInfoEditActivity;
import com.qualaria.uban.ui.me.TypeTestActivity;
import com.qualaria.uban.ui.me.ValuesTestActivity;
import com.qualaria.uban.ui.tool.SelectAreaActivity;
import com.qualaria.uban.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/** M2: editing my data, field by field, saved with USER_UPDATE. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoEditActivityTest {
	private BasicInfoEditActivity edit;

	private View row(int position) {
		ListView list = (ListView) edit.findViewById(R.id.list_view);
		return list.getAdapter().getView(position, null, list);
	}

	private String shown(int position) {
		return ((TextView) row(position).findViewById(R.id.txt_content)).getText().toString();
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text_content)).getText().toString();
	}

	private static JSONObject me() throws Exception {
		return TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken()).getJSONObject("data");
	}

	private void start(String phone) throws Exception {
		TestEnv.pointAppAtServer();
		TestEnv.createUser(phone, "123456");
		TestEnv.loginAs(phone, "123456");
		edit = Robolectric.buildActivity(BasicInfoEditActivity.class).setup().get();
	}

	@Test
	public void fieldsAreChosenTypedAndPickedAndShownEverywhere() throws Exception {
		start("13920000001");
		assertEquals("未设置", shown(5));
		row(5).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		TestEnv.waitUntil(() -> me().getIntValue("education") == 2);
		assertEquals(edit.getResources().getStringArray(R.array.array_education)[2], shown(5));

		row(1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("阿伴");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.waitUntil(() -> "阿伴".equals(me().getString("nickName")));

		row(4).performClick();
		Intent pick = TestEnv.nextStarted(edit);
		assertEquals(SelectAreaActivity.class.getName(), pick.getComponent().getClassName());
		SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
		ListView areas = (ListView) area.findViewById(R.id.list_view);
		areas.performItemClick(null, 2, 0);// 广东
		areas.performItemClick(null, 1, 0);// 深圳
		Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(area).getResultIntent());
		TestEnv.waitUntil(() -> me().getIntValue("provinceId") == 44 && me().getIntValue("cityId") == 4403);
		assertEquals("广东-深圳", shown(4));

		// The saves started the user sync; its reply reaches the app's user (UpdateUserInfoEvent)
		Intent sync;
		while ((sync = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(UserInfoGetService.class, sync).create().startCommand(0, 1);
		}
		TestEnv.waitUntil(() -> "阿伴".equals(MyApplication.getInstance().getUser_2().getNickName()));
		assertEquals(4403, MyApplication.getInstance().getUser_2().getCityId());
		assertEquals("阿伴", shown(1));

		// The test rows open the tests and show a result as soon as one is saved
		int[] tests = {38, 39, 40, 41};
		Class<?>[] screens = {ValuesTestActivity.class, ValuesTestActivity.class, TypeTestActivity.class,
				TypeTestActivity.class};
		for (int i = 0; i < tests.length; i++) {
			row(tests[i]).performClick();
			assertEquals(screens[i].getName(), TestEnv.nextStarted(edit).getComponent().getClassName());
		}
		assertEquals("未测试", shown(40));
		EventBus.getDefault().post(new TestResultUpdateEvent(3, "2,0"));
		assertEquals("粘液质", shown(40));
	}

	@Test
	public void badNickNameAndStaleLoginAreRefused() throws Exception {
		start("13920000002");
		row(1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("a b!");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
		assertEquals("昵称为1-16个汉字、字母、数字、下划线或减号", toast());

		TestEnv.post("user/login", "telephone", "13920000002", "password", Md5Util.toMD5("123456"));
		row(5).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		TestEnv.waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
		assertEquals("未设置", shown(5));
	}
}
