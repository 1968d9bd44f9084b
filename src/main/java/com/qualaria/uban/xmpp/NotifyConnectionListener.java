/*
 * Implemented by whatever follows one XMPP connection; con is the connection the event concerns.
 */
package com.qualaria.uban.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Connection events of XmppConnectionManager: Smack's ConnectionListener events, plus
 * notifyConnecting, fired just before a connection attempt.
 */
public interface NotifyConnectionListener {

	/**
	 * e is the error that closed the connection.
	 */
	void notifyConnectionClosedOnError(Exception e);

	void notifyConnectionClosed();

	void notifyConnected(XMPPConnection con);

	/** con.getUser() is the full JID of the logged-in account. */
	void notifyAuthenticated(XMPPConnection con);

	void notifyConnecting();
}
