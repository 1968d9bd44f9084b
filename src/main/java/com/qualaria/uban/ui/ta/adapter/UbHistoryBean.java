/*
 * Holds one bill record of the coin history as plain fields that are set and read through
 * accessors, with no checks or conversion. createTime is shown exactly as it comes, and payCount
 * keeps whatever sign it was set with.
 */
package com.qualaria.uban.ui.ta.adapter;

/**
 * 优币账单中的一条记录
 */
public class UbHistoryBean {
	/** 账单编号，分页时作为游标 */
	private String billCode;
	/** 时间（显示用文字） */
	private String createTime;
	/** 说明 */
	private String billDesc;
	/** 优币变化，正数为收入 */
	private int payCount;

	public String getBillCode() {
		return billCode;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getBillDesc() {
		return billDesc;
	}

	public int getPayCount() {
		return payCount;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setBillDesc(String billDesc) {
		this.billDesc = billDesc;
	}

	public void setPayCount(int payCount) {
		this.payCount = payCount;
	}
}
