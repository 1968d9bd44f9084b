package com.qualaria.uban.xmpp.listener;

/**
 * XMPP connection state, delivered on the main thread by ListenerManager.
 */
public interface AuthStateListener {

	/** 1 disconnected, 2 connecting, 3 connected or logged in. */
	void onAuthStateChange(int authState);
}
