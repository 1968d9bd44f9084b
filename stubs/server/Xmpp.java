/*
 * A stand-in of the app's API server, for tests and the start: its side on the XMPP server (prosody on
 * 127.0.0.1:5222, domain "localhost"). Each account gets an XMPP account (in-band registration) with the
 * md5 password the app logs in with; the system account 10006 sends the pushes as chat messages.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

final class Xmpp {
	static final String HOST = "127.0.0.1";
	static final int PORT = 5222;
	static final String DOMAIN = "localhost";
	static final String PUSH_USER_ID = "10006";
	private static final String PUSH_PASSWORD = Store.md5("push" + PUSH_USER_ID);

	private XMPPConnection push;

	private static XMPPTCPConnection connection() {
		ConnectionConfiguration c = new ConnectionConfiguration(HOST, PORT, DOMAIN);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setReconnectionAllowed(false);
		return new XMPPTCPConnection(c);
	}

	/** Creates the account (oldPassword null) or changes its password; failures go to the log. */
	void setPassword(String userId, String oldPassword, String newPassword) {
		XMPPTCPConnection c = connection();
		try {
			c.connect();
			if (oldPassword == null) {
				AccountManager.getInstance(c).createAccount(userId, newPassword);
			} else {
				c.login(userId, oldPassword, "server");
				AccountManager.getInstance(c).changePassword(newPassword);
			}
		} catch (Exception e) {
			System.out.println("XMPP account " + userId + ": " + e);
		} finally {
			try {
				c.disconnect();
			} catch (Exception ignored) {
			}
		}
	}

	/** Sends a push of the given type from 10006, a ChatMessage body; a push that can't go out is logged. */
	void push(String toUserId, int type, String content) {
		JSONObject o = new JSONObject(true);
		o.put("packetId", "push" + System.nanoTime());
		o.put("type", type);
		o.put("content", content);
		o.put("fromUserId", PUSH_USER_ID);
		o.put("fromUserName", "系统推送");
		o.put("toUserId", toUserId);
		o.put("timeSend", Store.now());
		Message m = new Message(toUserId + "@" + DOMAIN, Message.Type.chat);
		m.setBody(o.toJSONString());
		try {
			if (push == null || !push.isAuthenticated()) {
				XMPPTCPConnection c = connection();
				c.connect();
				try {
					AccountManager.getInstance(c).createAccount(PUSH_USER_ID, PUSH_PASSWORD);
				} catch (Exception exists) {
					// made by an earlier run on the same XMPP server
				}
				c.login(PUSH_USER_ID, PUSH_PASSWORD, "server");
				push = c;
			}
			push.sendPacket(m);
		} catch (Exception e) {
			System.out.println("XMPP push " + type + " to " + toUserId + ": " + e);
		}
	}
}
