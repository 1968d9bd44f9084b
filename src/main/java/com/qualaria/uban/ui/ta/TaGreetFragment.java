/*
 * Shows the logged-in user's greetings, either received or sent depending on a bundle flag, as a
 * paged list fetched from the server with Volley. Every request is tagged with TAG, and all of
 * them are cancelled together when the view is destroyed. Pull-down reloads the first page.
 * Pull-up appends the next page, using the last item's greet id as the cursor. When the limit flag
 * is set, a checkbox shows the user's greeting-limit setting; it is fetched once on first view and
 * sent back on each click. EventBus events arriving while the view exists either reload the list
 * or patch one item's status in place.
 */
package com.qualaria.uban.ui.ta;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.event.GreetAcceptEvent;
import com.qualaria.uban.event.GreetReadEvent;
import com.qualaria.uban.event.GreetReceiveEvent;
import com.qualaria.uban.event.GreetRejectEvent;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.ta.adapter.TaGreetAdapter;
import com.qualaria.uban.ui.ta.model.GreetLimit;
import com.qualaria.uban.ui.ta.model.TaGreetBean;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ArrayResult;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonArrayRequest;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 他人信息中心，收/发招呼列表fragment
 */
public class TaGreetFragment extends EasyFragment {
    /**
     * Shared as the Volley request tag, so cancelAll(TAG) in onDestroyView drops every pending
     * list and limit request carrying it.
     */
    private static final String TAG = TaGreetFragment.class.getName();

    /**
     * Read in handleArguments: a missing KEY_IS_RECEIVE defaults to true and a missing
     * KEY_IS_LIMIT defaults to false.
     */
    public static final String KEY_IS_RECEIVE = "key_is_receive";
    public static final String KEY_IS_LIMIT = "key_is_limit";

    private PullToRefreshListView mPullToRefreshListView;
    private CheckBox cbLimit;
    private TaGreetAdapter mAdapter;

    /**
     * Handed to the adapter in initView and afterwards only changed in place (clear, addAll, field
     * setters) before notifyDataSetChanged.
     */
    private List<TaGreetBean> listData = new ArrayList<>();

    /**
     * Selects the receive or send list URL and is passed to the adapter, so it must be set before
     * initView runs.
     */
    private boolean isReceive;
    private boolean isLimit;

    /**
     * Stores no KEY_IS_LIMIT, so the limit checkbox stays hidden for fragments built here.
     */
    public static TaGreetFragment getInstance(boolean isReceive) {
        TaGreetFragment fragment = new TaGreetFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_RECEIVE, isReceive);
        fragment.setArguments(args);

