/*
 * Holds the two values a prepay step returns, an order ID and a signature string, as plain get and
 * set fields with no checks and no derived state.
 */
package com.qualaria.uban.ui.discovery.model;

/**
 * @description: 预支付bean
 */
public class AliPayPrePareBean {

    /**
     * 订单ID
     */
    private String orderId;

    /**
     * 签名字符串
     */
    private String signStr;

    public String getOrderId() {
        return orderId;
    }

    public String getSignStr() {
        return signStr;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSignStr(String signStr) {
        this.signStr = signStr;
    }

}
