/*
 * Pairs a failure kind with the Throwable behind it, so a caller can branch on the kind and still
 * report the error.
 */
package com.qualaria.uban.downloader;

/**
 * Why a download failed: its kind and the error behind it.
 */
public class FailReason {

	public enum FailType {
		/** 读写或网络错误 */
		IO_ERROR,
		/** 内存不足 */
		OUT_OF_MEMORY,
		UNKNOWN
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}
}
