/*
 * Shows one user's profile as a list of title and value rows under an avatar header, with the
 * actions that fit who is viewed and the mode the screen was opened in. onCreate reads the intent
 * and picks a title array from the viewer's level and the mode. It then fills the profile from the
 * cached login user, or from a user fetch request. updateUI writes the User into mValues, the
 * array handed to the adapter, and sets the bottom button and options menu from the local Friend
 * row. Menu items and dialogs send remark, delete and blacklist requests; on success they update
 * FriendDao, broadcast UI refreshes and may send a new-friend message through the bound
 * CoreService, while greeting requests post EventBus events.
 */
package com.qualaria.uban.ui.circle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.AppConstant;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Area;
import com.qualaria.uban.bean.AttentionUser;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.broadcast.CardcastUiUpdateUtil;
import com.qualaria.uban.broadcast.MsgBroadcast;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.event.AddFriendEvent;
import com.qualaria.uban.event.GreetAcceptEvent;
import com.qualaria.uban.event.GreetReadEvent;
import com.qualaria.uban.event.GreetRejectEvent;
import com.qualaria.uban.helper.FriendHelper;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.helper.TaHelper;
import com.qualaria.uban.helper.TestHelper;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.cardcast.AddFriendActivity;
import com.qualaria.uban.ui.circle.view.BasicInfoAdapter;
import com.qualaria.uban.ui.me.BasicInfoEditActivity;
import com.qualaria.uban.ui.me.TypeTestResultActivity;
import com.qualaria.uban.ui.me.ValuesTestResultActivity;
import com.qualaria.uban.ui.message.ChatActivity;
import com.qualaria.uban.util.BasicInfoConstant;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.TimeUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.view.GuideView;
import com.qualaria.uban.view.SimpleImageView;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;
import com.qualaria.uban.xmpp.CoreService;
import com.qualaria.uban.xmpp.ListenerManager;
import com.qualaria.uban.xmpp.listener.NewFriendListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户查看个人信息资料
 */
