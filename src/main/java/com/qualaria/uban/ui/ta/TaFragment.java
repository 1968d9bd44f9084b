/*
 * Renders the logged-in user's mate ("Ta") state and lets the user change it. showView reads the
 * user's level and mate status. It swaps the partner avatar and status icon, and shows the tab
 * pager while searching or the partner summary row once a partner is found. loadData queries
 * FriendDao on a background thread and posts the newest partner message back through mHandler to
 * fill that row. A broadcast receiver, EventBus events and onResume re-run these steps. The status
 * icon opens a confirmation dialog whose confirm button sends changeStatus. Receiver and EventBus
 * registration happen in onCreateView and are undone in onDestroyView, so the two must stay
 * paired.
 */
package com.qualaria.uban.ui.ta;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.AppConstant;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.db.dao.TaNoticeDao;
import com.qualaria.uban.event.JumpToFriendEvent;
import com.qualaria.uban.event.TaNoticeRefreshEvent;
import com.qualaria.uban.event.UpdateTaInfoEvent;
import com.qualaria.uban.event.UpdateUserInfoEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.helper.TaHelper;
import com.qualaria.uban.interfaces.PagerSlideEventInterface;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.ui.message.ChatActivity;
import com.qualaria.uban.ui.ta.adapter.AdvertBean;
import com.qualaria.uban.ui.ta.adapter.TaFragmentAdapter;
import com.qualaria.uban.util.ComUtil;
import com.qualaria.uban.util.HtmlUtils;
import com.qualaria.uban.util.PreferenceUtils;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.TimeUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.view.PagerSlidingTabStrip;
import com.qualaria.uban.view.SimpleImageView;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class TaFragment extends EasyFragment implements View.OnClickListener{

private static final String TAG = TaFragment.class.getName();
	/**
	 * Preference key for the guide dialog. It is read with a default of true, so a user counts as
	 * new until showGuideDialog stores false.
	 */
	final String TA_FIRST_IN = "ta_first_in";
	
	private SimpleImageView mAvatarMe;
	private ImageView mAvatarTa;
	private TextView mNameMe;
	private TextView mNameTa;
	private TaFragmentAdapter mAdapter;
	ViewPager mViewPager;
	private PagerSlidingTabStrip tabStrip;
	private ImageView mStatus;
	private RelativeLayout mLayoutTa;
	private SimpleImageView mLayoutTaAvatar;
	private TextView mLayoutTaNum;
	private TextView mLayoutTaName;
	private TextView mLayoutTaTime;
	private TextView mLayoutTaContent;
	private SimpleImageView mAdImage;
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the fragment.
	 * loadData relies on it to move query results off its worker thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Reloads the partner row only while the fragment is resumed. A broadcast that arrives while
	 * paused is not lost, because onResume calls loadData anyway.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.qualaria.uban.action.msg_ui_update")) {
				if(isResumed()){
					loadData();
				}
			}
		}
	};

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_ta;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would
		// never be invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
		showView();
	}
	
	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView) {
		// When createView is false the existing views are kept and their fields stay bound, so
		// initView runs only for a new view. showView still runs so a status change made meanwhile
		// is reflected.
		if (createView) {
			initView();
		}
		showView();
		
		// Registered for each created view and released in onDestroyView. Moving either side
		// without the other would leave a stale or duplicate registration.
		EventBus.getDefault().register(this);
		getActivity().registerReceiver(mUpdateReceiver, new IntentFilter("com.qualaria.uban.action.msg_ui_update"));
		
		getAdvert();

		// The guide appears only for mate-level users whose flag is still at its default of true.
		// After showGuideDialog stores false, this check fails on later views.
		if(PreferenceUtils.getBoolean(getActivity(), TA_FIRST_IN, true) && 
				MyApplication.getInstance().getLoginUser().getLevel() == AppConstant.USER_LEVEL_MATE){
			showGuideDialog();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(mUpdateReceiver);
	}

	private void initView() {
		mAvatarMe = (SimpleImageView) findViewById(R.id.avatar_me);
		mAvatarTa = (ImageView) findViewById(R.id.avatar_ta);
		mNameMe = (TextView) findViewById(R.id.txt_name_me);
		mNameTa = (TextView) findViewById(R.id.txt_name_ta);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mStatus = (ImageView) findViewById(R.id.img_status);
		mAdImage = (SimpleImageView) findViewById(R.id.ad_bottom);
		mLayoutTa = (RelativeLayout) findViewById(R.id.low_ta);
		mLayoutTaAvatar = (SimpleImageView) findViewById(R.id.avatar_img);
		mLayoutTaNum = (TextView) findViewById(R.id.num_tv);
		mLayoutTaName = (TextView) findViewById(R.id.nick_name_tv);
		mLayoutTaTime = (TextView) findViewById(R.id.time_tv);
		mLayoutTaContent = (TextView) findViewById(R.id.content_tv);
		
		// Hidden until getAdvert's response supplies a non-empty image path.
		mAdImage.setVisibility(View.GONE);
		mAvatarMe.setImageUrl(MyApplication.getInstance().getLoginUser().getoUrl());
		mNameMe.setText(MyApplication.getInstance().getLoginUser().getNickName());
		
		mAvatarMe.setOnClickListener(this);
		mAvatarTa.setOnClickListener(this);
		mLayoutTa.setOnClickListener(this);
		mStatus.setOnClickListener(this);
	}
	
	/**
	 * Does nothing for USER_LEVEL_NORMAL users. For any other level the mate status picks the
	 * views. Example: FINDING shows the search avatar and "looking" icon, clears the partner name,
	 * shows pager and tabs, and hides the summary row. An unknown status skips the image switch
	 * but still hides the pager, tabs and row.
	 */
	public void showView(){
		User user = MyApplication.getInstance().getLoginUser();
		if (user.getLevel() != AppConstant.USER_LEVEL_NORMAL ) {
			
			switch (user.getMateStatus()) {
			case AppConstant.MATE_STATUS_CLOSE:
				mAvatarTa.setImageResource(R.drawable.avatar_normal);
				mStatus.setImageResource(R.drawable.ic_status_closed);
				mNameTa.setText("");
				break;
			case AppConstant.MATE_STATUS_FINDING:
				mAvatarTa.setImageResource(R.drawable.ic_love_find);
				mStatus.setImageResource(R.drawable.ic_status_looking);
				mNameTa.setText("");
				break;
			case AppConstant.MATE_STATUS_FOUND:
				// Sex 0 selects the girl avatar and any other value selects the boy avatar.
				mAvatarTa.setImageResource(TaHelper.getTa().getSex() == 0 ? 
						R.drawable.ic_avatar_girl : R.drawable.ic_avatar_boy);
				mNameTa.setText(TaHelper.getTa().getNickName());
				mStatus.setImageResource(R.drawable.ic_status_loving);
				break;
			default:
				break;
			}
			
			if(user.getMateStatus() == AppConstant.MATE_STATUS_FINDING){
				//绑定adapter
				if (mAdapter != null) {
					if(mViewPager.getAdapter() == null){
						mViewPager.setAdapter(mAdapter);
					}
				} else {
					mAdapter = new TaFragmentAdapter(getChildFragmentManager());
					mViewPager.setAdapter(mAdapter);
					tabStrip.setViewPager(mViewPager, 2,
							new PagerSlideEventInterface() {
								
								@Override
								public void viewPagerPageSelected(int position) {
									
								}
							});
					mViewPager.setCurrentItem(TaFragmentAdapter.TAB_SEARCH);
				}
				mViewPager.setVisibility(View.VISIBLE);
				tabStrip.setVisibility(View.VISIBLE);
			} else {
				mViewPager.setVisibility(View.GONE);
				tabStrip.setVisibility(View.GONE);
			}
			
			// Only the visibility is toggled here. The row's contents come from showTaLayout via
			// loadData.
			if(user.getMateStatus() == AppConstant.MATE_STATUS_FOUND){
				mLayoutTa.setVisibility(View.VISIBLE);
			} else {
				mLayoutTa.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The avatar comes from TaHelper's partner sex, not from the friend record. Name, time and
	 * text come from the friend's latest-message data.
	 */
	private void showTaLayout(Friend friend){
		mLayoutTaAvatar.setImageResource(TaHelper.getTa().getSex() == 0 ? 
				R.drawable.ic_avatar_girl : R.drawable.ic_avatar_boy);
		mLayoutTaName.setText(friend.getNickName());
		
		// The badge is capped at three characters. An unread count of 98 shows "98", 99 or more
		// shows "99+", and zero or below hides the badge.
		if(friend.getUnReadNum() > 0){
			String num;
			if(friend.getUnReadNum() >= 99){
				num = "99+";
			}else{
				num = friend.getUnReadNum() + "";
			}
			mLayoutTaNum.setText(num);
			mLayoutTaNum.setVisibility(View.VISIBLE);
		}else{
			mLayoutTaNum.setVisibility(View.GONE);
		}
		mLayoutTaTime.setText(TimeUtils.getFriendlyTimeDesc(getActivity(),
				friend.getTimeSend()));

		CharSequence content;
		// Type 1 content has special characters replaced and "\n" widened to "\r\n" before
		// HtmlUtils turns it into a span string. Other types are shown as raw text.
		if (friend.getType() == 1) {
			String str = StringUtils.replaceSpecialChar(friend.getContent())
					.replaceAll("\n", "\r\n");
			content = HtmlUtils.transform200SpanString(str, true);
		} else {
			content = friend.getContent();
		}
		mLayoutTaContent.setText(content);
	}
	
	private void showGuideDialog(){
		// The flag is cleared before the dialog appears, so dismissing it by an outside touch
		// still stops it from showing automatically again. The help menu item can still open it.
		PreferenceUtils.putBoolean(getActivity(), TA_FIRST_IN, false);
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_mate_read);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.avatar_me:
		case R.id.low_ta:
			if(MyApplication.getInstance().getLoginUser().getMateStatus() == AppConstant.MATE_STATUS_FOUND){
				doChat();
			}
			break;
		case R.id.avatar_ta:
			if(MyApplication.getInstance().getLoginUser().getMateStatus() == AppConstant.MATE_STATUS_FOUND){
				Intent intent = new Intent(getActivity(), BasicInfoActivity.class);
				intent.putExtra("userId", TaHelper.getTa().getUserId());
				intent.putExtra(BasicInfoActivity.KEY_TYPE, BasicInfoActivity.TYPE_TA);
				getActivity().startActivity(intent);
			}else if(MyApplication.getInstance().getLoginUser().getMateStatus() == AppConstant.MATE_STATUS_FINDING){
				if (friendCheck()) {
					Intent intent = new Intent(getActivity(), TaSearchActivity.class);
					getActivity().startActivity(intent);
				}else{
					showFriendsNumDialog();
				}
			}
			break;
		case R.id.img_status:
			showStatusDialog();
			break;
		}
	}
	
	/**
	 * Confirming dismisses the dialog and posts JumpToFriendEvent so a subscriber elsewhere can
	 * switch to the friends view.
	 */
	private void showFriendsNumDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.IMTheme_DialogStyle);
		dialog.setContentView(R.layout.dialog_info_not_complete);

		TextView msg = (TextView) dialog.findViewById(R.id.message);
		msg.setText(R.string.friend_num_not_enough_alert);

		Button sure = (Button) dialog.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				EventBus.getDefault().post(new JumpToFriendEvent());
			}
		});
		dialog.show();
	}

	/**
	 * A null list is treated like too few friends. Example: 4 valid friends returns false, 5
	 * returns true.
	 */
	private boolean friendCheck() {
		List<Friend> validFriends = FriendDao.getInstance().getValidFriends(
				MyApplication.getInstance().getLoginUser().getUserId());
		if (validFriends != null && validFriends.size() >= 5) { // 好友数量>=5
			return true;
		}

		return false;
	}
	
	/**
	 * Looks up the stored friend record for the user's mate id. If no record exists, a
	 * data-exception toast replaces the chat screen.
	 */
	private void doChat() {
		Friend friend = FriendDao.getInstance().getFriend(
				MyApplication.getInstance().getLoginUser().getUserId(),
				MyApplication.getInstance().getLoginUser().getMateUserId());
		if(friend == null){
			ToastUtil.showMsg(getActivity(), R.string.ta_data_exception);
		}else{
			Intent it = new Intent(getActivity(), ChatActivity.class);
			it.putExtra("friend", friend);
			startActivity(it);
		}
	}
	
	/**
	 * The message depends on status: open alert when closed, close alert while searching, and a
	 * separation alert naming the partner when found. Any other status returns before the dialog
	 * is shown.
	 */
	private void showStatusDialog(){
		final Dialog dialog = new Dialog(getActivity(), R.style.IMTheme_DialogStyle);
		dialog.setContentView(R.layout.dialog_ta_status);
		
		TextView msg = (TextView) dialog.findViewById(R.id.message);
		Button sure = (Button) dialog.findViewById(R.id.sure);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		
		String msgStr;
		User user = MyApplication.getInstance().getLoginUser();
		switch(user.getMateStatus()){
		case AppConstant.MATE_STATUS_CLOSE:
			msgStr = getString(R.string.ta_open_alert);
			break;
		case AppConstant.MATE_STATUS_FINDING:
			msgStr = getString(R.string.ta_close_alert);
			break;
		case AppConstant.MATE_STATUS_FOUND:
			msgStr = getString(R.string.ta_remove_alert, TaHelper.getTa().getNickName());
			break;
		default: return;
		}
		msg.setText(msgStr);
		
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				changeStatus();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * A found partner sends a separation request. Any other status toggles greeting: closed sends
	 * greetStatus "1" and every other non-found status sends "0". On a parsed success the user
	 * info is refreshed through LoginHelper. A network error or failed parse only shows a toast.
	 */
	private void changeStatus(){
		String url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		if(MyApplication.getInstance().getLoginUser().getMateStatus() == AppConstant.MATE_STATUS_FOUND){
			url = AppConfig.getConfig().TA_SEPARATE; 
		}else{
			url = AppConfig.getConfig().TA_GREET_STATUS_CHANGE;
			if(MyApplication.getInstance().getLoginUser().getMateStatus() == AppConstant.MATE_STATUS_CLOSE){
				params.put("greetStatus", "1");
			}else{
				params.put("greetStatus", "0");
			}
		}
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
				url, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(getActivity());
					}
				}, new StringJsonObjectRequest.Listener<Void>() {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						boolean success = Result.defaultParser(MyApplication
								.getInstance(), result, true);
						if (success) {
							ToastUtil.showMsg(MyApplication.getInstance(), R.string.operate_success);
							LoginHelper.updateUserInfo();
						}else{
							ToastUtil.showMsg(MyApplication.getInstance(), R.string.operate_fail);
						}
					}
				}, Void.class, params);
		// Tagged with TAG like getAdvert, so both requests share one queue tag.
		MyApplication.getInstance().addDefaultRequest(TAG, request);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_ta_notice, menu);
		// Exactly one of the two notice items is visible. The "_d" variant appears when there is
		// at least one unread notice.
		if(TaNoticeDao.getInstance().getUnReadNum(
				MyApplication.getInstance().getLoginUser().getUserId()) > 0){
			menu.findItem(R.id.ta_notice_d).setVisible(true);
			menu.findItem(R.id.ta_notice).setVisible(false);
		}else{
			menu.findItem(R.id.ta_notice_d).setVisible(false);
			menu.findItem(R.id.ta_notice).setVisible(true);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Repeats the onCreateOptionsMenu check because invalidateOptionsMenu, called from the
		// TaNoticeRefreshEvent handler, reaches this method and not onCreateOptionsMenu.
		if(TaNoticeDao.getInstance().getUnReadNum(
				MyApplication.getInstance().getLoginUser().getUserId()) > 0){
			menu.findItem(R.id.ta_notice_d).setVisible(true);
			menu.findItem(R.id.ta_notice).setVisible(false);
		}else{
			menu.findItem(R.id.ta_notice_d).setVisible(false);
			menu.findItem(R.id.ta_notice).setVisible(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both notice variants open the same mailbox screen. The help item re-shows the guide and
		// clears its flag again.
		if(item.getItemId() == R.id.ta_notice || item.getItemId() == R.id.ta_notice_d){
			startActivity(new Intent(getActivity(), TaMailBoxActivity.class));
		}else if(item.getItemId() == R.id.ta_help){
			showGuideDialog();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sends an empty parameter map. Errors are ignored, so the banner simply stays hidden. It
	 * appears only on a success code with a non-empty image path, and only if the view field is
	 * bound. A tap opens the ad's link in an external browser.
	 */
	private void getAdvert(){
		final HashMap<String, String> params = new HashMap<String, String>();
		StringJsonObjectRequest<AdvertBean> request = new StringJsonObjectRequest<AdvertBean>(
				AppConfig.getConfig().ADVERT_GET,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, new StringJsonObjectRequest.Listener<AdvertBean>() {

					@Override
					public void onResponse(ObjectResult<AdvertBean> result) {
						if(result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null){
							final AdvertBean ad = result.getData();
							if(ad != null && !TextUtils.isEmpty(ad.getPath()) && mAdImage != null){
								mAdImage.setVisibility(View.VISIBLE);
								mAdImage.setImageUrl(ad.getPath());
								mAdImage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ComUtil.openExternalBrowser(getActivity(), ad.getUrl());
									}
								});
							}
						}
					}
				}, AdvertBean.class, params);
		MyApplication.getInstance().addDefaultRequest(TAG, request);
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(UpdateUserInfoEvent event){
		showView();
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(UpdateTaInfoEvent event){
		showView();
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(TaNoticeRefreshEvent event){
		// Forces onPrepareOptionsMenu to run and re-pick the notice icon.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Starts a new thread on each call, including every onResume and broadcast. It skips the query
	 * when the user has no mate id or is USER_LEVEL_NORMAL. The database read runs off the main
	 * thread and only the view update is posted back through mHandler.
	 */
	private void loadData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final User user = MyApplication.getInstance().getLoginUser();
				if(!TextUtils.isEmpty(user.getMateUserId()) && user.getLevel() != AppConstant.USER_LEVEL_NORMAL){
					long startTime = System.currentTimeMillis();
					final List<Friend> friends = FriendDao.getInstance().getTaFriendMsg(
							user.getUserId(), user.getMateUserId());
					// show the result no sooner than 200 ms after the query started
					long delayTime = 200 - (System.currentTimeMillis() - startTime);
					// If the query took 350 ms, the delay is -150 and is clamped to 0 so the post
					// happens at once. If it took 50 ms, the result waits another 150 ms.
					if(delayTime < 0){
						delayTime = 0;
					}
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The row is filled only when exactly one message record comes back.
							// An empty, null or larger result leaves the row showing whatever it
							// held before.
							if(friends != null && friends.size() == 1) {
								showTaLayout(friends.get(0));
							}
						}
					}, delayTime);
				}
			}
		}).start();
	}
	
}
