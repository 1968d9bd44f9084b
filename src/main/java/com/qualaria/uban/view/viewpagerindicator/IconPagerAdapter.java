package com.qualaria.uban.view.viewpagerindicator;

/**
 * Adapter that also supplies an icon resource for each page; getCount mirrors PagerAdapter.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
