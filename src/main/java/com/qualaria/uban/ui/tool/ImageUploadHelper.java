/*
 * Builds image uploads in two steps. readImage loads the picked image through the content resolver
 * into a byte array, and multipartBody wraps that array and any plain form fields in a
 * multipart/form-data body. The body and CONTENT_TYPE share BOUNDARY, so the request must send
 * CONTENT_TYPE as its Content-Type header for the server to split the parts. The whole image is
 * held in memory as a single array.
 */
package com.qualaria.uban.ui.tool;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 图片上传（头像、吐槽圈图片）：读取选中的图片，组成multipart/form-data请求体（参数为表单字段，图片为"file"）
 */
public class ImageUploadHelper {
	private static final String BOUNDARY = "----UbanUploadBoundary";
	public static final String CONTENT_TYPE = "multipart/form-data; boundary=" + BOUNDARY;

	/**
	 * 读出uri指向的图片，失败为null
	 */
	public static byte[] readImage(Context context, Uri uri) {
		InputStream in = null;
		// Only IOException is caught, and a null stream is handled the same way, so every read
		// failure ends as a null result; the finally block still closes a stream that was opened.
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1, so an image of any length ends up whole
			// in out.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static byte[] multipartBody(Map<String, String> params, byte[] image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each map entry becomes one form-field part; an empty map gives a body with only
				// the file part.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// The file part always uses the field name file, the filename image.jpg and the type
			// image/jpeg, whatever the bytes really are.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.jpg\""
					+ "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(image);
			// The boundary followed by two dashes marks the end of the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return out.toByteArray();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
