/*
 * Carries one success flag, set at construction and read through isSuccess.
 */
package com.qualaria.uban.event;

public class WxPayEvent {
    private boolean isSuccess;

    public WxPayEvent(boolean isSuccess){
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
