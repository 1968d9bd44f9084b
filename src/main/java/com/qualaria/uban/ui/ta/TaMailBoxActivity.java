/*
 * Mailbox screen: a ViewPager driven by TaMailBoxFragmentAdapter with a three-tab strip, opened on
 * the page named by an intent extra. Each time it is created, it marks the logged-in user's
 * notices as read in the local database.
 */
package com.qualaria.uban.ui.ta;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.db.dao.TaNoticeDao;
import com.qualaria.uban.interfaces.PagerSlideEventInterface;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.ta.adapter.TaMailBoxFragmentAdapter;
import com.qualaria.uban.view.PagerSlidingTabStrip;

/*
 * 他人信息中心--信箱页面
 */
public class TaMailBoxActivity extends BaseActivity {
    /**
     * Intent extra giving the starting page index; when it is absent, TAB_NOTIFY is used.
     */
    public static final String KEY_TAB = "key_tab";

    /**
     * Number of tabs handed to the tab strip.
     */
    private static final int PAGE_NUM = 3;

    private TaMailBoxFragmentAdapter mAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager mViewPager;

    private int tab = TaMailBoxFragmentAdapter.TAB_NOTIFY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.ta_mail_box);
        setContentView(R.layout.activity_ta_mailbox);

        // Arguments are read first because initView uses tab to pick the starting page.
        handleArguments();
        initView();

        //进入信箱页 设置通知信息为已读
        TaNoticeDao.getInstance().updateReadStatus(MyApplication.getInstance().getLoginUser().getUserId());
    }

    private void handleArguments() {
        if (getIntent() != null) {
            tab = getIntent().getIntExtra(KEY_TAB, TaMailBoxFragmentAdapter.TAB_NOTIFY);
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        mAdapter = new TaMailBoxFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The page-selected callback is empty, so switching pages triggers no extra work here.
        tabStrip.setViewPager(mViewPager, PAGE_NUM, new PagerSlideEventInterface() {
            @Override
            public void viewPagerPageSelected(int position) {

            }
        });

        // Called after setAdapter so the pager already has pages to select.
        mViewPager.setCurrentItem(tab);
    }

}
