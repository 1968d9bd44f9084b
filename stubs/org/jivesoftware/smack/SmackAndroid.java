// A stand-in for Smack 4.0's smack-android SmackAndroid (not served): on the JVM hosts
// (Robolectric) smack-core needs no Android-specific setup, so init and onDestroy do nothing.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private static SmackAndroid sInstance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (sInstance == null) {
			sInstance = new SmackAndroid();
		}
		return sInstance;
	}

	public synchronized void onDestroy() {
	}
}