public class BasicInfoActivity extends BaseActivity implements NewFriendListener,
		View.OnClickListener,BasicInfoAdapter.ItemOnClick {
	
	/**
	 * Intent extra key for the view mode. Its value is one of the TYPE_ constants below;
	 * handleArguments reads it with TYPE_NORMAL as the default.
	 */
	public static final String KEY_TYPE = "type";
	
	/**
	 * User being shown. It is null until loadMyInfoFromDb or a successful fetch sets it, and
	 * updateUI does nothing while it is null.
	 */
	private User mUser;
	/**
	 * Set and cleared by mServiceConnection, and null until the bind started in onCreate connects.
	 * The delete and blacklist success handlers call it without a null check.
	 */
	private CoreService mXmppService;
	// 布局控件
	private ListView mListView;
	/**
	 * Header avatar. updateUI fills it with either a sex-based placeholder or the user's image
	 * URL, depending on the mode.
	 */
	private SimpleImageView mAvatarImg;
	/**
	 * Bottom action button. updateUI picks its text and click listener for each case, and the
	 * delete and blacklist handlers change it again after their requests.
	 */
	private Button mNextStepBtn;
	/**
	 * Mate icon in the header. It stays hidden unless the viewed user is a friend whose level is
	 * not normal.
	 */
	private ImageView mImgMate;
	/** 当前登录用户id */
	private String mLoginUserId;
	/** 需要查看资料的用户id */
	private String mUserId;
	
	/**
	 * Built in initView from mTitles and mValues. updateUI writes new values into that array and
	 * then notifies the adapter.
	 */
	private BasicInfoAdapter mAdapter;
	/**
	 * Row titles taken from a resource array chosen in onCreate. mValues gets the same length, and
	 * the slot order updateUI writes must match the order of that array.
	 */
	private String[] mTitles;
	private String[] mValues;
	/**
	 * One dialog shared by the remark, delete and blacklist requests; each request shows it before
	 * sending and dismisses it in both callbacks.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Local friend row for the viewed user, loaded from FriendDao. Null means the user is not in
	 * the friend table, which updateUI treats as a stranger.
	 */
	private Friend mFriend;
	/**
	 * True when the viewed id equals the login user's id. The profile then comes from the login
	 * user and the bottom button opens the editor.
	 */
	private boolean isMyInfo = false;
	//type 1 普通查看，可以修改备注、屏蔽等
	//type 2 匹配时查看用户资料，可以向对方发起联络
	//type 3 查看对方发来的联络信息，可以接受或拒绝
	private int mType;
	/** 显示的资料内容级别 */
	private int mLevel = 1;
	/**
	 * Gate for both options-menu callbacks. Only initFriendMoreAction sets it true (a known friend
	 * in TYPE_NORMAL mode); it is cleared for own info and after a deletion.
	 */
	private boolean showMenu = false;
	/**
	 * Result of bindService, so onDestroy unbinds only when the bind was accepted.
	 */
	private boolean mBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		// Must run before the level choice below, which reads mType.
		handleArguments();
		EventBus.getDefault().register(this);
		// A viewer whose own level is normal always gets the short level-one titles. Other viewers
		// get level two unless the mode is TYPE_NORMAL. For example, a higher-level viewer who
		// opens a match with type 2 sees level two.
		if(MyApplication.getInstance().getLoginUser().getLevel()==AppConstant.USER_LEVEL_NORMAL) {
			mLevel = 1;
			mTitles = getResources().getStringArray(R.array.array_basic_info_show_title_level_one);
		}else if(mType == TYPE_NORMAL) {
			mLevel = 1;
			mTitles = getResources().getStringArray(R.array.array_basic_info_show_title_level_one);
		}else {
			mLevel = 2;
			mTitles = getResources().getStringArray(R.array.array_basic_info_show_title_level_two);
		}
		// Sized from the chosen titles. Level one and level two fill different numbers of slots in
		// updateUI.
		mValues = new String[mTitles.length];
		mLoginUserId = MyApplication.getInstance().getLoginUser().getUserId();
		// A missing or empty userId extra means the user is viewing their own profile.
		if(TextUtils.isEmpty(mUserId)) {
			mUserId = mLoginUserId;
		}
		// initView needs the content view and also mTitles and mValues, so this order must stay:
		// titles, values, content view, initView.
		setContentView(R.layout.activity_basic_info);
		mProgressDialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait));
		initView();
		// Own info is read at once from the in-memory login user. Another user's profile arrives
		// later, in the request callback.
		if(mLoginUserId.equals(mUserId)||TextUtils.isEmpty(mUserId)) {// 自己
			mUserId = mLoginUserId;
			isMyInfo = true;
			loadMyInfoFromDb();
		}else {// 好友或者陌生人
			isMyInfo = false;
			loadOthersInfoFromNet();
		}
		// Registered here and removed in onDestroy. Both listener callbacks are empty in this
		// class.
		ListenerManager.getInstance().addNewFriendListener(this);
		// The bound service is used by deleteFriend, addBlacklist and removeBlacklist to send
		// new-friend messages.
		mBind = bindService(CoreService.getIntent(), mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Reads the extras. In TYPE_MATE_RECEIVE mode it also takes the greeting id and status, and
	 * marks an unread greeting as read on the server at once. mFrom defaults to -1; only the value
	 * 1 changes the stranger button's text.
	 */
	private void handleArguments() {
		if(getIntent()!=null) {
			mUserId = getIntent().getStringExtra("userId");
			mType = getIntent().getIntExtra(KEY_TYPE, TYPE_NORMAL);
			mFrom = getIntent().getIntExtra("from", -1);
			if(mType == TYPE_MATE_RECEIVE) {
				mGreetId = getIntent().getStringExtra("key_greet_id");
				int isRead = getIntent().getIntExtra("key_greet_is_read", 0);
				// Only a greeting with an id and an is_read value of 0 triggers readGreet. 0 is
				// also the default when the extra is missing.
				if(!TextUtils.isEmpty(mGreetId)&&isRead==0) {
					readGreet();
				}
				// A status of 0 keeps the accept and refuse bar visible in updateUI; any other
				// value hides it.
				mGreetStatus = getIntent().getIntExtra("key_greet_status", 0);
			}
		}
	}

	/**
	 * Adds the avatar header and binds the adapter to mTitles and mValues. The accept and refuse
	 * buttons use this activity as their click listener, while the bottom button gets its listener
	 * later, in updateUI.
	 */
	private void initView() {
		getSupportActionBar().setTitle(R.string.basic_info);
		mListView = (ListView) findViewById(R.id.list_view);
		View head = getLayoutInflater().inflate(R.layout.item_basic_info_edit_head, null);
		mAvatarImg = (SimpleImageView) head.findViewById(R.id.avatar_img);
		mImgMate = (ImageView) head.findViewById(R.id.img_mate);
		mListView.addHeaderView(head);
		mAdapter = new BasicInfoAdapter(this,mTitles,mValues,this);
		mListView.setAdapter(mAdapter);
		mMateLayout = (LinearLayout) findViewById(R.id.layout_ta);
		mMateAcceptBtn = (Button) findViewById(R.id.btn_accept_mate);
		mMateRefuseBtn = (Button) findViewById(R.id.btn_refuse_mate);
		mMateAcceptBtn.setOnClickListener(this);
		mMateRefuseBtn.setOnClickListener(this);
		mNextStepBtn = (Button) findViewById(R.id.next_step_btn);
	}

	/**
	 * Rebuilds the menu each time it is invalidated. It clears the menu, inflates the full set,
	 * then hides one item of each toggle pair, so only the action that flips the current state
	 * remains. For example, a friend with silence status 1 shows only set_silence_no.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (showMenu && mFriend != null) {
			menu.clear();
			if (mFriend.getStatus() != -1 && mFriend.getStatus() == 1 && mFriend.getStatus() == 2) {
				return super.onPrepareOptionsMenu(menu);
			}
			getMenuInflater().inflate(R.menu.menu_basic_info, menu);
			// Status -1 counts as blacklisted, so only the remove item stays visible; every other
			// status keeps only the add item.
			if (mFriend.getStatus()==-1) {
				menu.findItem(R.id.add_blacklist).setVisible(false);
			} else {
				menu.findItem(R.id.remove_blacklist).setVisible(false);
			}
			if(mFriend.getSilenceStatus()==1){
				menu.findItem(R.id.set_silence).setVisible(false);
			}else{
				menu.findItem(R.id.set_silence_no).setVisible(false);
			}
			if(mFriend.getSecretStatus()==1){
				menu.findItem(R.id.set_secret).setVisible(false);
			}else{
				menu.findItem(R.id.set_secret_no).setVisible(false);
			}
			if(mFriend.getTopStatus()==1){
				menu.findItem(R.id.set_top).setVisible(false);
			}else{
				menu.findItem(R.id.set_top_no).setVisible(false);
			}
			// The delete item is hidden when this friend is the user returned by TaHelper.getTa().
			if(mFriend.getUserId().equals(TaHelper.getTa().getUserId())){
				menu.findItem(R.id.delete_all).setVisible(false);
			}else{
				menu.findItem(R.id.delete_all).setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Makes the same item choice as onPrepareOptionsMenu but without clearing, for the first build
	 * of the menu. Both methods must change together when menu items change.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showMenu && mFriend != null) {
			if (mFriend.getStatus() != -1 && mFriend.getStatus() == 1 && mFriend.getStatus() == 2) {
				return super.onCreateOptionsMenu(menu);
			}
			getMenuInflater().inflate(R.menu.menu_basic_info, menu);
			if (mFriend.getStatus()==-1) {
				menu.findItem(R.id.add_blacklist).setVisible(false);
			} else {
				menu.findItem(R.id.remove_blacklist).setVisible(false);
			}
			if(mFriend.getSilenceStatus()==1){
				menu.findItem(R.id.set_silence).setVisible(false);
			}else{
				menu.findItem(R.id.set_silence_no).setVisible(false);
			}
			if(mFriend.getSecretStatus()==1){
				menu.findItem(R.id.set_secret).setVisible(false);
			}else{
				menu.findItem(R.id.set_secret_no).setVisible(false);
			}
			if(mFriend.getTopStatus()==1){
				menu.findItem(R.id.set_top).setVisible(false);
			}else{
				menu.findItem(R.id.set_top_no).setVisible(false);
			}
			if(mFriend.getUserId().equals(TaHelper.getTa().getUserId())){
				menu.findItem(R.id.delete_all).setVisible(false);
			}else{
				menu.findItem(R.id.delete_all).setVisible(true);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * With no friend row, every item falls through to the base class. Remark, delete and blacklist
	 * items go through dialogs and server requests, while the toggles below write FriendDao
	 * directly without a request.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mFriend == null) {
			return super.onOptionsItemSelected(item);
		}
		if (mFriend.getStatus() != -1 && mFriend.getStatus() == 1 && mFriend.getStatus() == 2) {
			return super.onOptionsItemSelected(item);
		}
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.set_remark_name:
			showRemarkDialog(mFriend);
			break;
		case R.id.delete_all:
			showDeleteAllDialog(mFriend);
			break;
		case R.id.remove_blacklist:
			showBlacklistDialog(mFriend);
			break;
		case R.id.add_blacklist:
			showBlacklistDialog(mFriend);
			break;
		case R.id.set_silence:
			// Silence, secret and top change only the local friend row. mFriend is reloaded
			// afterwards and the menu prepared again, so it shows the opposite item.
			FriendDao.getInstance().updateFriendSilence(mLoginUserId, mUserId, 1);
			updateFriendStatus();
			break;
		case R.id.set_silence_no:
			FriendDao.getInstance().updateFriendSilence(mLoginUserId, mUserId, 0);
			updateFriendStatus();
			break;
		// Unlike silence, the secret and top toggles also broadcast a message UI update after
		// writing the row.
		case R.id.set_secret:
			FriendDao.getInstance().updateFriendSecret(mLoginUserId, mUserId, 1);
			MsgBroadcast.broadcastMsgUiUpdate(MyApplication.getInstance());
			updateFriendStatus();
			break;
		case R.id.set_secret_no:
			FriendDao.getInstance().updateFriendSecret(mLoginUserId, mUserId, 0);
			MsgBroadcast.broadcastMsgUiUpdate(MyApplication.getInstance());
			updateFriendStatus();
			break;
		case R.id.set_top:
			FriendDao.getInstance().updateFriendMessageTop(mLoginUserId, mUserId, 1);
			MsgBroadcast.broadcastMsgUiUpdate(MyApplication.getInstance());
			updateFriendStatus();
			break;
		case R.id.set_top_no:
			FriendDao.getInstance().updateFriendMessageTop(mLoginUserId, mUserId, 0);
			MsgBroadcast.broadcastMsgUiUpdate(MyApplication.getInstance());
			updateFriendStatus();
			break;
		// Clearing history deletes the local message table and the friend's last-message fields.
		// Nothing is sent to the server, and the menu is not refreshed.
		case R.id.clear_history:
			ChatMessageDao.getInstance().deleteMessageTable(mLoginUserId, mUserId);
			FriendDao.getInstance().clearLastChatMessage(mLoginUserId, mUserId);
			MsgBroadcast.broadcastMsgUiUpdate(MyApplication.getInstance());
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reloads mFriend from the database and invalidates the menu, so the next preparation reads
	 * fresh toggle and status values. It keys on mUser's id, so mUser must already be set.
	 */
	private void updateFriendStatus() {
		mFriend = FriendDao.getInstance().getFriend(mLoginUserId, mUser.getUserId());
		invalidateOptionsMenu();
	}
	
	/**
	 * Broadcast sent after any change to friend relationships, so card lists elsewhere can
	 * refresh.
	 */
	private void updateAllCardcastUi() {
		CardcastUiUpdateUtil.broadcastUpdateUi(BasicInfoActivity.this);
	}

	/**
	 * 加载当前登录用户的信息
	 */
	private void loadMyInfoFromDb() {
		// No network call; the profile is the cached login user object.
		mUser = MyApplication.getInstance().getLoginUser();
		updateUI();
	}

	/**
	 * 从网络获取对方信息
	 */
	private void loadOthersInfoFromNet() {
		// Fetches the user by id with the session token. On success, the relationship embedded in
		// the reply is written to local friend data before updateUI, so initFriendMoreAction reads
		// the updated row. A network error only shows a toast and leaves the list empty.
		String url = AppConfig.getConfig().USER_GET_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", mUserId);
		StringJsonObjectRequest<User> request = new StringJsonObjectRequest<User>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<User>() {
					@Override
					public void onResponse(ObjectResult<User> result) {
						boolean success = Result.defaultParser(mContext, result, true);
						if (success&&result.getData() != null) {
							mUser = result.getData();
							AttentionUser att = mUser.getFriends();
							// Returns whether the local relationship changed; card lists are told
							// to refresh only in that case.
							boolean updated = FriendHelper.updateFriendRelationship(mLoginUserId, mUser.getUserId(), att);
							if(updated) {
								updateAllCardcastUi();
							}
							updateUI();
						}
					}
				}, User.class, params);
		addDefaultRequest(request);
	}

	/**
	 * 更新UI
	 */
	private void updateUI() {
		// Called after each load and after a remark reply. It fills mValues for the current level
		// and picks the avatar, nickname, bottom button and mate bar.
		if (mUser != null) {
			String nickname = "";
			if(isMyInfo) {// 自己
				getSupportActionBar().setTitle(R.string.my_data);
				showMenu = false;
			}else {
				getSupportActionBar().setTitle(R.string.basic_info);
				// Loads mFriend here, before the nickname and button logic below, because both
				// read it.
				initFriendMoreAction();
			}
			// In either mate mode, or when the viewed user is the login user's mate, only a
			// placeholder avatar is shown; otherwise the URL image loads. Sex 0 selects the girl
			// drawable, and any other value the boy drawable.
			if(mType != TYPE_NORMAL||mUser.getUserId().equals(MyApplication.getInstance().getLoginUser().getMateUserId())) {
				mAvatarImg.setImageResource((mUser.getSex() == 0 ? R.drawable.ic_avatar_girl : R.drawable.ic_avatar_boy));
			}else {
				mAvatarImg.setImageUrl(mUser.getoUrl());
			}
			// Strangers show the nickname from the fetched User; friends show the remark or
			// nickname from the local row.
			if (mFriend != null) {
				// A non-empty remark name (a cleared one is "") takes precedence over the friend's nickname.
				if (!TextUtils.isEmpty(mFriend.getRemarkName())) {
					nickname = mFriend.getRemarkName();
				} else {
					nickname = mFriend.getNickName();
				}
				// The mate icon appears only for friends whose own level is not normal. A mate
				// status at or above MATE_STATUS_FINDING shows the filled icon; a lower one shows
				// the outline.
				if(mUser.getLevel()!=AppConstant.USER_LEVEL_NORMAL) {
					mImgMate.setVisibility(View.VISIBLE);
					mImgMate.setImageResource(mUser.getMateStatus()>=AppConstant.MATE_STATUS_FINDING?R.drawable.im_love_button_normal:R.drawable.ic_love_out);
					// The help overlay appears once, because showMateHelpDialog clears this
					// preference.
					if(UbanSp.getInstance(this).shouldShowMate()) {
						showMateHelpDialog();
					}
				}else {
					mImgMate.setVisibility(View.GONE);
				}
			} else {
				nickname = mUser.getNickName();
				mImgMate.setVisibility(View.GONE);
			}
			// This branch writes slots 0 to 7, so the level-one title array needs at least eight
			// entries in this order: id, phone, name, sex, birthday, area, education, evaluation.
			if(mLevel==1) {
				mValues[0] = mUser.getUserId();
				mValues[1] = mUser.getTelephone();
				mValues[2] = nickname;
				mValues[3] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_SEX, mUser.getSex());
				mValues[4] = TimeUtils.sk_time_s_long_2_str(mUser.getBirthday());
				mValues[5] = Area.getProvinceCityString(mUser.getProvinceId(), mUser.getCityId());
				mValues[6] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_EDUCATION, mUser.getEducation());
				mValues[7] = mUser.getEvaluation();
				// An empty self-evaluation shows the not-set string instead of a blank row.
				if(TextUtils.isEmpty(mValues[7])) {
					mValues[7] = getString(R.string.not_set);
				}
			}else if(mLevel==2) {
				mValues[0] = nickname;
				mValues[1] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_SEX, mUser.getSex());
				mValues[2] = TimeUtils.sk_time_s_long_2_str(mUser.getBirthday());
				mValues[3] = Area.getProvinceCityString(mUser.getProvinceId(), mUser.getCityId());
				mValues[4] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_EDUCATION, mUser.getEducation());
				mValues[5] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_HEIGHT, mUser.getHeight());
				mValues[6] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_WEIGHT, mUser.getWeight());
				mValues[7] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_INCOME, mUser.getSalary());
				mValues[8] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_MARITAL, mUser.getMaritalStatus());
				mValues[9] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_CHILD, mUser.getChildrenStatus());
				mValues[10] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_HOUSE, mUser.getHousingStatus());
				mValues[11] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_BODY_COLOR, mUser.getSkinColor());
				mValues[12] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_JOB_TYPE, mUser.getJob());
				mValues[13] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_COMPANY_TYPE, mUser.getUnitProperty());
				mValues[14] = Area.getProvinceCityString(mUser.getHometownProvince(), mUser.getHometownCity());
				mValues[15] = Area.getProvinceCityString(mUser.getRegisteredResidencePrvc(), mUser.getRegisteredResidenceCity());
				// Hometown and residence text is replaced when empty; the other lookups are shown
				// exactly as BasicInfoConstant returns them.
				if(TextUtils.isEmpty(mValues[14])) {
					mValues[14] = getString(R.string.not_set);
				}
				if(TextUtils.isEmpty(mValues[15])) {
					mValues[15] = getString(R.string.not_set);
				}
				mValues[16] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_NATION, mUser.getNation()); 
				mValues[17] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_FAITH, mUser.getReligiousBelief());
				mValues[18] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_BODY_FORM, mUser.getBuildselfRating());
				mValues[19] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_FACE_VALUE, mUser.getFaceScoreselfRating());
				mValues[20] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_CAR_BUY, mUser.getCarBuyingStatus());
				mValues[21] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_SMOKE, mUser.getSmokeStatus());
				mValues[22] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_DRINK, mUser.getDrinkStatus());
				mValues[23] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_LIVE_HABIT, mUser.getLifeRestStatus());
				mValues[24] = mUser.getEvaluation();
				if(TextUtils.isEmpty(mValues[24])) {
					mValues[24] = getString(R.string.not_set);
				}
				// The last four rows are test results. itemClick opens their detail screens at
				// positions 25 to 28 at this level.
				mValues[25] = TestHelper.getUltimateValuesShow(mUser.getUltimateValues());
				mValues[26] = TestHelper.getInstrumentalValuesShow(mUser.getToolValues());
				mValues[27] = TestHelper.getTemperamentTypeShow(mUser.getTemperamentTypes());
				mValues[28] = TestHelper.getEmotionAttachmentTypeShow(mUser.getEmotionAttachment());
			}else {
				// This branch writes slots 0 to 30, combining the level-one identity rows with the
				// level-two details. itemClick's level-three case opens the test rows at 27 to 30.
				mValues[0] = mUser.getUserId();
				mValues[1] = mUser.getTelephone();
				mValues[2] = nickname;
				mValues[3] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_SEX, mUser.getSex());
				mValues[4] = TimeUtils.sk_time_s_long_2_str(mUser.getBirthday());
				mValues[5] = Area.getProvinceCityString(mUser.getProvinceId(), mUser.getCityId());
				mValues[6] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_EDUCATION, mUser.getEducation());
				mValues[7] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_HEIGHT, mUser.getHeight());
				mValues[8] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_WEIGHT, mUser.getWeight());
				mValues[9] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_INCOME, mUser.getSalary());
				mValues[10] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_MARITAL, mUser.getMaritalStatus());
				mValues[11] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_CHILD, mUser.getChildrenStatus());
				mValues[12] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_HOUSE, mUser.getHousingStatus());
				mValues[13] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_BODY_COLOR, mUser.getSkinColor());
				mValues[14] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_JOB_TYPE, mUser.getJob());
				mValues[15] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_COMPANY_TYPE, mUser.getUnitProperty());
				mValues[16] = Area.getProvinceCityString(mUser.getHometownProvince(), mUser.getHometownCity());
				mValues[17] = Area.getProvinceCityString(mUser.getRegisteredResidencePrvc(), mUser.getRegisteredResidenceCity());
				if(TextUtils.isEmpty(mValues[16])) {
					mValues[16] = getString(R.string.not_set);
				}
				if(TextUtils.isEmpty(mValues[17])) {
					mValues[17] = getString(R.string.not_set);
				}
				mValues[18] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_NATION, mUser.getNation());
				mValues[19] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_FAITH, mUser.getReligiousBelief());
				mValues[20] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_BODY_FORM, mUser.getBuildselfRating());
				mValues[21] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_FACE_VALUE, mUser.getFaceScoreselfRating());
				mValues[22] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_CAR_BUY, mUser.getCarBuyingStatus());
				mValues[23] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_SMOKE, mUser.getSmokeStatus());
				mValues[24] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_DRINK, mUser.getDrinkStatus());
				mValues[25] = BasicInfoConstant.getValueByKey(BasicInfoConstant.TYPE_LIVE_HABIT, mUser.getLifeRestStatus());
				mValues[26] = mUser.getEvaluation();
				if(TextUtils.isEmpty(mValues[26])) {
					mValues[26] = getString(R.string.not_set);
				}
				mValues[27] = TestHelper.getUltimateValuesShow(mUser.getUltimateValues());
				mValues[28] = TestHelper.getInstrumentalValuesShow(mUser.getToolValues());
				mValues[29] = TestHelper.getTemperamentTypeShow(mUser.getTemperamentTypes());
				mValues[30] = TestHelper.getEmotionAttachmentTypeShow(mUser.getEmotionAttachment());
			}
			// The list shows the rewritten array only after this notification.
			mAdapter.notifyDataSetChanged();
			// Receive mode hides the bottom button and shows the accept and refuse bar only while
			// the greeting status is 0.
			if(mType==TYPE_MATE_RECEIVE) {
				mNextStepBtn.setVisibility(View.GONE);
				if(mGreetStatus == 0) {
					mMateLayout.setVisibility(View.VISIBLE);
				}else {
					mMateLayout.setVisibility(View.GONE);
				}
			} else {
				// Find mode offers to send a greeting. The click reaches onClick, which calls
				// showSendGreetDialog because this is not own info.
				if(mType==TYPE_MATE_FIND) {
					mNextStepBtn.setVisibility(View.VISIBLE);
					mNextStepBtn.setText(R.string.mate_greet_send);
					mNextStepBtn.setOnClickListener(this);
				}else if(isMyInfo) {
					mNextStepBtn.setText(R.string.edit_info);
					mNextStepBtn.setOnClickListener(this);
				}else {
					mNextStepBtn.setVisibility(View.VISIBLE);
					if (mFriend == null) {// 如果不存在好友表中，则是陌生人
						// mFrom 1 changes only the text to accept; the listener is still the
						// add-attention one.
						if(mFrom == 1) {
							mNextStepBtn.setText(R.string.accept);
						}else {
							mNextStepBtn.setText(R.string.add_attention);
						}
						mNextStepBtn.setOnClickListener(new AddAttentionListener());
					} else {
						// The friend status decides the action: 1 waits with no listener, 2 opens
						// chat, -1 offers unblocking, and any other value, including 0, offers
						// adding attention.
						switch (mFriend.getStatus()) {
						default:
							mNextStepBtn.setText(R.string.add_attention);
							mNextStepBtn.setOnClickListener(new AddAttentionListener());
							break;
						case 1:
							mNextStepBtn.setText(R.string.wait_for_agree);
							mNextStepBtn.setOnClickListener(null);
							break;
						case 2:
							mNextStepBtn.setText(R.string.send_msg);
							mNextStepBtn.setOnClickListener(new SendMsgListener());
							break;
						case -1:
							mNextStepBtn.setText(R.string.remove_blacklist);
							mNextStepBtn.setOnClickListener(new RemoveBlacklistListener());
							break;
						}
					}
				}
				// Runs for every mode except receive, so the button is visible even where a branch
				// above did not set visibility.
				mNextStepBtn.setVisibility(View.VISIBLE);
				mMateLayout.setVisibility(View.GONE);
			}
			// 刷新菜单，显示正确的选项
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Kept in a field so the click callback can hide the overlay it belongs to.
	 */
	private GuideView guideView;
	/**
	 * Overlays a help image below mImgMate on a shaded background, and a tap on the guide hides
	 * it. The preference is cleared right after show, so the overlay appears only once.
	 */
	private void showMateHelpDialog() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.help_love);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(params);
		guideView = GuideView.Builder.newInstance(this).setTargetView(mImgMate)
				.setCustomGuideView(iv)
				.setTargetCircle(false)
				.setDirection(GuideView.Direction.BOTTOM)
				.setBgColor(getResources().getColor(R.color.shadow))
				.setOnClickListener(new GuideView.OnClickCallback() {
					
					@Override
					public void onClickedGuideView() {
						guideView.hide();
					}
				})
				.build();
		guideView.show();
		UbanSp.getInstance(this).setShouldShowMate(false);
	}

	/**
	 * 从本地数据库加载添加为好友的信息
	 */
	private void initFriendMoreAction() {
		// The menu is offered only for an existing friend row in TYPE_NORMAL mode; the mate modes
		// never show friend actions.
		mFriend = FriendDao.getInstance().getFriend(mLoginUserId, mUser.getUserId());
		if (mFriend == null || mType!=TYPE_NORMAL) {
			showMenu = false;
		} else {
			showMenu = true;
		}
	}
	
	/**
	 * Undoes the three registrations made in onCreate, and unbinds the service only when mBind
	 * records a successful bind.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		ListenerManager.getInstance().removeNewFriendListener(this);
		if (mBind) {
			unbindService(mServiceConnection);
		}
	}

	/**
	 * Opens the add-friend screen for mUser. When an AddFriendEvent is posted, onEventMainThread
	 * finishes this activity.
	 */
	private class AddAttentionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(AddFriendActivity.getInstance(BasicInfoActivity.this, mUser, true));
		}

	}

	/**
	 * Broadcasts a message UI update and a count reset, then opens chat with mFriend passed as the
	 * "friend" extra.
	 */
	private class SendMsgListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MsgBroadcast.broadcastMsgUiUpdate(BasicInfoActivity.this);
			MsgBroadcast.broadcastMsgNumReset(BasicInfoActivity.this);
			Intent intent = new Intent(mContext,ChatActivity.class);
			intent.putExtra("friend", mFriend);
			startActivity(intent);
		}

	}

	private class RemoveBlacklistListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Does nothing unless the friend row is still marked blacklisted with status -1.
			if (mFriend != null && mFriend.getStatus() == -1) {
				removeBlacklist(mFriend);
			}
		}

	}
	
	/**
	 * Required by NewFriendListener; this screen ignores send-state changes.
	 */
	@Override
	public void onNewFriendSendStateChange(String to, NewFriendMessage msg, int messageState) {
		
	}
	
	/**
	 * Only test-result rows react. Each opens its result screen when the user has a stored result
	 * string, and does nothing for an empty one. Level one has no clickable rows; the positions
	 * for the other levels match where updateUI writes those values.
	 */
	@Override
	public void itemClick(int position) {
		if(mLevel==1) {
			
		}else if(mLevel==2) {
			switch (position) {
			case 25:
				if(!TextUtils.isEmpty(mUser.getUltimateValues())) {
					startActivity(ValuesTestResultActivity.getInstance(BasicInfoActivity.this, ValuesTestResultActivity.VALUES_TYPE_ULTIMATE, mUser.getUltimateValues()));
				}
				break;
			case 26:
				if(!TextUtils.isEmpty(mUser.getToolValues())) {
					startActivity(ValuesTestResultActivity.getInstance(BasicInfoActivity.this, ValuesTestResultActivity.VALUES_TYPE_INSTRUMENTAL, mUser.getToolValues()));
				}
				break;
			case 27:
				if(!TextUtils.isEmpty(mUser.getTemperamentTypes())) {
					startActivity(TypeTestResultActivity.getInstance(BasicInfoActivity.this, TypeTestResultActivity.TYPE_TEMPERAMENT, mUser.getTemperamentTypes()));
				}
				break;
			case 28:
				if(!TextUtils.isEmpty(mUser.getEmotionAttachment())) {
					startActivity(TypeTestResultActivity.getInstance(BasicInfoActivity.this, TypeTestResultActivity.TYPE_EMOTION_ATTACHMENT, mUser.getEmotionAttachment()));
				}
				break;
			}
		}
		if(mLevel==3) {
			switch (position) {
			case 27:
				if(!TextUtils.isEmpty(mUser.getUltimateValues())) {
					startActivity(ValuesTestResultActivity.getInstance(BasicInfoActivity.this, ValuesTestResultActivity.VALUES_TYPE_ULTIMATE, mUser.getUltimateValues()));
				}
				break;
			case 28:
				if(!TextUtils.isEmpty(mUser.getToolValues())) {
					startActivity(ValuesTestResultActivity.getInstance(BasicInfoActivity.this, ValuesTestResultActivity.VALUES_TYPE_INSTRUMENTAL, mUser.getToolValues()));
				}
				break;
			case 29:
				if(!TextUtils.isEmpty(mUser.getTemperamentTypes())) {
					startActivity(TypeTestResultActivity.getInstance(BasicInfoActivity.this, TypeTestResultActivity.TYPE_TEMPERAMENT, mUser.getTemperamentTypes()));
				}
				break;
			case 30:
				if(!TextUtils.isEmpty(mUser.getEmotionAttachment())) {
					startActivity(TypeTestResultActivity.getInstance(BasicInfoActivity.this, TypeTestResultActivity.TYPE_EMOTION_ATTACHMENT, mUser.getEmotionAttachment()));
				}
				break;
			}
		}
	}
	
	/**
	 * Returns false for every message, so this screen never consumes new-friend messages.
	 */
	@Override
	public boolean onNewFriend(final NewFriendMessage msg) {
		return false;
	}
	
	/**
	 * Prefills the current show name and caps input at 20 characters. On confirm, an unchanged
	 * name does nothing. A name that fails StringUtils.isNickName is rejected with a toast, except
	 * an empty one, which is sent to clear an existing remark and ignored when there is none.
	 */
	private void showRemarkDialog(final Friend friend) {
		final EditText editText = new EditText(this);
		editText.setMaxLines(2);
		editText.setLines(2);
		editText.setText(friend.getShowName());
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(lp);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_remark_name)
				.setView(editText)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String remark = editText.getText().toString().trim();
						if (!remark.equals(friend.getShowName())) {
							if (!StringUtils.isNickName(remark)) {
								// Example: trimmed input "" for a friend with a remark is sent as
								// a clear; for a friend without a remark, the method returns.
								if (remark.length() == 0) {
									if (TextUtils.isEmpty(friend.getRemarkName())) {
										return;
									}
								} else {
									ToastUtil.showToast(mContext, R.string.remark_name_format_error);
									return;
								}
							}
							remarkFriend(friend, remark);
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	/**
	 * Posts the new remark to the server. On success, the value goes into the passed Friend and
	 * the database before the broadcasts. updateUI runs after any reply, even a failed one, and
	 * reloads mFriend from the database.
	 */
	private void remarkFriend(final Friend friend, final String remarkName) {
		String url = AppConfig.getConfig().FRIENDS_REMARK;
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("toUserId", friend.getUserId());
		params.put("remarkName", remarkName);
		ProgressDialogUtil.show(mProgressDialog);
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
					@Override
					public void onResponse(ObjectResult<Void> result) {
						boolean success = Result.defaultParser(mContext, result, true);
						if (success) {
							friend.setRemarkName(remarkName);
							FriendDao.getInstance().setRemarkName(MyApplication.getInstance().getLoginUser().getUserId(), friend.getUserId(), remarkName);
							updateAllCardcastUi();
							MsgBroadcast.broadcastMsgUiUpdate(mContext);
						}
						ProgressDialogUtil.dismiss(mProgressDialog);
						updateUI();
					}
				}, Void.class, params);
		addDefaultRequest(request);
	}

	/**
	 * Status 0 returns without a dialog; any other status asks for confirmation before calling
	 * deleteFriend.
	 */
	private void showDeleteAllDialog(final Friend friend) {
		if (friend.getStatus() == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt_title)
				.setMessage(R.string.delete_all_prompt)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFriend(friend);
					}
				}).setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	/**
	 * On success, it notifies the other user over XMPP with a new-friend message, removes the
	 * relationship locally, drops mFriend and the menu, and resets the button to add attention.
	 * mXmppService must be connected by the time the reply arrives.
	 */
	private void deleteFriend(final Friend friend) {
		String url = AppConfig.getConfig().FRIENDS_DELETE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("toUserId", friend.getUserId());
		ProgressDialogUtil.show(mProgressDialog);
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
					@Override
					public void onResponse(ObjectResult<Void> result) {
						boolean success = Result.defaultParser(mContext, result, true);
						if (success) {
							ToastUtil.showToast(mContext, R.string.delete_all_succ);
							NewFriendMessage message = NewFriendMessage.createWillSendMessage(MyApplication.getInstance().getLoginUser(),
									505, null, friend);
							mXmppService.sendNewFriendMessage(mUser.getUserId(), message);
							FriendHelper.removeAttentionOrFriend(mLoginUserId, friend.getUserId());
							updateAllCardcastUi();
							mFriend = null;
							showMenu = false;
							invalidateOptionsMenu();
							mNextStepBtn.setText(R.string.add_attention);
							mNextStepBtn.setOnClickListener(new AddAttentionListener());
						}
						ProgressDialogUtil.dismiss(mProgressDialog);
					}
				}, Void.class, params);
		addDefaultRequest(request);
	}

	/**
	 * Blacklisted rows (-1) are offered removal, rows with status 1 or 2 are offered blacklisting,
	 * and any other status returns with no dialog. On confirm, the action is chosen again from the
	 * friend's status at that moment.
	 */
	private void showBlacklistDialog(final Friend friend) {
		int resId = -1;
		if (friend.getStatus() == -1) {
			resId = R.string.remove_blacklist_prompt;
		} else if (friend.getStatus() == 1 || friend.getStatus() == 2) {
			resId = R.string.add_blacklist_prompt;
		} else {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt_title)
				.setMessage(resId)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (friend.getStatus() == -1) {
							removeBlacklist(friend);
						} else if (friend.getStatus() == 1 || friend.getStatus() == 2) {
							addBlacklist(friend);
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	/**
	 * On success, the database status becomes -1, the extra blacklist steps run, and the button
	 * switches to remove-blacklist. The in-memory Friend is updated last, and the menu is rebuilt
	 * from it.
	 */
	private void addBlacklist(final Friend friend) {
		String url = AppConfig.getConfig().FRIENDS_BLACKLIST_ADD;
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("toUserId", friend.getUserId());
		ProgressDialogUtil.show(mProgressDialog);
		StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
					@Override
					public void onResponse(ObjectResult<Void> result) {
						boolean success = Result.defaultParser(mContext, result, true);
						if (success) {
							FriendDao.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), -1);
							FriendHelper.addBlacklistExtraOperation(mLoginUserId, friend.getUserId());
							updateAllCardcastUi();
							mNextStepBtn.setText(R.string.remove_blacklist);
							mNextStepBtn.setOnClickListener(new RemoveBlacklistListener());
							// Reads the old status before setStatus(-1) below. Only a friend at
							// status 2 is sent the new-friend message, and moving setStatus above
							// this check would skip the message.
							if (friend.getStatus() == 2) {
								NewFriendMessage message = NewFriendMessage.createWillSendMessage(MyApplication.getInstance().getLoginUser(),
										507, null, friend);
								mXmppService.sendNewFriendMessage(friend.getUserId(), message);
							}
							friend.setStatus(-1);
							ToastUtil.showToast(mContext, R.string.add_blacklist_succ);
							invalidateOptionsMenu();
						}
						ProgressDialogUtil.dismiss(mProgressDialog);
					}
				}, Void.class, params);
		addDefaultRequest(request);
	}

	/**
	 * The reply carries the relationship status after unblocking, and defaults to 0 when the data
	 * is absent. That status is stored locally and chooses the button and any follow-up message.
	 * Status 1 messages the friend and waits; status 2 messages the viewed user and runs the extra
	 * friend steps.
	 */
	private void removeBlacklist(final Friend friend) {
		String url = AppConfig.getConfig().FRIENDS_BLACKLIST_DELETE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("toUserId", friend.getUserId());
		ProgressDialogUtil.show(mProgressDialog);
		StringJsonObjectRequest<AttentionUser> request = new StringJsonObjectRequest<AttentionUser>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtil.dismiss(mProgressDialog);
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<AttentionUser>() {
					@Override
					public void onResponse(ObjectResult<AttentionUser> result) {
						boolean success = Result.defaultParser(mContext, result, true);
						if (success) {
							int status = 0;
							if (result.getData() != null) {
								status = result.getData().getStatus();
							}
							FriendDao.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), status);
							friend.setStatus(status);
							updateAllCardcastUi();
							switch (status) {
							default:
								mNextStepBtn.setText(R.string.add_attention);
								mNextStepBtn.setOnClickListener(new AddAttentionListener());
								break;
							case 1:
								mNextStepBtn.setText(R.string.wait_for_agree);
								mNextStepBtn.setOnClickListener(null);
								NewFriendMessage message1 = NewFriendMessage.createWillSendMessage(MyApplication.getInstance().getLoginUser(),
										503, null, friend);
								mXmppService.sendNewFriendMessage(friend.getUserId(), message1);
								break;
							case 2:
								mNextStepBtn.setText(R.string.send_msg);
								mNextStepBtn.setOnClickListener(new SendMsgListener());
								NewFriendMessage message2 = NewFriendMessage.createWillSendMessage(MyApplication.getInstance().getLoginUser(),
										508, null, mUser);
								mXmppService.sendNewFriendMessage(mUser.getUserId(), message2);
								FriendHelper.addFriendExtraOperation(friend.getOwnerId(), friend.getUserId());
								break;
							}
							ToastUtil.showToast(mContext, R.string.remove_blacklist_succ);
							// Reloads mFriend and rebuilds the menu from the row written above.
							updateFriendStatus();
						}
						ProgressDialogUtil.dismiss(mProgressDialog);
					}
				}, AttentionUser.class, params);
		addDefaultRequest(request);
	}

	/**
	 * EventBus delivers this on the main thread; any AddFriendEvent closes this profile.
	 */
	public void onEventMainThread(AddFriendEvent event) {
		finish();
	}

	/**
	 * Values for the KEY_TYPE extra, matching the mode notes on mType.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_MATE_FIND = 2;
	public static final int TYPE_MATE_RECEIVE = 3;
	public static final int TYPE_TA = 4;
	/**
	 * Balance that LoginHelper.isUbEnough must confirm before a greeting is sent or accepted.
	 */
	public static final int MATE_UB_NUM = 10;
	private LinearLayout mMateLayout;
	private Button mMateAcceptBtn;
	private Button mMateRefuseBtn;
	/**
	 * Greeting id from the intent in receive mode. The accept and refuse buttons do nothing while
	 * it is empty.
	 */
	private String mGreetId;
	private int mGreetStatus;
	private int mFrom;
	
	/**
	 * Handles the bottom button when no inner listener has replaced it, and also the accept and
	 * refuse buttons. Refuse goes straight to the request, while accept may first show a notice.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			if(isMyInfo) {
				startActivity(new Intent(this, BasicInfoEditActivity.class));
				finish();
			}else {
				showSendGreetDialog();
			}
			break;
		case R.id.btn_accept_mate:
			if(!TextUtils.isEmpty(mGreetId)) {
				showAcceptDialog();
			}
			break;
		case R.id.btn_refuse_mate:
			if(!TextUtils.isEmpty(mGreetId)) {
				acceptGreet(false);
			}
			break;
		}
	}
	
	/**
	 * Marks the greeting read on the server and posts GreetReadEvent with its id on success. The
	 * request is queued on the application under TAG, not through this activity's
	 * addDefaultRequest.
	 */
	private void readGreet() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		params.put("greetingId", mGreetId);
		StringJsonObjectRequest<Void> myReq = new StringJsonObjectRequest<Void>(AppConfig.getConfig().TA_GREET_READ,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(BasicInfoActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
						if (success) {
							EventBus.getDefault().post(new GreetReadEvent(mGreetId));
						}
					}
				}, Void.class, params);
		MyApplication.getInstance().addDefaultRequest(TAG, myReq);
	}
	
	/**
	 * Non-VIP users see a notice while the preference allows it. The preference is written on
	 * every toggle, so a ticked box hides the notice next time even if this dialog is cancelled.
	 */
	private void showAcceptDialog() {
		if(UbanSp.getInstance(MyApplication.getInstance()).isMateAcceptNotifyShow()&&!LoginHelper.isVip()) {
			final Dialog dialog = new Dialog(BasicInfoActivity.this, R.style.IMTheme_DialogStyle);
			dialog.setContentView(R.layout.dialog_mate_accept_notify);
			final LinearLayout checkBoxArea = (LinearLayout) dialog.findViewById(R.id.checkbox_area);
			final CheckBox checkBox = (CheckBox) checkBoxArea.findViewById(R.id.dialog_checkbox);
			Button sure = (Button) dialog.findViewById(R.id.sure);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			if(checkBox!=null) {
				checkBoxArea.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the area flips the box by hand and stores the inverse as the
						// show flag: checked means do not show again.
						if(checkBox.isChecked()) {
							checkBox.setChecked(false);
						}else {
							checkBox.setChecked(true);
						}
						UbanSp.getInstance(MyApplication.getInstance()).setMateAcceptNotifyShow(!checkBox.isChecked());
					}
				});
			}
			sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					acceptGreet(true);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else {
			acceptGreet(true);
		}
	}
	
	/**
	 * Accepting first requires a balance of MATE_UB_NUM; rejecting has no such check. Success
	 * posts the matching event, refreshes the login user after an accept, and hides the accept and
	 * refuse bar. A server failure shows operate_fail, and a network error shows only the network
	 * toast.
	 */
	private void acceptGreet(final boolean accept) {
		String url;
		if(accept) {
			if(!LoginHelper.isUbEnough(MATE_UB_NUM)) {
				ToastUtil.showToast(this, R.string.ub_not_enough_alert);
				return;
			}
			url = AppConfig.getConfig().TA_GREET_ACCEPT;
		}else {
			url = AppConfig.getConfig().TA_GREET_REJECT;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		params.put("greetingId", mGreetId);
		StringJsonObjectRequest<Void> myReq = new StringJsonObjectRequest<Void>(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(BasicInfoActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
						if (success) {
							if(accept) {
								EventBus.getDefault().post(new GreetAcceptEvent(mGreetId));
								LoginHelper.updateUserInfo();
							}else {
								EventBus.getDefault().post(new GreetRejectEvent(mGreetId));
							}
							mMateLayout.setVisibility(View.GONE);
						} else {
							ToastUtil.showMsg(BasicInfoActivity.this, R.string.operate_fail);
						}
					}
				}, Void.class, params);
		MyApplication.getInstance().addDefaultRequest(TAG, myReq);
	}
	
	/**
	 * Same notice-and-checkbox flow as showAcceptDialog, with its own preference, and it ends in
	 * sendGreet.
	 */
	private void showSendGreetDialog() {
		if(UbanSp.getInstance(MyApplication.getInstance()).isMateSendNotifyShow()&&!LoginHelper.isVip()) {
			final Dialog dialog = new Dialog(BasicInfoActivity.this, R.style.IMTheme_DialogStyle);
			dialog.setContentView(R.layout.dialog_mate_send_notify);
			final LinearLayout checkBoxArea = (LinearLayout) dialog.findViewById(R.id.checkbox_area);
			final CheckBox checkBox = (CheckBox) checkBoxArea.findViewById(R.id.dialog_checkbox);
			Button sure = (Button) dialog.findViewById(R.id.sure);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			if(checkBox!=null) {
				checkBoxArea.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(checkBox.isChecked()) {
							checkBox.setChecked(false);
						}else {
							checkBox.setChecked(true);
						}
						UbanSp.getInstance(MyApplication.getInstance()).setMateSendNotifyShow(!checkBox.isChecked());
					}
				});
			}
			sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					sendGreet();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else {
			sendGreet();
		}
	}
	
	/**
	 * Checks the balance locally and returns with a toast when it is short. Otherwise it sends a
	 * greeting from the login user to mUserId, and refreshes login user info on success.
	 */
	private void sendGreet() {
		if(!LoginHelper.isUbEnough(MATE_UB_NUM)) {
			ToastUtil.showToast(this, R.string.ub_not_enough_alert);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().getToken());
		params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
		params.put("toUserId", mUserId);
		StringJsonObjectRequest<Void> myReq = new StringJsonObjectRequest<Void>(AppConfig.getConfig().TA_GREET_SEND,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(BasicInfoActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {

					@Override
					public void onResponse(ObjectResult<Void> result) {
						boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
						if (success) {
							ToastUtil.showMsg(BasicInfoActivity.this, R.string.ta_mate_send_success);
							LoginHelper.updateUserInfo();
						} else {
							ToastUtil.showMsg(BasicInfoActivity.this, R.string.operate_fail);
						}
					}
				}, Void.class, params);
		MyApplication.getInstance().addDefaultRequest(TAG, myReq);
	}
	
	//以下内容为连接服务
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		// Clears the reference when the service connection is lost, so later code sees no service.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Keeps the service returned by the binder; the new-friend message sends in the
			// request handlers go through it.
			mXmppService = ((CoreService.CoreServiceBinder) service).getService();
		}
	};
	
}
