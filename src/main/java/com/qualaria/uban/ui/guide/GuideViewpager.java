/*
 * Builds the three guide pages for a pager. initPageView inflates them in a fixed order, wires the
 * enter button on the last page to the caller's listener, and registers this pager as its own page
 * transformer. The caller gets the page list back, and neither the pages nor the button exist
 * until initPageView has run.
 */
package com.qualaria.uban.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.qualaria.uban.R;
import com.qualaria.uban.view.ViewPagerCompat;

import java.util.ArrayList;
import java.util.List;

public class GuideViewpager extends ViewPagerCompat implements
        ViewPagerCompat.PageTransformer {
    private static final int PAGER_COUNT = 3;
    /**
     * 第三页的进入按钮
     */
    private Button btnIn;
    private View firstPageView, nextPageView, thirdPageView;
    private List<View> pagerViews;


    public GuideViewpager(Context context) {
        super(context);
    }

    public GuideViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<View> initPageView(final Context context,
                                   final OnClickListener btnClickListener) {
        LayoutInflater mLi = LayoutInflater.from(context);

        pagerViews = new ArrayList<View>(PAGER_COUNT);
        // Inflating with a null parent drops the layout params of each layout's root element until
        // the pager attaches the view.
        firstPageView = mLi.inflate(R.layout.guide_first_page, null);

        pagerViews.add(firstPageView);
        nextPageView = mLi.inflate(R.layout.guide_second_page, null);
        pagerViews.add(nextPageView);

        thirdPageView = mLi.inflate(R.layout.guide_third_page, null);
        pagerViews.add(thirdPageView);

        // Only the third page carries btn_in, so the caller's listener fires from the last page
        // alone.
        btnIn = (Button) thirdPageView.findViewById(R.id.btn_in);
        btnIn.setOnClickListener(btnClickListener);
        setPageTransformer(true, this);
        return pagerViews;
    }

    /**
     * Leaves every page unchanged, so paging shows only the pager's own scrolling.
     */
    @Override
    public void transformPage(View view, float position) {
    }

}
