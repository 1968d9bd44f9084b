/*
 * Tests editing the user's data in BasicInfoEditActivity: a choice picked from a dialog, typed
 * text, and an area returned by another screen. Each save is checked against the server and
 * against the list row. Its static helpers are imported by the other tests in this package, which
 * use them to log a new user in, buy goods, read the user back, start screens from recorded
 * intents and read view text. Rows are read by rebuilding them from the list adapter, so a check
 * sees the adapter's current data.
 */
package com.qualaria.uban.me;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.R;
import com.qualaria.uban.event.TestResultUpdateEvent;
import com.qualaria.uban.service.UserInfoGetService;
import com.qualaria.uban.ui.me.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import static com.qualaria.uban.MyApplication.getInstance;
import static com.qualaria.uban.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** M2: editing my data, field by field, saved with USER_UPDATE. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoEditActivityTest {
	private Activity edit;

	/**
	 * Points the app at the server, creates the user with password 123456 and logs in. It returns
	 * the id from createUser, which other tests expect as the shown ID or use as an invite code.
	 */
	static String login(String phone) throws Exception {
		pointAppAtServer();
		String id = createUser(phone, "123456");
		loginAs(phone, "123456");
		return id;
	}

	/**
	 * Creates a WeChat pay order for the logged-in user, sending the count as a string, then has
	 * the server mark the order paid so the goods are delivered.
	 */
	static void pay(String goods, int count) throws Exception {
		pointAppAtServer().markOrderPaid(post("order/addWxPay", "access_token", getInstance().getToken(), "goodsId",
				goods, "goodsCount", "" + count).getJSONObject("data").getString("orderId"));
	}

	static JSONObject me() throws Exception {
		return post("user/get", "access_token", getInstance().getToken()).getJSONObject("data");
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static Activity start(Intent i) throws Exception {
		// The intent must name an explicit component. The activity is built with that same intent,
		// so its extras reach it.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/**
	 * getNextStartedService consumes the queue. This loop drains every started service and runs
	 * only those of the given type, each with one startCommand; other types are dropped.
	 */
	static <T extends Service> void runStarted(Class<T> type) {
		Intent i;
		while ((i = Shadows.shadowOf(getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				Robolectric.buildService(type, i).create().startCommand(0, 1);
			}
		}
	}

	static String text(Object parent, int id) {
		// The parent is an Activity, a Dialog, or else is cast to a View, and the view found must
		// be a TextView.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * idScreen alternates a view id and the expected screen class. Each click must start exactly
	 * that screen, as read by nextStarted.
	 */
	static void opens(Activity a, View in, Object... idScreen) {
		for (int i = 0; i < idScreen.length; i += 2) {
			in.findViewById((Integer) idScreen[i]).performClick();
			assertEquals(((Class<?>) idScreen[i + 1]).getName(), nextStarted(a).getComponent().getClassName());
		}
	}

	static View row(Activity edit, int position) {
		ListView list = (ListView) edit.findViewById(R.id.list_view);
		// Passing no convert view builds a fresh row from the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	static String shown(Activity edit, int position) {
		return text(row(edit, position), R.id.txt_content);
	}

	private void type(String text) {
		// The latest dialog must be an AlertDialog whose custom frame holds the EditText as its
		// first child.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming queues the save on the main looper; idle runs it before the caller checks the
		// result.
		idle();
	}

	@Test
	public void fieldsAreChosenTypedAndPickedAndShownEverywhere() throws Exception {
		login("13920000001");
		edit = open(BasicInfoEditActivity.class);
		// Row 5 starts unset. Row 26's title must equal entry 26 of the title array, showing that
		// list positions follow that array.
		assertEquals("未设置", shown(edit, 5));
		assertEquals(edit.getResources().getStringArray(R.array.array_basic_info_edit_title)[26],
				text(row(edit, 26), R.id.txt_title));
		row(edit, 5).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		waitUntil(() -> "大专".equals(shown(edit, 5)));
		assertEquals(2, me().getIntValue("education"));
		row(edit, 1).performClick();
		type("阿伴");
		waitUntil(() -> "阿伴".equals(me().getString("nickName")));

		row(edit, 4).performClick();
		Intent pick = nextStarted(edit);
		Activity area = start(pick);
		ListView areas = (ListView) area.findViewById(R.id.list_view);
		areas.performItemClick(null, 2, 0);// 广东
		areas.performItemClick(null, 1, 0);// 深圳
		// The area screen's result intent is handed back to the edit screen as a RESULT_OK answer
		// to the pick request.
		Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(area).getResultIntent());
		waitUntil(() -> "广东-深圳".equals(shown(edit, 4)));
		// The two clicks must save these province and city ids on the server.
		assertTrue(me().getIntValue("provinceId") == 44 && me().getIntValue("cityId") == 4403);

		// the saves started the user sync (UpdateUserInfoEvent)
		runStarted(UserInfoGetService.class);
		// Running the service refreshes the local login user, and row 1 then shows the new
		// nickname from it.
		waitUntil(() -> "阿伴".equals(getInstance().getLoginUser().getNickName()));
		assertEquals("阿伴", shown(edit, 1));

		// Rows 38 and 39 must open ValuesTestActivity, and rows 40 and 41 must open
		// TypeTestActivity.
		for (int i = 38; i <= 41; i++) {
			row(edit, i).performClick();
			assertEquals((i < 40 ? ValuesTestActivity.class : TypeTestActivity.class).getName(),
					nextStarted(edit).getComponent().getClassName());
		}
		// The assert follows with no wait, so row 38 must change as soon as this event is posted
		// on the default bus.
		EventBus.getDefault().post(new TestResultUpdateEvent(1, "2,0,1,3"));
		assertEquals("成就感", shown(edit, 38));
	}

	@Test
	public void badNickNameIsRefused() throws Exception {
		login("13920000002");
		edit = open(BasicInfoEditActivity.class);
		row(edit, 1).performClick();
		// A space and '!' break the nickname rule, so the toast appears and the server's nickName
		// stays empty.
		type("a b!");
		assertEquals("昵称为1-16个汉字、字母、数字、下划线或减号", toast());
		assertEquals("", me().getString("nickName"));
	}
}
