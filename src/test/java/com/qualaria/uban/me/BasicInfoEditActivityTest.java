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
import com.qualaria.uban.ui.me.*;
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
import server.ApiServer;

import static org.junit.Assert.*;

/** M2: editing my data, field by field, saved with USER_UPDATE. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoEditActivityTest {
	private BasicInfoEditActivity edit;

	/** The server, an account for the phone (password 123456) and the app logged in as it; its id. */
	static String login(String phone) throws Exception {
		TestEnv.pointAppAtServer();
		String id = TestEnv.createUser(phone, "123456");
		TestEnv.loginAs(phone, "123456");
		return id;
	}

	/** The logged-in user buys goods on the server and the billing stand-in pays the order. */
	static void pay(String goods, int count) throws Exception {
		ApiServer server = TestEnv.pointAppAtServer();
		server.markOrderPaid(TestEnv.post("order/addWxPay", "access_token", MyApplication.getInstance().getToken(),
				"goodsId", goods, "goodsCount", "" + count).getJSONObject("data").getString("orderId"));
	}

	static JSONObject me() throws Exception {
		return TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken()).getJSONObject("data");
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text_content)).getText().toString();
	}

	static View row(Activity edit, int position) {
		ListView list = (ListView) edit.findViewById(R.id.list_view);
		return list.getAdapter().getView(position, null, list);
	}

	static String shown(Activity edit, int position) {
		return ((TextView) row(edit, position).findViewById(R.id.txt_content)).getText().toString();
	}

	private void type(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.idle();
	}

	private void choose(int row, int item) {
		row(edit, row).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
	}

	@Test
	public void fieldsAreChosenTypedAndPickedAndShownEverywhere() throws Exception {
		login("13920000001");
		edit = Robolectric.buildActivity(BasicInfoEditActivity.class).setup().get();
		assertEquals("未设置", shown(edit, 5));
		choose(5, 2);
		TestEnv.waitUntil(() -> me().getIntValue("education") == 2);
		assertEquals("大专", shown(edit, 5));
		row(edit, 1).performClick();
		type("阿伴");
		TestEnv.waitUntil(() -> "阿伴".equals(me().getString("nickName")));

		row(edit, 4).performClick();
		Intent pick = TestEnv.nextStarted(edit);
		SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
		ListView areas = (ListView) area.findViewById(R.id.list_view);
		areas.performItemClick(null, 2, 0);// 广东
		areas.performItemClick(null, 1, 0);// 深圳
		Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(area).getResultIntent());
		TestEnv.waitUntil(() -> me().getIntValue("provinceId") == 44 && me().getIntValue("cityId") == 4403);
		assertEquals("广东-深圳", shown(edit, 4));

		// The saves started the user sync; its reply reaches the app's user (UpdateUserInfoEvent)
		Intent sync;
		while ((sync = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(UserInfoGetService.class, sync).create().startCommand(0, 1);
		}
		TestEnv.waitUntil(() -> "阿伴".equals(MyApplication.getInstance().getUser_2().getNickName()));
		assertEquals(4403, MyApplication.getInstance().getUser_2().getCityId());
		assertEquals("阿伴", shown(edit, 1));

		// The test rows open the tests and show a result once one is saved
		for (int i = 38; i <= 41; i++) {
			row(edit, i).performClick();
			assertEquals((i < 40 ? ValuesTestActivity.class : TypeTestActivity.class).getName(),
					TestEnv.nextStarted(edit).getComponent().getClassName());
		}
		EventBus.getDefault().post(new TestResultUpdateEvent(1, "2,0,1,3"));
		assertEquals("成就感", shown(edit, 38));
	}

	@Test
	public void badNickNameAndStaleLoginAreRefused() throws Exception {
		login("13920000002");
		edit = Robolectric.buildActivity(BasicInfoEditActivity.class).setup().get();
		row(edit, 1).performClick();
		type("a b!");
		assertEquals("昵称为1-16个汉字、字母、数字、下划线或减号", toast());

		TestEnv.post("user/login", "telephone", "13920000002", "password", Md5Util.toMD5("123456"));
		choose(5, 1);
		TestEnv.waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
		assertEquals("未设置", shown(edit, 5));
	}
}
