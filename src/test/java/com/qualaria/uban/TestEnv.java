/*
 * Helpers the Robolectric tests share. pointAppAtServer starts the local ApiServer once and writes
 * its address into the app_config preferences the app reads at startup, and bindCoreService makes
 * binding to CoreService return the real service. post, createUser and loginAs talk to the server
 * over HTTP the way the app does. Replies arrive on other threads while the test holds the main
 * looper, so waitUntil and idle pump that looper by hand. pointAppAtServer must run first, since
 * the other calls use the server it stores.
 */
package com.qualaria.uban;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.qualaria.uban.bean.ConfigBean;
import com.qualaria.uban.bean.LoginRegisterResult;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.xmpp.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import server.ApiServer;

import static org.junit.Assert.fail;

/**
 * What the tests share: the API server stand-in on a free port, the app pointed at it through the
 * app_config settings (as the start does), and waiting for replies while the main looper runs.
 */
public final class TestEnv {
	/**
	 * Started on first use and never stopped; every later test in the same JVM reuses it.
	 */
	private static ApiServer sServer;

	private TestEnv() {
	}

	/**
	 * Starts the API server stand-in once and points the app's settings at it. The event bus and the
	 * settings singleton are static: screens and settings left from earlier tests are dropped.
	 */
	public static ApiServer pointAppAtServer() throws Exception {
		// The field names must match the private static fields of EventBus and UbanSp.
		// getDeclaredField throws NoSuchFieldException otherwise.
		for (Field f : new Field[] {EventBus.class.getDeclaredField("defaultInstance"),
				UbanSp.class.getDeclaredField("instance")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
		if (sServer == null) {
			// Port 0 lets the system choose a free port; getPort() reads the one chosen.
			sServer = ApiServer.start(0);
		}
		String url = "http://127.0.0.1:" + sServer.getPort() + "/";
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are in place when initConfig reads them on
		// the next line.
		app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
				.putString("apiUrl", url).putString("uploadUrl", url).putString("downloadAvatarUrl", url)
				.putString("XMPPDomain", "localhost").commit();
		AppConfig.setConfig(AppConfig.initConfig(app, new ConfigBean()));
		UbanSp.getInstance(app).hasIn();// past the first start's guide (MainActivityTest shows it)
		return sServer;
	}

	/** Binding CoreService hands over the real service's binder (Robolectric binds none by itself). */
	public static CoreService bindCoreService() {
		CoreService service = Robolectric.setupService(CoreService.class);
		Intent intent = CoreService.getIntent();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.onBind(intent));
		return service;
	}

	/** A form POST to the server stand-in, as the app sends them; the reply's JSON. */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// keyValues alternates key and value, and only values are URL-encoded: ("a","1","b","x y")
		// gives a=1&b=x+y. An odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + sServer.getPort() + "/" + path)
				.openConnection();
		// With output enabled, HttpURLConnection sends a POST carrying the body written below.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token. An empty body throws NoSuchElementException.
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JSON.parseObject(sc.next());
		}
	}

	/** Registers an account on the server (auth code, step 1, password); returns its user id. */
	public static String createUser(String phone, String password) throws Exception {
		post("basic/randcode/getVerifiCodeReg", "telephone", phone);
		// lastAuthCode reads back the code the server issued for this phone on the request above.
		JSONObject step1 = post("user/register1", "telephone", phone, "verifiCode", sServer.lastAuthCode(phone));
		JSONObject data = step1.getJSONObject("data");
		post("user/register2", "access_token", data.getString("access_token"), "userId", data.getString("userId"),
				"telephone", phone, "password", Md5Util.toMD5(password), "registerType", "1");
		return data.getString("userId");
	}

	/** Logs the app in as that account, the way the login screen keeps a login reply. */
	public static void loginAs(String phone, String password) throws Exception {
		// The MD5 is both sent and handed to setLoginUser, as the login screen keeps it.
		String md5 = Md5Util.toMD5(password);
		ObjectResult<LoginRegisterResult> result = JSON.parseObject(
				post("user/login", "telephone", phone, "password", md5).toJSONString(),
				new TypeReference<ObjectResult<LoginRegisterResult>>() {
				});
		// false means the app would not keep this reply; the test then fails with the server's
		// message.
		if (!LoginHelper.setLoginUser(RuntimeEnvironment.getApplication(), phone, md5, result)) {
			fail("login refused: " + result.getResultMsg());
		}
	}

	/** Runs the main looper until the condition holds (replies come from Volley's threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The time limit covers the whole wait. A condition that already holds returns after a
		// single idle().
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			idle();
			// The short sleep gives Volley's threads time to post their replies before the next
			// idle().
			Thread.sleep(20);
		}
		// One more idle() runs whatever was posted together with the reply that made the condition
		// true.
		idle();
	}

	/** Runs what is queued on the main looper (dialog clicks, posted work). */
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** The latest toast's text (the app's toasts are a custom view, a plain one has none), or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Custom toast views carry their text in R.id.text_content. A toast without a view falls
		// back to the text Robolectric recorded.
		return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) t.getView().findViewById(R.id.text_content)).getText().toString();
	}

	/** The texts of a screen's visible views, in layout order, as a person reads them. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		// An invisible or gone view and everything beneath it are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field shows its hint, so hints count as text: an empty field with hint
			// "Phone" adds "[Phone] ".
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
