package com.qualaria.uban;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaria.uban.bean.ConfigBean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.fail;

/**
 * What the tests share: the API server stand-in on a free port, the app pointed at it through the
 * app_config settings (as the start does), and waiting for replies while the main looper runs.
 */
public final class TestEnv {
	private static ApiServer sServer;

	private TestEnv() {
	}

	/** Starts the API server stand-in once and points the app's settings at it. */
	public static ApiServer pointAppAtServer() throws Exception {
		if (sServer == null) {
			sServer = ApiServer.start(0);
		}
		String url = "http://127.0.0.1:" + sServer.getPort() + "/";
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
				.putString("apiUrl", url).putString("uploadUrl", url).putString("downloadAvatarUrl", url)
				.putString("XMPPDomain", "localhost").commit();
		AppConfig.setConfig(AppConfig.initConfig(app, new ConfigBean()));
		return sServer;
	}

	/** Runs the main looper until the condition holds (replies come from Volley's threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** The texts of a screen's visible views, in layout order, as a person reads them. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				sb.append('[').append(text).append("] ");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
