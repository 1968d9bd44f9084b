/*
 * Owns one Volley queue built on the application context, so the queue does not keep an Activity
 * alive. Each request gets the caller's tag, and cancelAll with that tag drops every request still
 * queued under it.
 */
package com.qualaria.uban.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's request queue: requests are tagged so their owner can cancel them.
 */
public class FastVolley {
	private final RequestQueue mQueue;

	public FastVolley(Context context) {
		mQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public void addDefaultRequest(Object tag, Request<?> request) {
		request.setTag(tag);
		mQueue.add(request);
	}

	public void cancelAll(Object tag) {
		mQueue.cancelAll(tag);
	}
}
