// Stand-in for the Alipay SDK's PayTask: Alipay is not part of this build, so pay() answers
// "cancelled, unpaid" (6001) unless a test's own call to setPaid(true) made it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	/** Test hook: whether the next payments report success. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Pays the signed order and returns Alipay's result string,
	 * "resultStatus={..};memo={..};result={..}".
	 */
	public String pay(String orderInfo) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		// Always answers without contacting Alipay, whereas the SDK runs the real payment and
		// reports its outcome.
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
