package com.qualaria.uban.video;

/** This class simply exists so that we can easily turn on/off debug logging for everything
 */
class MyDebug {
	/** true if app built for logging, false if app built for release.
	 */
	final static boolean LOG = true;
}
