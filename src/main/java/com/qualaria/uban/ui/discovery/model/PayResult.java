/*
 * Splits the raw string on ";" and keeps only the resultStatus and result values. The memo part
 * and any unknown parts are dropped, and a null input leaves both getters returning null.
 */
package com.qualaria.uban.ui.discovery.model;

/**
 * 支付宝支付结果，解析 PayTask 返回的字符串：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	/** 结果码，9000 成功，8000 处理中，其余为失败 */
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; in the other
			// order it would be stored as result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/** key={value} 中取出 value */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		// For example, in "result={abc}" the prefix "result={" has length 8 and the last "}" is at
		// index 11, giving "abc"; "result={}" gives "", and a part with no closing brace yields
		// null.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
