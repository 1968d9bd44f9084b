/*
 * Runs an Android service that owns one XMPP connection for the logged-in user, keeps its chat and
 * receipt helpers in step with that connection, and posts system notifications for incoming
 * messages. Callers start it with the intent from getIntent(context, id, password, nick).
 * onStartCommand stores the credentials, rebuilds the connection manager when the configured host
 * or port has changed, and logs in. Connection events pass through mNotifyConnectionListener to
 * ListenerManager as state codes. A login with the matching account calls init, which builds or
 * resets the helpers and fetches offline messages. Bound clients reach the instance through
 * CoreServiceBinder to send messages, check authentication or log out.
 */
package com.qualaria.uban.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.qualaria.uban.AppConfig;
import com.qualaria.uban.AppConstant;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.broadcast.NotifyReceiver;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.event.ReConnectEvent;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.circle.FriendsCircleActivity;
import com.qualaria.uban.ui.message.NewFriendActivity;
import com.qualaria.uban.ui.ta.TaMailBoxActivity;
import com.qualaria.uban.ui.ta.adapter.TaMailBoxFragmentAdapter;
import com.qualaria.uban.util.Constants;
import com.qualaria.uban.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * @className：CoreService
 * @description: 管理XMPP的服务，包括连接、重连、退出、发送消息等处理
 */
public class CoreService extends Service {
	static final String TAG = "Xmpp CoreService";
	
	/**
	 * Gates the Log.e calls in the connection callbacks, onStartCommand and logout; the Log.d
	 * calls ignore it.
	 */
	static final boolean DEBUG = true;
	
	/**
	 * One shared explicit intent naming this service by package and class; getIntent() returns
	 * this same instance on every call, so callers that add extras to it change it for everyone.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.qualaria.uban",
				"com.qualaria.uban.xmpp.CoreService"));
	}
	
	public static Intent getIntent() {
		return SERVICE_INTENT;
	}
	
	private static final String EXTRA_LOGIN_USER_ID = "login_user_id";
	private static final String EXTRA_LOGIN_PASSWORD = "login_password";
	private static final String EXTRA_LOGIN_NICK_NAME = "login_nick_name";
	
	/**
	 * Builds the start intent whose three extras onStartCommand reads back by the same keys.
	 */
	public static Intent getIntent(Context context, String loginUserId,
			String password, String nickName) {
		Intent intent = new Intent(context, CoreService.class);
		intent.putExtra(EXTRA_LOGIN_USER_ID, loginUserId);
		intent.putExtra(EXTRA_LOGIN_PASSWORD, password);
		intent.putExtra(EXTRA_LOGIN_NICK_NAME, nickName);
		return intent;
	}

