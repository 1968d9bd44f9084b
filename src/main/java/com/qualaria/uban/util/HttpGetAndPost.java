/*
 * Sends a form POST over HttpURLConnection on the caller's thread and returns the reply as text.
 * Every failure becomes an empty string, so a failed request looks the same as an empty reply.
 */
package com.qualaria.uban.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 直接的HTTP请求（在后台线程调用）
 */
public class HttpGetAndPost {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * POSTs access_token and status to the Weibo update URL.
	 *
	 * @return the reply body (also on an HTTP error status), or "" when the request fails
	 */
	public static String shareWeibo(String url, String status, String accessToken) {
		HttpURLConnection conn = null;
		try {
			// Both values are URL-encoded as UTF-8 to match the charset in the header below; a
			// null token or status throws inside URLEncoder, and the method then returns "".
			String body = "access_token=" + URLEncoder.encode(accessToken, "UTF-8")
					+ "&status=" + URLEncoder.encode(status, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for a status of 400 or above, so the error stream is read
			// instead, and it may be null.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			return in == null ? "" : readAll(in);
		} catch (IOException e) {
			return "";
		} catch (RuntimeException e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads to the end and decodes the bytes as UTF-8, closing the stream even when a read fails.
	 */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
