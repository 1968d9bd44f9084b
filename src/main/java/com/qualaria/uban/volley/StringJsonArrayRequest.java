/*
 * Parses the reply's data array into a list of mClazz and delivers the result to one listener,
 * which may get null when FormRequest could not parse the reply.
 */
package com.qualaria.uban.volley;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

import java.util.Map;

/**
 * A form POST whose reply data is a list of T.
 */
public class StringJsonArrayRequest<T> extends FormRequest<ArrayResult<T>> {

	public interface Listener<T> {
		void onResponse(ArrayResult<T> result);
	}

	private final Listener<T> mListener;
	private final Class<T> mClazz;

	public StringJsonArrayRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
			Class<T> clazz, Map<String, String> params) {
		super(url, errorListener, params);
		mListener = listener;
		mClazz = clazz;
	}

	@Override
	ArrayResult<T> parse(JSONObject json) {
		ArrayResult<T> result = new ArrayResult<T>();
		fillResult(result, json);
		// A missing or null data field leaves the list null, not empty.
		JSONArray data = json.getJSONArray("data");
		if (data != null) {
			// Each element becomes an instance of mClazz through fastjson.
			result.setData(data.toJavaList(mClazz));
		}
		return result;
	}

	@Override
	protected void deliverResponse(ArrayResult<T> response) {
		// With no listener set the result is dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
