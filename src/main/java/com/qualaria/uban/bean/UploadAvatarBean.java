/*
 * fastjson target for an upload reply: a result code and message, plus a nested ImageBean under
 * the JSON key data that holds the oUrl and tUrl strings.
 */
package com.qualaria.uban.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UploadAvatarBean {
	private int resultCode;
	private String resultMsg;
	@JSONField(name = "data")
	private ImageBean data;

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	@JSONField(name = "data")
	public ImageBean getData() {
		return data;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	@JSONField(name = "data")
	public void setData(ImageBean data) {
		this.data = data;
	}

	public static class ImageBean {
		
		/**
		 * Explicit names pin the JSON keys to exactly oUrl and tUrl, rather than names derived
		 * from the getoUrl-style accessors; the setters carry the same names for parsing.
		 */
		@JSONField(name="oUrl")
		private String oUrl;
		
		@JSONField(name="tUrl")
		private String tUrl;
		public String getoUrl() {
			return oUrl;
		}
		public String gettUrl() {
			return tUrl;
		}
		
		@JSONField(name="oUrl")
		public void setoUrl(String oUrl) {
			this.oUrl = oUrl;
		}
		
		@JSONField(name="tUrl")
		public void settUrl(String tUrl) {
			this.tUrl = tUrl;
		}
		
	}
}
