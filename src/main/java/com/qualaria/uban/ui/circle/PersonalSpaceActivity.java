/*
 * Shows one user's personal space by hosting FriendsCircleFragment in personal mode for the user
 * id passed in the intent, with the personal-space title.
 */
package com.qualaria.uban.ui.circle;

import android.os.Bundle;

import com.qualaria.uban.AppConstant;
import com.qualaria.uban.R;
import com.qualaria.uban.ui.base.BaseActivity;

public class PersonalSpaceActivity extends BaseActivity {
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra(AppConstant.CIRCLE_KEY_USER_ID);
        getSupportActionBar().setTitle(R.string.personal_space);
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // and the fragment simply may not be restored in that case.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, FriendsCircleFragment.getInstance(AppConstant.CIRCLE_TYPE_PERSONAL, userId)).commitAllowingStateLoss();
    }
}
