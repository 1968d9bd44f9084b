/*
 * Shows paged mate search results in a pull-to-refresh list, using criteria received as a
 * TaSearchEvent. The event handler stores the criteria and runs a fresh request. Pulling down
 * reloads from the start, and pulling up asks for the page after the last loaded user. A request
 * is sent only when the logged-in user has at least five valid friends in the local friend store,
 * and it includes only criteria that are not -1. Every request is tagged with TAG, so
 * onDestroyView can cancel it while unregistering from the bus.
 */
package com.qualaria.uban.ui.ta;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.event.TaSearchEvent;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.ta.adapter.TaSearchResultAdapter;
import com.qualaria.uban.ui.ta.model.TaMateSearchBean;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ArrayResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonArrayRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaSearchResultFragment extends EasyFragment {
	/**
	 * Tag put on every request from this fragment; onDestroyView cancels by it.
	 */
	private static final String TAG = TaSearchResultFragment.class.getName();
	/** 学历要求 **/
	private int edu;
	/** 婚姻状态 **/
	private int marital;

	/** 最小年龄 **/
	private int minAge;

	/** 最大年龄 **/
	private int maxAge;

	/** 最小身高 **/
	private int minHeight;

	/** 最大身高 **/
	private int maxHeight;

	/** 最小体重 **/
	private int minWeight;

	/** 最大体重 **/
	private int maxWeight;

	/** 城市 **/
	private int cityId;
	/**
	 * Backing list shared with the adapter. The response handler changes it in place and then
	 * notifies the adapter, so it must stay the object the adapter was built with.
	 */
	private List<TaMateSearchBean> listData = new ArrayList<TaMateSearchBean>();

	private TaSearchResultAdapter mAdapter;

	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_ta_search;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView) {
		// Views and criteria are set up only when the layout is newly inflated. Registration is
		// paired with the unregister in onDestroyView.
		if (createView) {
			initView();
			resetPara();
		}
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		/**
		 * 取消所有与此相关的请求
		 */
		MyApplication.getInstance().getFastVolley().cancelAll(TAG);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// PullToRefresh shows this view while the adapter has no rows.
		View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.ta_search_empty_view, null);
		mPullToRefreshListView.setEmptyView(emptyView);

		mAdapter = new TaSearchResultAdapter(getActivity(), listData);

		mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);

		// 下拉刷新，上拉加载更多
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(false);
			}
		});

	}

	/**
	 * -1 marks a criterion that requestData leaves out of the query.
	 */
	private void resetPara() {
		maxAge = -1;
		minAge = -1;
		maxHeight = -1;
		minHeight = -1;
		maxWeight = -1;
		minWeight = -1;

		cityId = -1;
		edu = -1;
		marital = -1;

	}

	/**
	 * Builds the query from the token, the user id, the page size and any set criteria, then
	 * enqueues it. Without five friends it stops the refresh spinner and returns at once, so the
	 * list does not stay stuck in the refreshing state.
	 */
	private void requestData(final boolean isPullDownToRefresh) {

		if (!friendCheck()) {
			mPullToRefreshListView.onRefreshComplete();
			return;
		}

		String lastUserId = null;
		if (listData == null) {
			listData = new ArrayList<TaMateSearchBean>();
		}
		// Paging cursor. On pull-up, lastUserId is the id of the last loaded row. On pull-down, or
		// with an empty list, it is omitted, so the request carries no cursor.
		if (!isPullDownToRefresh && listData.size() > 0) {
			lastUserId = listData.get(listData.size() - 1).getUserId();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		if (!TextUtils.isEmpty(lastUserId)) {
			params.put("lastUserId", lastUserId);
		}
		params.put("pageSize", String.valueOf(AppConfig.PAGE_SIZE));
		if (maxAge != -1) {
			params.put("ageMax", String.valueOf(maxAge));
		}
		if (minAge != -1) {
			params.put("ageMin", String.valueOf(minAge));
		}
		if (maxHeight != -1) {
			params.put("heightMax", String.valueOf(maxHeight));
		}
		if (minHeight != -1) {
			params.put("heightMin", String.valueOf(minHeight));
		}
		if (maxWeight != -1) {
			params.put("weightMax", String.valueOf(maxWeight));
		}
		if (minWeight != -1) {
			params.put("weightMin", String.valueOf(minWeight));
		}
		if (cityId != -1) {
			params.put("cityLiveIn", String.valueOf(cityId));
		}
		if (edu != -1) {
			params.put("education", String.valueOf(edu));
		}
		if (marital != -1) {
			params.put("maritalStatus", String.valueOf(marital));
		}

		StringJsonArrayRequest<TaMateSearchBean> request = new StringJsonArrayRequest<TaMateSearchBean>(
				AppConfig.getConfig().TA_SEARCH, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error keeps the current rows and only ends the spinner.
						ToastUtil.showErrorNet(getActivity());
						mPullToRefreshListView.onRefreshComplete();
					}
				}, new StringJsonArrayRequest.Listener<TaMateSearchBean>() {
					@Override
					public void onResponse(ArrayResult<TaMateSearchBean> result) {
						// Only a parsed success changes the list. A refresh clears the rows before
						// adding, so a refresh that returns nothing shows the empty view. An empty
						// pull-up page changes nothing.
						boolean success = Result.defaultParser(getActivity(), result, true);
						if (success) {

							List<TaMateSearchBean> datas = result.getData();
							if (isPullDownToRefresh) {
								listData.clear();
							}
							if (datas != null && datas.size() > 0) {
								listData.addAll(datas);
							}
							mAdapter.notifyDataSetChanged();
						}

						// The spinner is stopped whether or not parsing succeeded.
						mPullToRefreshListView.onRefreshComplete();
					}
				}, TaMateSearchBean.class, params);

		// Enqueued under TAG so it can be cancelled with the rest of this fragment's requests.
		MyApplication.getInstance().addDefaultRequest(TAG, request);
	}

	/**
	 * EventBus calls this on the main thread for each posted TaSearchEvent. Every field is
	 * overwritten from the event, so its -1 values become unset criteria, and then a full refresh
	 * runs.
	 */
	public void onEventMainThread(TaSearchEvent event) {
		if (event != null) {
			resetPara();
			maxAge = event.getMaxAge();
			minAge = event.getMinAge();
			maxHeight = event.getMaxHeight();
			minHeight = event.getMinHeight();
			maxWeight = event.getMaxWeight();
			minWeight = event.getMinWeight();

			cityId = event.getCityId();
			edu = event.getEdu();
			marital = event.getMarital();

			requestData(true);
		}
	}

	/**
	 * Returns true only when getValidFriends gives a list of five or more; a null result counts as
	 * fewer.
	 */
	private boolean friendCheck() {
		List<Friend> friends = FriendDao.getInstance().getValidFriends(MyApplication.getInstance().getLoginUser().getUserId());

		if (friends != null && friends.size() >= 5) {
			return true;
		} else {
			return false;
		}

	}
}
