/*
 * Holds a version check reply: the newest version code, a force flag where 1 means forced, and a
 * download address. versionCode is an int, so it compares directly with an app's integer version
 * code.
 */
package com.qualaria.uban.bean;

/**
 * 版本检查结果
 */
public class VersionCheckBean {
	/** 最新版本号 */
	private int versionCode;
	/** 1 为强制更新 */
	private int isForceUpdate;
	/** 下载地址 */
	private String updateUrl;

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Only 1 is documented as forced; other values fall outside that rule.
	 */
	public int getIsForceUpdate() {
		return isForceUpdate;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setIsForceUpdate(int isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
