/*
 * Supplies the three pages of a mailbox ViewPager: notices at position 0, received greetings at 1
 * and sent greetings at 2. Each tab title comes from a string array resource.
 */
package com.qualaria.uban.ui.ta.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.ta.TaGreetFragment;
import com.qualaria.uban.ui.ta.TaNoticeFragment;

public class TaMailBoxFragmentAdapter extends FragmentPagerAdapter {
    public static final int TAB_NOTIFY = 0;
    public static final int TAB_RECEIVED = 1;
    public static final int TAB_SEND = 2;

    /**
     * Read through the application instance when the adapter is built. Its length is the page
     * count, so it needs one entry for each case in getItem.
     */
    private String titles[] = MyApplication.getInstance().getResources().getStringArray(R.array.ta_mail_box_titles);

    public TaMailBoxFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        EasyFragment fragment = null;
        // Positions outside 0 to 2 return null. Only the received tab passes the extra second true
        // flag to TaGreetFragment.
        switch (position) {
            case TAB_NOTIFY:
                fragment = new TaNoticeFragment();
                break;
            case TAB_RECEIVED:
                fragment = TaGreetFragment.getInstance(true, true);
                break;
            case TAB_SEND:
                fragment = TaGreetFragment.getInstance(false);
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