	private NotificationManager mNotificationManager= null;
	/**
	 * Every notification uses this one fixed id, so a new message replaces the previous
	 * notification instead of stacking a second one.
	 */
	private int notifyId = 1003020303;
	/**
	 * 发送通知消息（可提供相对应的接口，把新消息内容显示在通知消息上）
	 */
	public  void notificationMessage(ChatMessage chatMessage){
		// The checks below return early, without notifying, for a null message, the notify switch
		// turned off in UbanSp, the IS_NOTIFICATION preference being false, or a message sent by
		// the logged-in user.
		if (chatMessage == null) {
			return;
		}
		final int messageType = chatMessage.getType();
		if(!UbanSp.getInstance(MyApplication.getInstance()).isNotifyOn()) {
			return;
		}
		
		boolean isNotification = PreferenceUtils.getBoolean(this,Constants.IS_NOTIFICATION);
		if (!isNotification) {
			return;
		}
		
		if (chatMessage.getFromUserId().equals(MyApplication.getInstance().getLoginUser().getUserId())) {
			return;
		}
		
		String contentTitle = chatMessage.getFromUserName();
		Intent pushIntent = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent pushPendingIntent = PendingIntent.getActivity(getApplicationContext(),0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
		String contentText = "";
		PendingIntent contentIntent;
		// The sender id decides the layout: 10006 maps push types to circle, mailbox or Q&A
		// screens; 10000 always opens a chat; any other sender is a normal chat whose message type
		// picks the text.
		if (chatMessage.getFromUserId().equals("10006")) {
			switch (messageType) {
	        case AppConstant.PUSH_TYPE_CIRCLE_NEW:
	        case AppConstant.PUSH_TYPE_CIRCLE_COMMENT:
	        case AppConstant.PUSH_TYPE_CIRCLE_COMMENT2:
	        case AppConstant.PUSH_TYPE_CIRCLE_REWARD:
	        case AppConstant.PUSH_TYPE_CIRCLE_DISPISE:
	        case AppConstant.PUSH_TYPE_CIRCLE_REPORT:
	        	contentTitle = getResources().getString(R.string.anonymity);
	            Intent anonymousIntent = new Intent(getApplicationContext(), FriendsCircleActivity.class);
	            // All PendingIntents here use request code 0 with FLAG_UPDATE_CURRENT, so one for
	            // the same target replaces the extras of any earlier one instead of creating
	            // another.
	            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, anonymousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            contentText = "收到一条吐槽圈消息";
	            break;
	        case AppConstant.PUSH_TYPE_GREET_RECEIVE:
	        case AppConstant.PUSH_TYPE_GREET_READ:
	        case AppConstant.PUSH_TYPE_GREET_REJECT:
	        case AppConstant.PUSH_TYPE_GREET_ACCEPT:
	        case AppConstant.PUSH_TYPE_MATE_SEPARATE:
	        	Intent intentTa = new Intent(getApplicationContext(), TaMailBoxActivity.class);
	        	// Only a received greeting opens the mailbox on its received tab; the others use its
	        	// default tab.
	        	if (messageType == AppConstant.PUSH_TYPE_GREET_RECEIVE) {
	        		intentTa.putExtra(TaMailBoxActivity.KEY_TAB, TaMailBoxFragmentAdapter.TAB_RECEIVED);
				}
	            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentTa, PendingIntent.FLAG_UPDATE_CURRENT);
	            contentText = "收到一条觅缘消息";
	            break;
	        case AppConstant.PUSH_TYPE_TA_QUESTION:
	        	
	        	// The Q&A push opens a chat with the logged-in user's mate, not with the sender,
	        	// through a broadcast to NotifyReceiver.
	        	Intent intentQna = NotifyReceiver
						.chatIntent(getApplicationContext(), MyApplication
								.getInstance().getLoginUser().getMateUserId(),
								1);
	    		contentIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0,
	    				intentQna, PendingIntent.FLAG_UPDATE_CURRENT);
	            contentTitle = "系统推送";
	            contentText = "爱情问答";
	            break;
	        // Push types not listed here post no notification at all.
	        default:
	        	return;
	        }
			
		} else if (chatMessage.getFromUserId().equals("10000")) {
			// Messages from 10000 are not filtered by type; every one opens a chat with that
			// sender.
			Intent chatIntent = NotifyReceiver
					.chatIntent(getApplicationContext(), chatMessage.getFromUserId(), 1);
			contentIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0,
					chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentTitle = "系统消息";
			contentText = "收到一条系统消息";
		} else {
			Intent chatIntent = NotifyReceiver
					.chatIntent(getApplicationContext(), chatMessage.getFromUserId(), 1);
			contentIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0,
					chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	        // Each known type gets a fixed text, and only type 1 shows the message content itself;
	        // for example, a type 3 message shows the voice text, and a type 7 message hits the
	        // default and posts nothing.
	        switch (messageType) {
	            case 1:
	            	contentText = chatMessage.getContent();
	                break;
	            case 10:
	                contentText = "系统消息";
	                break;
	            case 2:
	            	contentText = "收到一张新图片";
	                break;
	            case 3:
	            	contentText = "收到一段新的语音";
	                break;
	            case 8:
	            	contentText = "收到一张名片";
	                break;
	            case 4:
	            	contentText = "收到一个地址";
	                break;
	            case 5:
	            	contentText = "收到一个动画表情";
	                break;
	            case 9:
	            	contentText = "收到新文件";
	                break;
	            case 6:
	            	contentText = "收到新录像";
	                break;
	            // Type 503 replaces the chat broadcast set above with a direct launch of
	            // NewFriendActivity.
	            case 503:
	            	Intent newFriendIntent = new Intent(getApplicationContext(), NewFriendActivity.class);
	                contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, newFriendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                contentText = "新朋友邀请";
	                break;
	            default:
	            	return;
	        }
		}

        // The NotificationManager is fetched once and reused for later messages.
        if(mNotificationManager == null){
    		mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    	
    	String fromUserId = chatMessage.getFromUserId();
    	// The lookup is keyed by the logged-in user and the sender; if no friend is found, the
    	// notification is still posted.
    	Friend friend = FriendDao.getInstance().getFriend(MyApplication.getInstance().getLoginUser().getUserId(), fromUserId);
    	
    	// 私密、免打扰或已删除的好友不弹出通知
    	if (friend != null 
    			&& (friend.getSecretStatus() == 1 
    			|| friend.getSilenceStatus() == 1
    			|| friend.getStatus() == -1)) {

		}else{

			mBuilder.setContentIntent(contentIntent);
			mBuilder.setContentTitle(chatMessage == null ? "新消息": contentTitle)
					.setContentText(contentText)
					.setTicker("您有一条新的信息..")
					.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setAutoCancel(true).setOngoing(false);
			// 将AutoCancel设为true后，当您点cell后，状态列中的Notification会自动消失
	
			boolean isAudio = UbanSp.getInstance(
					MyApplication.getInstance()).isNotifyAudioOn();
			// The two switches pick the defaults: sound only, vibration only, or both; when both
			// are off, setDefaults is never called.
			boolean isVibrate = UbanSp.getInstance(
					MyApplication.getInstance()).isNotifyVibrateOn();
			if (isAudio && !isVibrate) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}
			if (isVibrate && !isAudio) {
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			if (isAudio && isVibrate) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE);
			}
	
