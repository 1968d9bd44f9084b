/*
 * Turns on the action bar's home-as-up arrow when an action bar exists, and treats a tap on it
 * (android.R.id.home) as finish(). The screen therefore closes instead of navigating to a declared
 * parent; other menu items go to the superclass.
 */
package com.qualaria.uban.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

/**
 * A screen whose action bar shows a back arrow that closes it.
 */
public class ActionBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
