/*
 * Shows the logged-in user's nickname, ID, avatar, balance and VIP status, all read from
 * MyApplication's login user. It also links to the profile, balance history, settings, about, help
 * and logout actions. showUserInfo refreshes the views on resume, right after the views are bound,
 * and whenever an UpdateUserInfoEvent arrives through EventBus. Logout only clears stored user
 * data and posts LogoutEvent; what happens next is up to that event's subscribers.
 */
package com.qualaria.uban.ui.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.event.LogoutEvent;
import com.qualaria.uban.event.UpdateUserInfoEvent;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.tool.SingleImagePreviewActivity;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.view.SimpleImageView;

import de.greenrobot.event.EventBus;

public class MeFragment extends EasyFragment implements View.OnClickListener {

	protected ProgressDialog mProgressDialog;
	private SimpleImageView mAvatarImg;
	private TextView mNickNameTv;
	private TextView mUserIdTv;
	private TextView mUb;
	private TextView mVip;
	private TextView mVipTime;

	@Override
	public void onResume() {
		super.onResume();
		showUserInfo();
	}

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_me;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean isOnCreateView) {
		// Views are bound and listeners attached only when the flag is true, while the dialog and
		// the EventBus registration happen on every call.
		if (isOnCreateView) {
			initView();
		}

		mProgressDialog = ProgressDialogUtil.init(getActivity(), null, getString(R.string.please_wait));

		// Each registration must be matched by the unregister in onDestroyView, or events keep
		// arriving after the view is gone.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		findViewById(R.id.text_my_data).setOnClickListener(this);
		findViewById(R.id.text_my_ub).setOnClickListener(this);
		findViewById(R.id.text_setting).setOnClickListener(this);
		findViewById(R.id.text_about).setOnClickListener(this);
		findViewById(R.id.text_logout).setOnClickListener(this);
		findViewById(R.id.text_help).setOnClickListener(this);
		
		mAvatarImg = (SimpleImageView) findViewById(R.id.avatar_img);
		mNickNameTv = (TextView) findViewById(R.id.nick_name_tv);
		mUserIdTv = (TextView) findViewById(R.id.phone_number_tv);
		mUb = (TextView) findViewById(R.id.level_tv);
		mVip = (TextView) findViewById(R.id.icon_vip);
		mVipTime = (TextView) findViewById(R.id.text_vip_time);
		showUserInfo();
		
		mAvatarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SingleImagePreviewActivity.class);
				// The avatar URL reaches the preview screen under the "image_uri" extra; passing
				// 0, 0 below turns off the transition animation.
				intent.putExtra("image_uri", MyApplication.getInstance().getLoginUser().getoUrl());
				startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
		});
	}
	
	private void showUserInfo() {
		// Each view is null-checked because onResume can call this before initView has bound
		// anything.
		if(mNickNameTv != null) {
			mNickNameTv.setText(MyApplication.getInstance().getLoginUser().getNickName());
		}
		// mVipTime is not checked on its own because initView binds it together with mVip. Any vip
		// value above 0 counts as VIP and shows the label followed by the stop time as returned.
		if(mVip != null) {
			if(MyApplication.getInstance().getLoginUser().getVip() > 0) {
				mVip.setVisibility(View.VISIBLE);
				mVipTime.setVisibility(View.VISIBLE);
				mVipTime.setText(getResources().getString(R.string.vip_valid_time) + MyApplication.getInstance().getLoginUser().getVipStopTime());
			} else {
				mVip.setVisibility(View.GONE);
				mVipTime.setVisibility(View.GONE);
			}
		}
		if(mUserIdTv != null) {
			// A user ID of 10023, for example, shows as "ID:10023".
			mUserIdTv.setText("ID:" + MyApplication.getInstance().getLoginUser().getUserId());
		}
		if(mAvatarImg != null) {
			mAvatarImg.setImageUrl(MyApplication.getInstance().getLoginUser().getoUrl());
		}

		if (mUb != null) {
			// The balance is cast to int before it is appended, so a fractional amount such as
			// 12.9 shows as 12.
			mUb.setText(getResources().getString(R.string.ub) + (int) MyApplication.getInstance().getLoginUser().getMoney());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_my_data:
			startActivity(new Intent(getActivity(), BasicInfoEditActivity.class));
			break;
		
		case R.id.text_my_ub:
			startActivity(new Intent(getActivity(), UbHistoryActivity.class));
			break;
			
		case R.id.text_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
			
		case R.id.text_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
			
		case R.id.text_help:
			// Help opens only when this fragment is hosted by MainActivity; anywhere else the tap
			// does nothing.
			if(getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).showHelpDialog();
			}
			break;
			
		case R.id.text_logout:
			showExitDialog();
			break;
		}
	}
	
	private void showExitDialog() {
		new AlertDialog.Builder(getActivity())
					.setTitle(R.string.app_name)
					.setMessage(R.string.exit_tips)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming clears the stored user info before announcing the logout;
							// Cancel just closes the dialog.
							UserSp.getInstance(MyApplication.getInstance()).clearUserInfo();

							EventBus.getDefault().post(new LogoutEvent());
						}
					})
					.create().show();
	}

	/**
	 * EventBus delivers this on the main thread, so the views can be updated directly.
	 */
	public void onEventMainThread(UpdateUserInfoEvent event) {
		showUserInfo();
	}
}
