/*
 * Shows the user's ub bill history as a paged pull-to-refresh list. Pulling down reloads the first
 * page and replaces the list. Pulling up sends the bill code of the last loaded entry as a cursor
 * and appends the page that comes back. The adapter shares listData, so every change is followed
 * by notifyDataSetChanged. The options menu opens the ub goods mall, and a PaySuccessEvent posted
 * on EventBus closes the screen.
 */
package com.qualaria.uban.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.event.PaySuccessEvent;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.discovery.MallGoodsActivity;
import com.qualaria.uban.ui.me.adapter.UbHistoryAdapter;
import com.qualaria.uban.ui.ta.adapter.UbHistoryBean;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ArrayResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonArrayRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ub历史纪录
 * 
 */
public class UbHistoryActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private UbHistoryAdapter mAdapter;

	/**
	 * The adapter receives this same list in initView. It is changed in place with clear and
	 * addAll rather than replaced, so the adapter keeps showing current data.
	 */
	private List<UbHistoryBean> listData = new ArrayList<UbHistoryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ub_history);
		getSupportActionBar().setTitle(R.string.my_ub);
		initView();
		// The first load works like a pull-down: no cursor is sent, and the list is cleared on
		// success.
		requestData(true);

		// Registration is paired with unregister in onDestroy, and it lets onEventMainThread
		// receive PaySuccessEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_ub, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After opening the mall, the call still falls through to super.onOptionsItemSelected.
		if (item.getItemId() == R.id.recharge) {
			startActivity(MallGoodsActivity.getInstance(this, MallGoodsActivity.TYPE_GOODS_UB));
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mAdapter = new UbHistoryAdapter(this, listData);
		listView.getRefreshableView().setAdapter(mAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestData(false);
			}
		});
	}

	private void requestData(final boolean isPullDownToRefresh) {
		String billCode = null;
		if (listData == null) {
			listData = new ArrayList<UbHistoryBean>();
		}

		// This is the paging cursor. With 20 entries loaded, a pull-up sends the bill code of
		// entry 19. A pull-down or an empty list sends no billCode.
		if (!isPullDownToRefresh && listData.size() > 0) {
			billCode = listData.get(listData.size() - 1).getBillCode();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		if(!TextUtils.isEmpty(billCode)){
			params.put("billCode", billCode);
		}
		// Each request asks for AppConfig.PAGE_SIZE entries.
		params.put("pageSize", String.valueOf(AppConfig.PAGE_SIZE));

		StringJsonArrayRequest<UbHistoryBean> request = new StringJsonArrayRequest<UbHistoryBean>(
				AppConfig.getConfig().BILL_GET, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(UbHistoryActivity.this);
						// onRefreshComplete runs on the error path and on every response path, so
						// the refresh indicator stops in every case.
						listView.onRefreshComplete();
					}
				}, new StringJsonArrayRequest.Listener<UbHistoryBean>() {

					@Override
					public void onResponse(
							ArrayResult<UbHistoryBean> result) {
						boolean success = Result.defaultParser(
								UbHistoryActivity.this, result, true);
						if (success) {
							List<UbHistoryBean> datas = result.getData();
							// The list is cleared only after a successful reload, so a failed
							// pull-down keeps the rows already shown.
							if (isPullDownToRefresh) {
								listData.clear();
							}
							// An empty or null page leaves the list as it is, but the adapter is
							// still notified.
							if (datas != null && datas.size() > 0) {
								listData.addAll(datas);
							}
							mAdapter.notifyDataSetChanged();
						}
						listView.onRefreshComplete();
					}
				}, UbHistoryBean.class, params);
		MyApplication.getInstance().addDefaultRequest(TAG, request);
	}

	/**
	 * EventBus calls this on the main thread for each PaySuccessEvent while the activity is
	 * registered.
	 */
	public void onEventMainThread(PaySuccessEvent event) {
		finish();
	}
}
