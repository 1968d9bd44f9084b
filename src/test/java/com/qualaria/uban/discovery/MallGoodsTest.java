/*
 * Walks the goods screen for U币, VIP and the mate service. It covers prices, count limits,
 * pay-method choice and what each payment reply does. setUp controls the payment SDKs:
 * PayTask.setPaid(false) makes Alipay report unpaid, and WXAPIFactory records whether WeChat
 * counts as installed and the last request sent to it. A WeChat payment is finished by marking the
 * order paid on the server, then launching WXPayEntryActivity with a PayResp carrying the chosen
 * errCode. Balances, vip and level are read back through user/get.
 */
package com.qualaria.uban.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.ui.discovery.MallActivity;
import com.qualaria.uban.ui.discovery.MallGoodsActivity;
import com.qualaria.uban.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static com.qualaria.uban.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** D2: goods prices, count, pay method, the order, the unpaid answer and the order check. */
@RunWith(RobolectricTestRunner.class)
public class MallGoodsTest {
	/** What WeChat Pay hands back to WXPayEntryActivity. */
	static class PayResp extends BaseResp {
	}

	private ApiServer server;
	private MallGoodsActivity goods;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.pointAppAtServer();
		// Both SDK flags are static and are reset so one test's setting cannot leak into the next.
		PayTask.setPaid(false);
		WXAPIFactory.setAppInstalled(false);
	}

	private void open(String phone, int type) throws Exception {
		TestEnv.createUser(phone, "123456");
		TestEnv.loginAs(phone, "123456");
		goods = Robolectric.buildActivity(MallGoodsActivity.class,
				MallGoodsActivity.getInstance(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private void click(int id) {
		goods.findViewById(id).performClick();
		TestEnv.idle();
	}

	private void waitForPrice(final String price) throws Exception {
		TestEnv.waitUntil(() -> price.equals(((TextView) goods.findViewById(R.id.txt_price)).getText().toString()));
	}

	private void waitForToast(final String text) throws Exception {
		TestEnv.waitUntil(() -> text.equals(toast()));
	}

	/** Presses pay with WeChat (installed) and returns the order of the PayReq WeChat was given. */
	private String payByWeChat(View button) throws Exception {
		WXAPIFactory.setAppInstalled(true);
		// The previous request is kept so the wait below, which compares by identity, ends only
		// when the click sends a new one.
		final BaseReq before = WXAPIFactory.getLastReq();
		button.performClick();
		TestEnv.waitUntil(() -> WXAPIFactory.getLastReq() != before);
		// The order id sits after the first two characters of prepayId, so substring(2) drops
		// them.
		return ((PayReq) WXAPIFactory.getLastReq()).prepayId.substring(2);
	}

	private void weChatReplies(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// setup runs onCreate, where the entry activity reads the PayResp from the intent extra
		// and reports the result.
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_STAND_IN_MESSAGE, resp)).setup();
	}

	private JSONObject me() throws Exception {
		return TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken()).getJSONObject("data");
	}

	@Test
	public void ubCoinsBoughtThroughWeChatOncePaid() throws Exception {
		TestEnv.createUser("13920000001", "123456");
		TestEnv.loginAs("13920000001", "123456");
		MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
		mall.findViewById(R.id.txt_mall_ub).performClick();
		goods = Robolectric.buildActivity(MallGoodsActivity.class, TestEnv.nextStarted(mall)).setup().get();
		// The screen starts at 100 coins for 10.0元. One add gives 200 at 20.0元, which is 100 coins
		// and 10元 a step.
		waitForPrice("10.0元");
		click(R.id.txt_add);
		assertEquals("200", ((TextView) goods.findViewById(R.id.txt_num)).getText().toString());
		waitForPrice("20.0元");

		String orderId = payByWeChat(goods.findViewById(R.id.btn_pay));
		// The order is marked paid before the reply, so the screen's order check sees it as paid.
		server.markOrderPaid(orderId);
		weChatReplies(BaseResp.ErrCode.ERR_OK);
		TestEnv.waitUntil(() -> goods.isFinishing());
		assertEquals("支付完成", toast());
		// The 200 coins bought land on the balance.
		assertEquals(200, me().getIntValue("money"));
	}

	@Test
	public void ubCountBoundsAndUnpaidAlipayBuysNothing() throws Exception {
		open("13920000002", MallGoodsActivity.TYPE_GOODS_UB);
		// At the starting count, minus is refused with the minus alert.
		click(R.id.txt_minus);
		assertEquals(goods.getString(R.string.buy_ub_num_minus_alert), toast());
		// 99 adds from 100, at 100 a step, reach 10000 coins for 1000.0元. The hundredth add is
		// then refused.
		for (int i = 0; i < 99; i++) {
			click(R.id.txt_add);
		}
		click(R.id.txt_add);
		assertEquals(goods.getString(R.string.buy_ub_num_add_alert), toast());
		waitForPrice("1000.0元");

		click(R.id.layout_alipay);
		assertTrue(((RadioButton) goods.findViewById(R.id.rb_alipay)).isChecked());
		assertFalse(((RadioButton) goods.findViewById(R.id.rb_wxpay)).isChecked());
		// Alipay is set to unpaid, so the result is 支付失败, the screen stays open and no coins are
		// added.
		click(R.id.btn_pay);
		waitForToast("支付失败");
		assertFalse(goods.isFinishing());
		assertEquals(0, me().getIntValue("money"));
	}

	@Test
	public void vipPlanPricedAndCancelledWeChatPayBuysNothing() throws Exception {
		open("13920000003", MallGoodsActivity.TYPE_GOODS_VIP);
		click(R.id.layout_vip_month);
		// The month plan is shown at 30.0元, with a normal price of 45.0元.
		waitForPrice("30.0元");
		assertEquals("45.0元", ((TextView) goods.findViewById(R.id.txt_normal_price)).getText().toString());

		payByWeChat(goods.findViewById(R.id.btn_pay));
		// A cancelled WeChat reply leaves the order unpaid, so vip stays 0.
		weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("支付失败", toast());
		assertFalse(goods.isFinishing());
		assertEquals(0, me().getIntValue("vip"));
	}

	@Test
	public void mateServiceConfirmedThenPaidRaisesLevel() throws Exception {
		open("13920000004", MallGoodsActivity.TYPE_GOODS_MATE);
		waitForPrice("68.0元");
		BaseReq before = WXAPIFactory.getLastReq();
		// The mate service asks for confirmation first. Cancelling sends no WeChat request, which
		// assertSame checks by identity.
		click(R.id.btn_pay);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertSame(before, WXAPIFactory.getLastReq());

		click(R.id.btn_pay);
		// Confirming with sure starts the WeChat payment, and its order is marked paid before the
		// reply.
		server.markOrderPaid(payByWeChat(ShadowDialog.getLatestDialog().findViewById(R.id.sure)));
		weChatReplies(BaseResp.ErrCode.ERR_OK);
		TestEnv.waitUntil(() -> goods.isFinishing());
		assertEquals(goods.getString(R.string.update_uban_level_success), toast());
		// The paid mate order raises the level from 0 to 1.
		assertEquals(1, me().getIntValue("level"));
	}

}
