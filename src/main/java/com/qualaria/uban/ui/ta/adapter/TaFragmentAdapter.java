/*
 * Supplies the two pages of a ViewPager: a search-result fragment at position 0 and a
 * received-greetings fragment at position 1. Tab titles come from a string array resource.
 */
package com.qualaria.uban.ui.ta.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.ta.TaGreetFragment;
import com.qualaria.uban.ui.ta.TaSearchResultFragment;

public class TaFragmentAdapter extends FragmentPagerAdapter {
    public static final int TAB_SEARCH = 0;
    public static final int TAB_RECEIVED = 1;

    /**
     * Read through the application instance when the adapter is built. Its length is the page
     * count and its entries are the tab labels, so it needs one entry per case in getItem; any
     * other position gets null.
     */
    private String titles[] = MyApplication.getInstance().getResources().getStringArray(R.array.ta_tab_titles);

    public TaFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        EasyFragment fragment = null;
        switch (position) {
            case TAB_SEARCH:
                fragment = new TaSearchResultFragment();
                break;
            case TAB_RECEIVED:
                fragment = TaGreetFragment.getInstance(true);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
