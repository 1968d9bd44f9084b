/*
 * Shows the mall menu and opens MallGoodsActivity for the entry tapped, passing TYPE_GOODS_UB or
 * TYPE_GOODS_VIP so that one goods screen serves both.
 */
package com.qualaria.uban.ui.discovery;

import android.os.Bundle;
import android.view.View;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.ActionBackActivity;

/**
 * 商城：U币充值与VIP开通的入口（伴侣服务的入口在发现页，需资料完整）
 */
public class MallActivity extends ActionBackActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		getSupportActionBar().setTitle(R.string.mall);
		findViewById(R.id.txt_mall_ub).setOnClickListener(this);
		findViewById(R.id.txt_mall_vip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both entries open the same screen and only the goods type differs; clicks on any other
		// view are ignored.
		switch (v.getId()) {
		case R.id.txt_mall_ub:
			startActivity(MallGoodsActivity.getInstance(this, MallGoodsActivity.TYPE_GOODS_UB));
			break;
		case R.id.txt_mall_vip:
			startActivity(MallGoodsActivity.getInstance(this, MallGoodsActivity.TYPE_GOODS_VIP));
			break;
		}
	}
}
