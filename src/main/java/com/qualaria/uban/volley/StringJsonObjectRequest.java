/*
 * Parses the reply's data field into one mClazz object and delivers the result to one listener; as
 * with the array form, the listener may get null for a reply that could not be parsed.
 */
package com.qualaria.uban.volley;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

import java.util.Map;

/**
 * A form POST whose reply data is one object of class T (Void: no data read).
 */
public class StringJsonObjectRequest<T> extends FormRequest<ObjectResult<T>> {

	public interface Listener<T> {
		void onResponse(ObjectResult<T> result);
	}

	private final Listener<T> mListener;
	private final Class<T> mClazz;

	public StringJsonObjectRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
			Class<T> clazz, Map<String, String> params) {
		super(url, errorListener, params);
		mListener = listener;
		mClazz = clazz;
	}

	@Override
	ObjectResult<T> parse(JSONObject json) {
		ObjectResult<T> result = new ObjectResult<T>();
		fillResult(result, json);
		// A null or Void class skips the data, and so does a missing or null data field, leaving
		// getData null.
		if (mClazz != null && mClazz != Void.class && json.get("data") != null) {
			result.setData(json.getObject("data", mClazz));
		}
		return result;
	}

	@Override
	protected void deliverResponse(ObjectResult<T> response) {
		// The response itself may be null here.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
