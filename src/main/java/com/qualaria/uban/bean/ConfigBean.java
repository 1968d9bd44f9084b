/*
 * Holds server-sent connection settings as plain strings: API and upload addresses, the avatar
 * download address, XMPP host and domain, the help page and the meeting host. It has no logic and
 * no checks, so any field can be null or empty.
 */
package com.qualaria.uban.bean;

/**
 * 服务器下发的配置；空值表示沿用本地保存的设置
 */
public class ConfigBean {
	/**
	 * Every field starts null, so a key absent from the server's reply reads as null, which falls
	 * under the empty case above.
	 */
	private String apiUrl;
	private String uploadUrl;
	private String downloadAvatarUrl;
	private String XMPPHost;
	private String XMPPDomain;
	private String helpURL;
	private String meetingHost;

	public String getApiUrl() {
		return apiUrl;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public String getDownloadAvatarUrl() {
		return downloadAvatarUrl;
	}

	public String getXMPPHost() {
		return XMPPHost;
	}

	public String getXMPPDomain() {
		return XMPPDomain;
	}

	public String getHelpURL() {
		return helpURL;
	}

	public String getMeetingHost() {
		return meetingHost;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public void setDownloadAvatarUrl(String downloadAvatarUrl) {
		this.downloadAvatarUrl = downloadAvatarUrl;
	}

	public void setXMPPHost(String XMPPHost) {
		this.XMPPHost = XMPPHost;
	}

	public void setXMPPDomain(String XMPPDomain) {
		this.XMPPDomain = XMPPDomain;
	}

	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	public void setMeetingHost(String meetingHost) {
		this.meetingHost = meetingHost;
	}
}