			// Before Lollipop the full app icon is the small icon; from Lollipop on, a separate
			// small icon is tinted gray and the app icon becomes the large icon.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.setSmallIcon(R.drawable.icon);
			} else {
				mBuilder.setSmallIcon(R.drawable.ic_small_notification);
				mBuilder.setColor(getResources().getColor(R.color.gray));
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
			}
			// 设置通知小ICON
	
			mNotificationManager.notify(notifyId, mBuilder.build());
		}
	}

	private String mLoginUserId;
	private String mLoginPassword;
	private String mLoginNickName;

	/**
	 * Created in initConnection and dropped in release; a non-null value means a connection
	 * manager exists for the current host and port.
	 */
	private XmppConnectionManager mConnectionManager;
	
	/**
	 * The receipt and chat managers are built on the authenticated connection in init and nulled
	 * in release, so sends fail over to the error path until the next successful login.
	 */
	private ReceiptManager mReceiptManager;
	
	private XChatManager mXChatManager;
	
	private SmackAndroid mSmackAndroid;

	@Override
	public void onCreate() {
		super.onCreate();
		// Smack's Android setup runs once per service lifetime and is undone in onDestroy.
		mSmackAndroid = SmackAndroid.init(this);
		// The binder is created here so that onBind, which runs after onCreate, returns a non-null
		// instance.
		mBinder = new CoreServiceBinder();
		Log.d(TAG, "CoreService OnCreate");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "CoreService onBind");
		return mBinder;
	}
	
	private NotifyConnectionListener mNotifyConnectionListener = new NotifyConnectionListener() {

		@Override
		public void notifyConnectionClosedOnError(Exception arg0) {
			if(DEBUG) {
				Log.e(TAG, "连接异常断开");
			}
			// Both kinds of disconnect report state 1, the same as connecting reports 2 and a
			// connection or login reports 3.
			ListenerManager.getInstance().notifyAuthStateChange(1);
		}

		@Override
		public void notifyConnectionClosed() {
			if(DEBUG) {
				Log.e(TAG, "连接断开");
			}
			ListenerManager.getInstance().notifyAuthStateChange(1);
		}

		@Override
		public void notifyConnected(XMPPConnection arg0) {
			if(DEBUG) {
				Log.e(TAG, "Xmpp已经连接");
			}
			ListenerManager.getInstance().notifyAuthStateChange(3);
		}

		@Override
		public void notifyAuthenticated(XMPPConnection con) {
			if(DEBUG) {
				Log.e(TAG, "Xmpp已经认证");
			}
			// The user part of the connection's full XMPP address is compared with the id given to
			// onStartCommand; if they differ, the stored credentials are used to log in again
			// instead of running init.
			String path = con.getUser();
			String username = StringUtils.parseName(path);
			if(!username.equals(mLoginUserId)){
				//XMPP的帐号跟程序登陆的帐号不匹配，重新登陆
				if(DEBUG){
					Log.e(TAG, "Xmpp登陆账号不匹配，重新登陆");
				}
				mConnectionManager.login(mLoginUserId, mLoginPassword);
			}else{
				init();
				ListenerManager.getInstance().notifyAuthStateChange(3);
			}
		}

		@Override
		public void notifyConnecting() {
			ListenerManager.getInstance().notifyAuthStateChange(2);
		}

	};

	private void initConnection() {
		mConnectionManager = new XmppConnectionManager(this,
				mNotifyConnectionListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing the connection comes before Smack's own teardown below.
		release();
		if (mSmackAndroid != null) {
			mSmackAndroid.onDestroy();
			mSmackAndroid = null;
		}
		Log.d(TAG, "CoreService onDestroy");
	}
	
	/**
	 * Nulling the helpers makes init build new ones on the next authenticated connection, and a
	 * null manager makes onStartCommand create a new one.
	 */
	private void release(){
		if(mConnectionManager != null){
			mConnectionManager.release();
			mConnectionManager = null;
		}
		mReceiptManager = null;
		mXChatManager = null;
	}

	public class CoreServiceBinder extends Binder {
		public CoreService getService() {
			return CoreService.this;
		}
	}

	private CoreServiceBinder mBinder;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "CoreService onStartCommand:" + flags);
		// A null intent keeps the credentials from the previous start, so the login below reuses
		// them.
		if (intent != null) {
			mLoginUserId = intent.getStringExtra(EXTRA_LOGIN_USER_ID);
			mLoginPassword = intent.getStringExtra(EXTRA_LOGIN_PASSWORD);
			mLoginNickName = intent.getStringExtra(EXTRA_LOGIN_NICK_NAME);
		}
		if(DEBUG) {
			Log.e(TAG, "登陆Xmpp账户为   " + "mLoginUserId：" + mLoginUserId);
		}
		if(mConnectionManager != null){
			String host = AppConfig.getConfig().XMPPHost;
			int port = AppConfig.getConfig().XMPP_PORT;
			// An existing manager is kept only if its host and port exactly match the current
			// AppConfig values; a null host, port 0 or any difference releases it. For example, a
			// manager on port 5222 is rebuilt when the config says 5223.
			if(mConnectionManager.getHost() == null
					|| mConnectionManager.getPort() == 0
					|| ! mConnectionManager.getHost().equals(host)
					|| mConnectionManager.getPort() != port){
				release();
				if(DEBUG){
					Log.e(TAG, "重新创建ConnectionManager");
				}
			}
		}
		if(mConnectionManager == null){
			initConnection();
		}
		// Login is only attempted with a non-empty id and password; otherwise the new manager
		// stays idle.
		if(!TextUtils.isEmpty(mLoginUserId) && !TextUtils.isEmpty(mLoginPassword)){
			mConnectionManager.login(mLoginUserId, mLoginPassword);	
		}
		// START_NOT_STICKY: if the system kills the service, it is not restarted until something
		// starts it again.
		return START_NOT_STICKY;
	}
	
	public boolean isAuthenticated(){
		// False before the first start and after release, since there is then no manager to ask.
		return mConnectionManager != null && mConnectionManager.isAuthenticated();
	}
	
	public void logout(){
		if(DEBUG) {
			Log.e(TAG, "Xmpp登出");
		}
		if(mConnectionManager != null){
			mConnectionManager.logout();
		}
		// Stopping the service leads to onDestroy, which releases the connection manager and
		// helpers.
		stopSelf();
	}

	private void init() {
		// Only runs on an authenticated connection. Existing helpers are reset instead of
		// recreated, so a reconnect keeps the same receipt and chat manager objects.
		if (isAuthenticated()) {
			if (mReceiptManager == null) {
				mReceiptManager = new ReceiptManager(mConnectionManager
						.getConnection());
			} else {
				mReceiptManager.reset();
			}
			if (mXChatManager == null) {
				mXChatManager = new XChatManager(this, mConnectionManager
						.getConnection());
			} else {
				mXChatManager.reset();
			}
			mConnectionManager.handleOfflineMessage();
		}
	}

	public void sendChatMessage(String toUserId, ChatMessage chatMessage) {
		// These three logs only report which precondition is missing; the decision is made by the
		// combined check below.
		if (mXChatManager == null) {
			Log.d(TAG, "mXChatManager==null");
		}
		if(!isAuthenticated()) {
			Log.d(TAG, "isAuthenticated==false");
		}
		if (mReceiptManager == null) {
			Log.d(TAG, "mReceiptManager==null");
		}
		if (mXChatManager != null
				&& isAuthenticated()
				&& mReceiptManager != null) {
			// The message is registered with the receipt manager before it is sent.
			mReceiptManager.addWillSendMessage(toUserId, chatMessage,ReceiptManager.SendType.NORMAL);
			mXChatManager.sendMessage(toUserId, chatMessage);
		} else {
			// If any precondition fails, the message is reported with send state 2 under its _id,
			// and a ReConnectEvent asks for the connection to be restored.
			ListenerManager.getInstance().notifyMessageSendStateChange(mLoginUserId, 
					toUserId, chatMessage.get_id(), 
					2);
			EventBus.getDefault().post(new ReConnectEvent());
		}
	}
	
	public void sendNewFriendMessage(String toUserId,NewFriendMessage newFriendMessage){
		if (mXChatManager != null
				&& isAuthenticated()
				&& mReceiptManager != null) {
			mReceiptManager.addWillSendMessage(toUserId, newFriendMessage, ReceiptManager.SendType.PUSH_NEW_FRIEND);
			mXChatManager.sendMessage(toUserId, newFriendMessage);
		} else {
			// Unlike sendChatMessage, a failed friend request only reports state 2 and posts no
			// ReConnectEvent.
			ListenerManager.getInstance().notifyNewFriendSendStateChange(toUserId,newFriendMessage,2);
		}
	}
}
