/*
 * Holds one user from a mate search result as plain fields with getters and setters and no checks.
 * sex, age, height, provinceId and cityId stay the raw ints they were set with, and any field that
 * was never set reads as 0. height is an index into a list of height options, not a measurement,
 * so showing it needs that list.
 */
package com.qualaria.uban.ui.ta.model;

/**
 * 匹配搜索结果中的一个用户
 */
public class TaMateSearchBean {
	private String userId;
	private String nickName;
	/** 0 女，1 男 */
	private int sex;
	/** 年龄（岁） */
	private int age;
	/** 身高选项的下标 */
	private int height;
	private int provinceId;
	private int cityId;

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public int getHeight() {
		return height;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
}
