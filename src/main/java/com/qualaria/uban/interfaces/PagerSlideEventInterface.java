package com.qualaria.uban.interfaces;

/**
 * Receives the position a pager has moved to whenever the selected page changes.
 */
public interface PagerSlideEventInterface {
    /**
     * 当页面进入状态改变时执行的方法
     *
     * @param position 滑动到的位置
     */
    public void viewPagerPageSelected(int position);
}
