/*
 * Carries a single code string, set only by the constructor.
 */
package com.qualaria.uban.event;

public class WechatAuthEvent {
    private String code;

    public WechatAuthEvent(String code){
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
