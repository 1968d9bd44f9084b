/*
 * Starts a local XMPP server for the tests and wraps the steps around it. start writes a fresh
 * configuration, launches the server process and blocks until its client port answers. The other
 * helpers then use that same port: startCoreService feeds the app's recorded service start into a
 * CoreService so the app logs in, client opens a second user's connection, and chat builds a
 * message that connection can send to the app. start must run before client, because nothing else
 * launches the server.
 */
package com.qualaria.uban.xmpp;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.util.Md5Util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The XMPP server of the tests: Debian's prosody on 127.0.0.1:5222 (domain "localhost"), started once
 * a JVM with a configuration and data under target/prosody, stopped at the JVM's exit.
 */
public final class Prosody {
	/**
	 * The process this JVM launched. It stays null when a server was already listening, so that
	 * server is neither restarted nor destroyed at exit.
	 */
	private static Process sProcess;

	private Prosody() {
	}

	public static synchronized void start() throws Exception {
		// Any answer on port 5222 counts as started, whoever owns the port. Because the method is
		// synchronized, two callers cannot both launch a process.
		if (sProcess != null || listening()) {
			return;
		}
		File dir = new File("target/prosody").getAbsoluteFile();
		// Removes the previous run's configuration, data and logs; waitFor makes the delete finish
		// before the new files are written.
		Process rm = new ProcessBuilder("rm", "-rf", dir.getPath()).start();
		rm.waitFor();
		new File(dir, "data").mkdirs();
		String d = dir.getPath();
		// Plain-text logins on an unencrypted port, with in-band registration, on the single
		// virtual host "localhost" that client connects to.
		String cfg = "daemonize = false\npidfile = \"" + d + "/prosody.pid\"\ndata_path = \"" + d + "/data\"\n"
				+ "certificates = \"" + d + "\"\ninterfaces = { \"127.0.0.1\" }\nc2s_ports = { 5222 }\n"
				+ "s2s_ports = { }\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"register\"; \"offline\"; \"ping\" }\n"
				+ "modules_disabled = { \"s2s\"; \"posix\" }\nallow_registration = true\n"
				+ "c2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
				+ "authentication = \"internal_plain\"\nlog = { info = \"" + d + "/prosody.log\" }\n"
				+ "VirtualHost \"localhost\"\n";
		File file = new File(dir, "prosody.cfg.lua");
		Files.write(file.toPath(), cfg.getBytes("UTF-8"));
		sProcess = new ProcessBuilder("/usr/bin/prosody", "--config", file.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
		// Polls the port every 100 ms for up to 20 s, and fails at once if the process has already
		// exited.
		long end = System.currentTimeMillis() + 20000;
		while (!listening()) {
			if (!sProcess.isAlive() || System.currentTimeMillis() > end) {
				throw new IOException("prosody did not start, see " + dir + "/prosody.out");
			}
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		// A successful connect is the proof that the port is open; try-with-resources closes the
		// socket right away.
		try (Socket s = new Socket("127.0.0.1", 5222)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Hands the app's start of CoreService with credentials (Robolectric only records it) to the service. */
	public static void startCoreService(CoreService service) {
		Intent intent;
		// Skips recorded starts that lack login_user_id. If the queue runs empty first,
		// getNextStartedService gives null and hasExtra throws a NullPointerException.
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!intent.hasExtra("login_user_id"));
		service.onStartCommand(intent, 0, 1);
	}

	/** The other user: a plain XMPP client with the md5 password, as the app logs in; it sends receipts. */
	public static XMPPTCPConnection client(String userId, String password, String resource) throws Exception {
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection c = new XMPPTCPConnection(cfg);
		c.connect();
		c.login(userId, Md5Util.toMD5(password), resource);
		// With auto receipts on, this connection answers every receipt request it receives, such
		// as the one chat adds to its messages.
		DeliveryReceiptManager.getInstanceFor(c).setAutoReceiptsEnabled(true);
		return c;
	}

	/** A text chat message as the app sends it (ChatMessage's JSON body), asking for a receipt. */
	public static Message chat(String from, String to, String text) {
		JSONObject o = new JSONObject();
		// System.nanoTime keeps the packet ids of messages built in one run apart; the same id is
		// also set as the stanza's packet id.
		o.put("packetId", "p" + System.nanoTime());
		o.put("type", 1);
		o.put("content", text);
		o.put("fromUserId", from);
		// Uses the characters from index 6 on, so from needs at least 6 characters; "13953000001"
		// gives "小00001".
		o.put("fromUserName", "小" + from.substring(6));
		o.put("toUserId", to);
		// The time is sent in seconds, not milliseconds.
		o.put("timeSend", System.currentTimeMillis() / 1000);
		Message m = new Message(to + "@localhost", Message.Type.chat);
		m.setPacketID(o.getString("packetId"));
		m.setBody(o.toJSONString());
		DeliveryReceiptManager.addDeliveryReceiptRequest(m);
		return m;
	}
}