        return fragment;
    }

    public static TaGreetFragment getInstance(boolean isReceive, boolean isLimit) {
        TaGreetFragment fragment = new TaGreetFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_RECEIVE, isReceive);
        args.putBoolean(KEY_IS_LIMIT, isLimit);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because initView needs isReceive for the
        // adapter and isLimit for the checkbox.
        handleArguments();
    }

    private void handleArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isReceive = args.getBoolean(KEY_IS_RECEIVE, true);
            isLimit = args.getBoolean(KEY_IS_LIMIT, false);
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_ta_search;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirst) {
        // Views and the first load are set up only on the first creation, while registration
        // happens every time to match the unregister in onDestroyView.
        if (isFirst) {
            initView();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending requests are cancelled so their callbacks do not reach the list view after it is
        // gone.
        MyApplication.getInstance().getFastVolley().cancelAll(TAG);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mAdapter = new TaGreetAdapter(getActivity(), listData, isReceive);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        cbLimit = (CheckBox) findViewById(R.id.cb_greetLimit);

        // OnRefreshListener2 separates the two directions: pull-down passes true (reload from the
        // start), pull-up passes false (fetch the page after the last item).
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

        requestData(true);

        if (isLimit) {
            cbLimit.setVisibility(View.VISIBLE);
            cbLimit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener runs after the checkbox has toggled, so the new state is
                    // sent as "1" for checked and "0" for unchecked.
                    updateGreetLimit(cbLimit.isChecked() ? "1" : "0");
                }
            });
            // Fetches the stored setting to initialise the checkbox. setChecked in the response
            // does not fire the click listener, so no update request is sent back.
            loadGreetLimit();
        }

    }


    private void loadGreetLimit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        StringJsonObjectRequest<GreetLimit> request = new StringJsonObjectRequest<>(AppConfig.getConfig().GREET_LIMIT_GET,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(getActivity());
                    }
                },
                new StringJsonObjectRequest.Listener<GreetLimit>() {
                    @Override
                    public void onResponse(ObjectResult<GreetLimit> result) {
                        // Non-success codes and null data leave the checkbox unchanged, and no
                        // message is shown.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            GreetLimit data = result.getData();
                            if (data != null) {
                                cbLimit.setChecked(data.getIsLmtGreet());
                            }
                        }
                    }
                }, GreetLimit.class, params);

        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }

    /**
     * The String parameter shadows the boolean field; it is the "1" or "0" value sent as
     * isLmtGreet.
     */
    private void updateGreetLimit(String isLimit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("isLmtGreet", isLimit);
        StringJsonObjectRequest<GreetLimit> request = new StringJsonObjectRequest<>(AppConfig.getConfig().GREET_LIMIT_UPDATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(getActivity());
                    }
                },
                new StringJsonObjectRequest.Listener<GreetLimit>() {
                    @Override
                    public void onResponse(ObjectResult<GreetLimit> result) {
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            ToastUtil.showMsg(getActivity(), R.string.set_success);
                        } else {
                            // A blank server message falls back to the generic failure string.
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showMsg(getActivity(), R.string.set_failed);
                            } else {
                                ToastUtil.showMsg(getActivity(), result.getResultMsg());
                            }
                        }
                    }
                }, GreetLimit.class, params);

        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }


    /**
     * Cursor paging example: with 20 items whose last greetId is "g20", pull-up sends
     * greetingId=g20 and pageSize, and the response is appended. Pull-down sends no greetingId,
     * and the response replaces the list.
     */
    private void requestData(final boolean isPullDownToRefresh) {
        if (listData == null) {
            listData = new ArrayList<>();
        }

        String lastId = null;
        // Pull-up on an empty list sends no cursor, so it fetches the first page and appends it to
        // the empty list.
        if (!isPullDownToRefresh && listData.size() > 0) {
            lastId = listData.get(listData.size() - 1).getGreetId();
        }

        String url;
        if (isReceive) {
            url = AppConfig.getConfig().TA_GREET_RECEIVE_LIST;
        } else {
            url = AppConfig.getConfig().TA_GREET_SEND_LIST;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        // A null or empty id is left out instead of being sent as a blank parameter.
        if (!TextUtils.isEmpty(lastId)) {
            params.put("greetingId", lastId);
        }
        params.put("pageSize", String.valueOf(AppConfig.PAGE_SIZE));

        StringJsonArrayRequest<TaGreetBean> request = new StringJsonArrayRequest<>(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error leaves listData untouched and only stops the refresh
                        // indicator.
                        ToastUtil.showErrorNet(getActivity());
                        mPullToRefreshListView.onRefreshComplete();
                    }
                },
                new StringJsonArrayRequest.Listener<TaGreetBean>() {
                    @Override
                    public void onResponse(ArrayResult<TaGreetBean> result) {
                        // The list is changed only when Result.defaultParser accepts the response.
                        boolean success = Result.defaultParser(getActivity(), result, true);
                        if (success) {

                            List<TaGreetBean> datas = result.getData();

                            // The list is cleared only once a successful refresh response arrives,
                            // so the old rows stay visible while the request is pending or if it
                            // fails.
                            if (isPullDownToRefresh) {
                                listData.clear();
                            }

                            // An empty page adds nothing, but the adapter is still notified, which
                            // also shows the cleared list after a refresh.
                            if (datas != null && datas.size() > 0) {
                                listData.addAll(datas);
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        // Runs on both success and failure so the pull indicator always stops.
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }, TaGreetBean.class, params);

        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }




    /**
     * A new greeting only affects the received list, so the sent-list instance ignores it.
     */
    public void onEventMainThread(GreetReceiveEvent event) {
        if (event != null && isReceive) {
            requestData(true);
        }
    }

    /**
     * Each event maps to a type code for updateDataList: read is 0, accept is 1, reject is 2.
     */
    public void onEventMainThread(GreetReadEvent event) {
        if (event != null) {
            updateDataList(event.getGreetId(), 0);
        }
    }

    public void onEventMainThread(GreetAcceptEvent event) {
        if (event != null) {
            updateDataList(event.getGreetId(), 1);
        }
    }

    public void onEventMainThread(GreetRejectEvent event) {
        if (event != null) {
            updateDataList(event.getGreetId(), 2);
        }
    }

    /**
     * Linear search for the first bean whose greetId matches. It applies the change for the type
     * code, refreshes the adapter and stops. For example, an accept event for "g7" sets that
     * bean's rcdStatus to 1. A type code other than 0–2 changes nothing but still refreshes the
     * adapter.
     */
    private void updateDataList(String greetId, int type) {
        if (TextUtils.isEmpty(greetId) || listData == null || listData.isEmpty()) {
            return;
        }

        for (TaGreetBean bean : listData) {
            if (bean.getGreetId().equals(greetId)) {
                switch (type) {
                    case 0:
                        bean.setIsRead(1);
                        break;
                    case 1:
                        bean.setRcdStatus(1);
                        break;

                    case 2:
                        bean.setRcdStatus(2);
                        break;
                }
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
