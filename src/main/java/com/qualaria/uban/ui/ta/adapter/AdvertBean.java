/*
 * Holds one advert image for the Ta page as a plain pair of values, the image path and the link it
 * opens, with no checks on either.
 */
package com.qualaria.uban.ui.ta.adapter;

/**
 * 广告（Ta页面的广告图）
 */
public class AdvertBean {
	/** 图片地址 */
	private String path;
	/** 点击后打开的链接 */
	private String url;

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
