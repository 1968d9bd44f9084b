/*
 * Carries one goods entry as plain fields with getters and setters; nothing is checked, so a price
 * that was never set reads as 0.
 */
package com.qualaria.uban.ui.discovery.model;

/**
 * 商品（U1 优币，V1/V2/V3 会员，G1 伴侣服务）；价格单位为分，优币为单价
 */
public class GoodsBean {
	private String goodsId;
	/** 原价 */
	private float originalPrice;
	/** 现价 */
	private float presentPrice;

	public String getGoodsId() {
		return goodsId;
	}

	public float getOriginalPrice() {
		return originalPrice;
	}

	public float getPresentPrice() {
		return presentPrice;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setOriginalPrice(float originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setPresentPrice(float presentPrice) {
		this.presentPrice = presentPrice;
	}
}
