package com.qualaria.uban.me;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.discovery.MallGoodsActivity;
import com.qualaria.uban.ui.me.UbHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** M7: the Ub bill, newest first, paged on pull-up, and its Recharge item. */
@RunWith(RobolectricTestRunner.class)
public class UbHistoryActivityTest {

	private static String row(ListAdapter bills, int position, int view) {
		return ((TextView) bills.getView(position, null, null).findViewById(view)).getText().toString();
	}

	@Test
	public void billsListNewestFirstPageOnPullUpAndRechargeOpensUbGoods() throws Exception {
		BasicInfoEditActivityTest.login("13970000001");
		for (int i = 0; i < 52; i++) {
			BasicInfoEditActivityTest.pay("U1", 100 + i);
		}
		UbHistoryActivity screen = Robolectric.buildActivity(UbHistoryActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		ListAdapter bills = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestEnv.waitUntil(() -> bills.getCount() == 50);
		assertEquals("+151", row(bills, 0, R.id.txt_content));
		assertEquals("U币充值", row(bills, 0, R.id.txt_desc));
		assertEquals("+102", row(bills, 49, R.id.txt_content));

		// Pull up at the end of the list: the next page after the last bill is appended
		list.setSelection(50);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float[] ys = {400, 380, 375, 0};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 0, 0));
		TestEnv.waitUntil(() -> bills.getCount() == 52);
		assertEquals("+100", row(bills, 51, R.id.txt_content));

		Shadows.shadowOf(screen).clickMenuItem(R.id.recharge);
		Intent mall = TestEnv.nextStarted(screen);
		assertEquals(MallGoodsActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals(1, mall.getIntExtra("key_goods_type", 0));
	}
}
