/*
 * Lists the logged-in user's notices stored in the local database, with pull-down refresh only.
 * The list is reloaded on first view, on each pull and on each TaNoticeReceiveEvent. Each load
 * queries on a background thread and hands the result to the adapter on the UI thread. A
 * TaNoticeDeleteEvent removes the matching entry from the in-memory list without reloading.
 */
package com.qualaria.uban.ui.ta;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.roamer.slidelistview.SlideListView;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.TaNotice;
import com.qualaria.uban.db.dao.TaNoticeDao;
import com.qualaria.uban.event.TaNoticeDeleteEvent;
import com.qualaria.uban.event.TaNoticeReceiveEvent;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.ta.adapter.TaNoticeAdapter;
import com.qualaria.uban.view.PullToRefreshSlideListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * 他人信息中心，通知信息列表fragment
 */
public class TaNoticeFragment extends EasyFragment {
    /**
     * Pull-to-refresh wrapper around a SlideListView; the inner list comes from
     * getRefreshableView.
     */
    private PullToRefreshSlideListView mPullToRefreshListView;
    private TaNoticeAdapter mAdapter;

    /**
     * Replaced by each load's query result, so deletions in updateDataList apply to the list from
     * the most recent load.
     */
    private List<TaNotice> mNoticeList = new ArrayList<>();

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_ta_notice;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirst) {
        if (isFirst) {
            initView();
        }
        // Registered on every view creation, paired with the unregister in onDestroyView, so
        // events arrive only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshSlideListView) findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.setShowIndicator(false);
        // Pull-down only, with no load-more, because each load reads the whole notice list from
        // the database.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new TaNoticeAdapter(getActivity(), mNoticeList);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SlideListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SlideListView> refreshView) {
                loadData();
            }
        });

        // The first load happens when the view is first built, with no pull gesture.
        loadData();

    }

    /**
     * 加载通知数据
     */
    private void loadData() {
        // The database query runs off the main thread. The list field is replaced with the query
        // result on the UI thread, where it is handed to the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mLoginUserId = MyApplication.getInstance().getLoginUser().getUserId();
                final List<TaNotice> notices = TaNoticeDao.getInstance().getTaNotices(mLoginUserId);
                // If the fragment has no activity by the time the query finishes, the result is
                // dropped and the refresh indicator is not stopped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNoticeList = notices;
                            if (mAdapter != null) {
                                mAdapter.updateData(mNoticeList);
                            }
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Removes the notice from the in-memory list only; no database call is made here.
     */
    public void onEventMainThread(TaNoticeDeleteEvent event) {
        if (event != null) {
            updateDataList(event.getId());
        }
    }

    public void onEventMainThread(TaNoticeReceiveEvent event) {
        if (event != null) {
            loadData();
        }
    }

    /**
     * Removes the first notice with the given id. The break is required because removing during a
     * for-each and then continuing would throw ConcurrentModificationException. The adapter is
     * notified even when no id matches.
     */
    private void updateDataList(int id) {
        if (mNoticeList == null || mNoticeList.isEmpty()) {
            return;
        }

        for (TaNotice bean : mNoticeList) {
            if (bean.getId() == id) {
                mNoticeList.remove(bean);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
