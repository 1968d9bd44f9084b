/*
 * Base of the app's form POSTs. The constructor copies the params and fixes caching and retries,
 * and Volley sends getParams as the form body. parseNetworkResponse turns the reply into R through
 * the subclass's parse, which calls fillResult for the common fields. Parsing never reports a
 * Volley error: any failure is delivered as a null result, so every listener must accept null.
 */
package com.qualaria.uban.volley;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST of the params as a form whose reply {resultCode, resultMsg, data} is parsed with fastjson
 * into R. A reply that cannot be parsed is delivered as null.
 */
abstract class FormRequest<R extends Result> extends Request<R> {
	/**
	 * One attempt may take up to 10 seconds.
	 */
	private static final int TIMEOUT_MS = 10000;

	private final Map<String, String> mParams;

	FormRequest(String url, Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		// Its own copy, so changes to the caller's map after construction do not reach the
		// request.
		mParams = new HashMap<String, String>();
		if (params != null) {
			// A null value cannot be form-encoded, so it is left out
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					mParams.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// POSTs to one URL differ only by their params: never answer from the cache, never resend
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<R> parseNetworkResponse(NetworkResponse response) {
		R result;
		try {
			// The charset comes from the Content-Type header, and is UTF-8 when the header names
			// none.
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			JSONObject json = JSON.parseObject(body);
			// A body that parses to no object also gives a null result.
			result = json == null ? null : parse(json);
		} catch (UnsupportedEncodingException e) {
			result = null;
		} catch (RuntimeException e) {
			// Bad JSON or an error inside a subclass's parse ends here as a null result rather
			// than as an error response.
			result = null;
		}
		// No cache entry, since caching is off.
		return Response.success(result, null);
	}

	/** Builds the result from the reply object; runs on a network thread. */
	abstract R parse(JSONObject json);

	void fillResult(Result result, JSONObject json) {
		// getIntValue gives 0 for a missing code, which is never CODE_SUCCESS, so such a reply
		// counts as failed.
		result.setResultCode(json.getIntValue("resultCode"));
		result.setResultMsg(json.getString("resultMsg"));
	}
}
