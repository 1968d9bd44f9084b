/*
 * Hosts one FriendsCircleFragment in the window's content area, with a back arrow from
 * ActionBackActivity and the friends-circle title. Using replace() on android.R.id.content means
 * each onCreate, including after recreation, leaves exactly one fragment there.
 */
package com.qualaria.uban.ui.circle;

import android.os.Bundle;

import com.qualaria.uban.AppConstant;
import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.ActionBackActivity;

/**
 * 吐槽圈：以类型0（朋友圈）显示FriendsCircleFragment
 */
public class FriendsCircleActivity extends ActionBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.friends_circle);
		// A null user id makes the fragment use the logged-in user
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, FriendsCircleFragment.getInstance(AppConstant.CIRCLE_TYPE_FRIENDS, null)).commitAllowingStateLoss();
	}
}
