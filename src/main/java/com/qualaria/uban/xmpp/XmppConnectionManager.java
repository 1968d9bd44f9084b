/*
 * Keeps one Smack TCP connection to the host, port and domain read from AppConfig and drives it
 * for the app: login, offline-message pickup followed by the held-back presence, logout and
 * release. Every network step runs as a task on one background thread, so a logout queued after a
 * login runs after it and never overlaps it. Smack's connection events reach the
 * NotifyConnectionListener given to the constructor through a single listener.
 * handleOfflineMessage belongs after a successful login, because presence stays unsent until it
 * runs, and release is the last call.
 */
package com.qualaria.uban.xmpp;

import android.content.Context;
import android.util.Log;

import com.qualaria.uban.AppConfig;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.offline.OfflineMessageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理XMPP连接：连接、登录、离线消息、登出。
 * One connection object for the manager's lifetime, to host/port/service name of
 * AppConfig. Network work runs on one background thread, in call order; Smack's
 * ReconnectionManager reconnects (and logs in again) after a connection error.
 */
public class XmppConnectionManager {
	private static final String TAG = "XmppConnectionManager";

	/** Resource of the app's sessions. */
	private static final String RESOURCE = "uban";

	private final String mHost;
	private final int mPort;
	private final ConnectionConfiguration mConfig;
	private final UbanConnection mConnection;
	private final NotifyConnectionListener mNotifyListener;
	/**
	 * Tasks run one at a time in the order they are queued. The disconnect() inside login's catch
	 * therefore never runs alongside logout's.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/** Forwards Smack's connection events; the countdown's end of a reconnection counts as connecting. */
	private final ConnectionListener mConnectionListener = new AbstractConnectionListener() {

		@Override
		public void connected(XMPPConnection connection) {
			mNotifyListener.notifyConnected(connection);
		}

		@Override
		public void authenticated(XMPPConnection connection) {
			mNotifyListener.notifyAuthenticated(connection);
		}

		@Override
		public void connectionClosed() {
			mNotifyListener.notifyConnectionClosed();
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			mNotifyListener.notifyConnectionClosedOnError(e);
		}

		@Override
		public void reconnectingIn(int seconds) {
			// Smack counts down to each reconnection attempt. Only the last tick, 0, is passed on,
			// so listeners see one connecting state per attempt rather than one per tick.
			if (seconds == 0) {
				mNotifyListener.notifyConnecting();
			}
		}
	};

	public XmppConnectionManager(Context context, NotifyConnectionListener listener) {
		mNotifyListener = listener;
		AppConfig config = AppConfig.getConfig();
		mHost = config.XMPPHost;
		mPort = config.XMPP_PORT;
		mConfig = new ConnectionConfiguration(mHost, mPort, config.XMPPDomain);
		mConfig.setSecurityMode(SecurityMode.disabled);
		// Presence goes out in handleOfflineMessage, after the offline messages.
		mConfig.setSendPresence(false);
		// Lets Smack reconnect after connectionClosedOnError. release() turns this off again on
		// the same configuration object.
		mConfig.setReconnectionAllowed(true);
		mConnection = new UbanConnection(mConfig);
		mConnection.addConnectionListener(mConnectionListener);
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}

	public XMPPConnection getConnection() {
		return mConnection;
	}

	public boolean isAuthenticated() {
		return mConnection.isAuthenticated();
	}

	/**
	 * Connects if needed and logs in as userId (the XMPP user name is the app's userId). Already
	 * logged in as userId: nothing happens. Logged in as another account: that session ends
	 * first. A failure is reported as a closed connection.
	 */
	public void login(final String userId, final String password) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (mConnection.isAuthenticated()) {
						// parseName keeps only the user part of the full JID, so the check
						// compares bare user names. For the same account the whole queued call
						// does nothing.
						if (userId.equals(StringUtils.parseName(mConnection.getUser()))) {
							return;
						}
						// For another account, the old session is closed and its reader awaited
						// before the connect below reuses the connection.
						disconnect();
					}
					if (!mConnection.isConnected()) {
						// Cleared before connect() so that connect does not log the previous
						// account back in. The login below uses the given credentials.
						mConnection.forgetLogin();
						mNotifyListener.notifyConnecting();
						mConnection.connect();
					}
					mConnection.login(userId, password, RESOURCE);
				} catch (Exception e) {
					Log.e(TAG, "Xmpp登录失败", e);
					// If the connection is up but login failed, disconnect() lets Smack report
					// connectionClosed. If it never connected, the error is passed on directly, so
					// one closed state is reported either way.
					if (mConnection.isConnected()) {
						disconnect();
					} else {
						mNotifyListener.notifyConnectionClosedOnError(e);
					}
				}
			}
		});
	}

	/**
	 * After a login: fetches and deletes the offline messages where the server offers flexible
	 * retrieval (XEP-0013; the fetched messages reach the connection's message listeners, i.e.
	 * XChatManager), then sends the available presence, upon which the server delivers the
	 * messages it stored.
	 */
	public void handleOfflineMessage() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					OfflineMessageManager offlineManager = new OfflineMessageManager(mConnection);
					if (offlineManager.supportsFlexibleRetrieval()) {
						offlineManager.getMessages();
						offlineManager.deleteMessages();
					}
				} catch (Exception e) {
					Log.e(TAG, "离线消息获取失败", e);
				}
				// A separate try, so the available presence is still sent when fetching offline
				// messages fails.
				try {
					mConnection.sendPacket(new Presence(Presence.Type.available));
				} catch (NotConnectedException e) {
					Log.e(TAG, "发送上线状态失败", e);
				}
			}
		});
	}

	public void logout() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				disconnect();
			}
		});
	}

	/**
	 * Ends the connection without reporting it and stops reconnecting; the manager is not used
	 * afterwards.
	 */
	public void release() {
		mConnection.removeConnectionListener(mConnectionListener);
		// Applies to the shared configuration, so a connection error during the final logout
		// starts no reconnection.
		mConfig.setReconnectionAllowed(false);
		logout();
		// shutdown() still runs the logout queued just above; it only stops new tasks from being
		// accepted.
		mExecutor.shutdown();
	}

	private void disconnect() {
		try {
			mConnection.disconnect();
			// Runs on the executor thread, so the next queued connect starts only after the old
			// reader has ended or its wait has timed out.
			mConnection.awaitReaderEnd();
		} catch (NotConnectedException e) {
			Log.e(TAG, "Xmpp断开失败", e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag of the executor thread instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A connection that can forget its last login, so that the next connect() does not log the
	 * previous account in again by itself (login() logs in explicitly).
	 */
	private static class UbanConnection extends XMPPTCPConnection {

		UbanConnection(ConnectionConfiguration config) {
			super(config);
		}

		void forgetLogin() {
			wasAuthenticated = false;
		}

		/**
		 * Waits for the packet reader of the session that ended: Smack 4.0 reuses its fields for the
		 * next session, and a reader still running would take the next session's socket for its own
		 * and close it with an error.
		 */
		void awaitReaderEnd() throws InterruptedException {
			// Smack names each reader thread after its connection's counter. For connection 3 this
			// gives "Smack Packet Reader (3)".
			String name = "Smack Packet Reader (" + getConnectionCounter() + ")";
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// The current thread is skipped so that a call made from the reader itself does
				// not wait on itself for the whole timeout.
				if (name.equals(thread.getName()) && thread != Thread.currentThread()) {
					// Waits at most five seconds for each matching thread; a reader still alive
					// after that is left running.
					thread.join(5000);
				}
			}
		}
	}
}
