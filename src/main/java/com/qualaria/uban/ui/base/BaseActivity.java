/*
 * Routes every request through the application's shared FastVolley, keyed by this activity. On
 * destroy it cancels all requests added for this activity before the superclass runs, so no
 * response arrives for a destroyed screen.
 */
package com.qualaria.uban.ui.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.qualaria.uban.MyApplication;

/**
 * Base of the app's screens: requests added here belong to the activity and are cancelled when it
 * is destroyed.
 */
public class BaseActivity extends AppCompatActivity {
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Here `this` is the activity itself, which subclasses can use inside anonymous listeners
	 * where `this` would mean the listener.
	 */
	protected Context mContext = this;

	public void addDefaultRequest(Request<?> request) {
		MyApplication.getInstance().getFastVolley().addDefaultRequest(this, request);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().getFastVolley().cancelAll(this);
		super.onDestroy();
	}
}
