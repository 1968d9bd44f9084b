/*
 * Carries the result of placing an order: original and current price as float, the order ID and an
 * integer status, through plain accessors with no validation.
 */
package com.qualaria.uban.ui.discovery.model;

/**
 * @description: 下单返回结果bean
 */
public class OrderBean {

    /**
     * 商品原价
     */
    private float originalPrice;

    /**
     * 商品现价
     */
    private float presentPrice;

    /**
     * 订单ID
     */
    private String orderId;

    /**
     * Integer status from the order result; the class gives its values no meaning, and an unset
     * field reads as 0, just as unset prices read as 0.0f.
     */
    private int rcdStatus;

    public String getOrderId() {
        return orderId;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public float getPresentPrice() {
        return presentPrice;
    }

    public int getRcdStatus() {
        return rcdStatus;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPresentPrice(float presentPrice) {
        this.presentPrice = presentPrice;
    }

    public void setRcdStatus(int rcdStatus) {
        this.rcdStatus = rcdStatus;
    }

}
