/*
 * Wraps a raw int greeting-restriction flag; getIsLmtGreet reports true only when it equals
 * exactly 1.
 */
package com.qualaria.uban.ui.ta.model;

/**
 * 表示打招呼权限的model
 */
public class GreetLimit {
    private int isLmtGreet;

    /**
     * 是否被限制，true表示限制，false表示未限制
     */
    public boolean getIsLmtGreet() {
        return isLmtGreet == 1;
    }

    public void setIsLmtGreet(int isLmtGreet) {
        this.isLmtGreet = isLmtGreet;
    }
}
