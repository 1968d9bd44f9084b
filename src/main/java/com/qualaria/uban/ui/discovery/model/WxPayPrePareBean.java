/*
 * Carries the WeChat Pay prepay data parsed from the order response with fastjson, each field
 * exposed through a plain getter and setter. No field is checked or changed here, so values pass
 * on exactly as they were parsed.
 */
package com.qualaria.uban.ui.discovery.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 微信支付预支付信息（下单后由服务器签好名）
 */
public class WxPayPrePareBean {
	/** 订单ID */
	private String orderId;
	private String appId;
	private String partnerid;
	private String prepayid;
	/** JSON 中的 package（Java 关键字，故改名） */
	@JSONField(name = "package")
	private String cPackage;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getOrderId() {
		return orderId;
	}

	public String getAppId() {
		return appId;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	/**
	 * The annotation sits on both the getter and the setter, so reading and writing JSON both use
	 * the key "package"; without it the key would come from the accessor name.
	 */
	@JSONField(name = "package")
	public String getcPackage() {
		return cPackage;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	@JSONField(name = "package")
	public void setcPackage(String cPackage) {
		this.cPackage = cPackage;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
