/*
 * Loads a cached JSON array from the file data/<userId>_<key> under the app directory and hands it
 * over through the same listener type used for network array requests. readArrayData calls the
 * listener exactly once, on the calling thread. It passes null when the file is missing, cannot be
 * read or cannot be parsed.
 */
package com.qualaria.uban.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.volley.ArrayResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonArrayRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Lists cached in files under the app directory, one file per user and key, as a JSON array.
 */
public class FileDataHelper {

	/**
	 * Reads the cached list of userId and key and hands it to the listener as a successful
	 * ArrayResult, or null when there is no readable cache.
	 */
	public static <T> void readArrayData(Context context, String userId, String key,
			StringJsonArrayRequest.Listener<T> listener, Class<T> clazz) {
		ArrayResult<T> result = null;
		// For userId 42 and key friends this resolves to data/42_friends inside mAppDir.
		File file = new File(MyApplication.getInstance().mAppDir, "data" + File.separator + userId + "_" + key);
		if (file.isFile()) {
			try {
				List<T> data = JSON.parseArray(readText(file), clazz);
				result = new ArrayResult<T>();
				result.setResultCode(Result.CODE_SUCCESS);
				result.setData(data);
			} catch (IOException e) {
				result = null;
			} catch (RuntimeException e) {
				result = null;
			}
		}
		listener.onResponse(result);
	}

	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length, and the loop reads until it is full or the
			// stream ends; only the bytes actually read are decoded.
			byte[] buf = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
				off += n;
			}
			return new String(buf, 0, off, "UTF-8");
		} finally {
			in.close();
		}
	}
}
