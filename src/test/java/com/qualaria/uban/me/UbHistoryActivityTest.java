/*
 * Buys 52 U coin orders worth 100 to 151, then checks the bill list. It must show the newest first
 * in a page of 50, load the rest when pulled up at the end, and open the mall on goods type 1 from
 * the Recharge menu item. The test reads counts and rows from the adapter that the list wraps for
 * its header and footer.
 */
package com.qualaria.uban.me;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.R;
import com.qualaria.uban.ui.discovery.MallGoodsActivity;
import com.qualaria.uban.ui.me.UbHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import static com.qualaria.uban.TestEnv.*;
import static com.qualaria.uban.me.BasicInfoEditActivityTest.*;
import static org.junit.Assert.assertEquals;

/** M7: the Ub bill, newest first, paged on pull-up, and its Recharge item. */
@RunWith(RobolectricTestRunner.class)
public class UbHistoryActivityTest {

	@Test
	public void billsListNewestFirstPageOnPullUpAndRechargeOpensUbGoods() throws Exception {
		login("13970000001");
		// The last order paid is 151. Newest first, row 0 is +151 and row 49 is +102, leaving 101
		// and 100 for the second page.
		for (int i = 0; i < 52; i++) {
			pay("U1", 100 + i);
		}
		UbHistoryActivity screen = open(UbHistoryActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Counts come from the inner bills adapter, so header and footer views are not included.
		ListAdapter bills = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> bills.getCount() == 50);
		assertEquals("+151", text(bills.getView(0, null, null), R.id.txt_content));
		assertEquals("U币充值", text(bills.getView(0, null, null), R.id.txt_desc));
		assertEquals("+102", text(bills.getView(49, null, null), R.id.txt_content));

		// pull up at the end
		list.setSelection(50);
		// Advancing the main looper by one second runs the tasks the selection queued before the
		// touch events arrive.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The finger goes down at y 400 and moves up to 0 before lifting. The action is 0 (down)
		// for i 0, 2 (move) for i 1 to 3, and 1 (up) for i 4.
		float[] ys = {400, 380, 375, 0, 0};
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? 0 : i < 4 ? 2 : 1, 100, ys[i], 0));// down, moves, up
		}
		waitUntil(() -> bills.getCount() == 52);
		// The second page appends the two oldest bills, so the last row is +100.
		assertEquals("+100", text(bills.getView(51, null, null), R.id.txt_content));

		Shadows.shadowOf(screen).clickMenuItem(R.id.recharge);
		Intent mall = nextStarted(screen);
		assertEquals(MallGoodsActivity.class.getName(), mall.getComponent().getClassName());
		// Recharge must pass goods type 1 in key_goods_type.
		assertEquals(1, mall.getIntExtra("key_goods_type", 0));
	}
}
