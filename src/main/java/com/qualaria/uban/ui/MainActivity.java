/*
 * Entry screen that takes one of three paths on creation: a guide pager on first run, a redirect
 * to LoginHistoryActivity when no user or token is held, or the three-tab main UI. The tab UI
 * keeps one Fragment per tab in mFragments, indexed by the TAB_ constants and matched by position
 * to TAB_TAGS and TAB_TITLES. It switches tabs by hiding and showing fragments inside one
 * transaction. Once entered, it registers for EventBus events, binds and starts CoreService, and
 * starts the update check. onDestroy undoes only what was set up, so the guide and redirect paths
 * leave nothing to release.
 */
package com.qualaria.uban.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.event.JumpToFriendEvent;
import com.qualaria.uban.event.JumpToTaEvent;
import com.qualaria.uban.event.LogoutEvent;
import com.qualaria.uban.event.NewVersionEvent;
import com.qualaria.uban.event.ReConnectEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.service.UpdateCheckService;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.ui.account.LoginHistoryActivity;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.discovery.DiscoveryFragment;
import com.qualaria.uban.ui.guide.GuideViewpager;
import com.qualaria.uban.ui.me.MeFragment;
import com.qualaria.uban.ui.ta.TaFragment;
import com.qualaria.uban.util.ComUtil;
import com.qualaria.uban.xmpp.CoreService;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 主界面（启动界面）：第一次进入时先显示引导页；没有登录时转到登录界面；已登录时显示Ta、发现、我三个标签，并启动XMPP服务、版本检测和用户信息同步
 */
public class MainActivity extends BaseActivity {
	private static final int TAB_TA = 0;
	private static final int TAB_DISCOVERY = 1;
	private static final int TAB_ME = 2;
	/**
	 * These arrays are indexed by the TAB_ constants, so their order must stay Ta, discovery, me.
	 */
	private static final String[] TAB_TAGS = {"tab_ta", "tab_discovery", "tab_me"};
	private static final int[] TAB_TITLES = {R.string.tab_ta, R.string.tab_discovery, R.string.tab_me};

	private RadioGroup mTabGroup;
	/**
	 * An entry is null until its tab is first shown or a restored fragment is found by its tag.
	 */
	private Fragment[] mFragments = new Fragment[TAB_TAGS.length];

	/**
	 * Non-null only while connected; the LogoutEvent handler falls back to stopService when it is
	 * null.
	 */
	private CoreService mXmppService;
	/**
	 * Records whether bindService succeeded, so onDestroy unbinds only a connection that exists;
	 * unbinding one that was never bound throws IllegalArgumentException.
	 */
	private boolean mBind;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppService = ((CoreService.CoreServiceBinder) service).getService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UbanSp.getInstance(this).isFirstIn()) {
			showGuide();
		} else {
			enter();
		}
	}

	/**
	 * 第一次进入应用时显示引导页；第三页的进入按钮之后照常启动
	 */
	private void showGuide() {
		GuideViewpager pager = new GuideViewpager(this);
		final List<View> pages = pager.initPageView(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guide is marked as seen before entering, so the next launch goes straight to
				// enter(). enter() then replaces the pager with the tab layout or finishes toward
				// login.
				UbanSp.getInstance(MainActivity.this).hasIn();
				enter();
			}
		});
		// Each page is a ready-made view from initPageView. instantiateItem attaches it and
		// returns the view itself as the key, which is why isViewFromObject compares by identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}

	private void enter() {
		User user = MyApplication.getInstance().getLoginUser();
		// Both a user and a non-empty token are required. If either is missing, the user is sent
		// to login and this activity finishes, skipping all the setup below.
		if (user == null || TextUtils.isEmpty(MyApplication.getInstance().getToken())) {
			startActivity(new Intent(this, LoginHistoryActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		// Fragments restored after a recreation are found again by their tags
		for (int i = 0; i < TAB_TAGS.length; i++) {
			mFragments[i] = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
		}
		mTabGroup = (RadioGroup) findViewById(R.id.main_tabs);
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.tab_ta) {
					showTab(TAB_TA);
				} else if (checkedId == R.id.tab_discovery) {
					showTab(TAB_DISCOVERY);
				} else if (checkedId == R.id.tab_me) {
					showTab(TAB_ME);
				}
			}
		});
		// Checking the first tab fires the listener set just above, which creates and shows the Ta
		// fragment; the listener must be in place before this call.
		mTabGroup.check(R.id.tab_ta);

		// Registration happens only on this path, which is why onDestroy checks isRegistered
		// before unregistering.
		EventBus.getDefault().register(this);
		// The binding supplies mXmppService for logout. startCoreService starts the service with
		// credentials, which keeps it running beyond the binding.
		mBind = bindService(CoreService.getIntent(), mServiceConnection, BIND_AUTO_CREATE);
		startCoreService();
		startService(new Intent(this, UpdateCheckService.class));
		LoginHelper.updateUserInfo();

		// 第一次进入时显示帮助
		if (UbanSp.getInstance(this).shouldShowHelp()) {
			// The flag is cleared before the dialog shows, so the help appears at most once even
			// if the activity is destroyed while it is open.
			UbanSp.getInstance(this).setShouldShowHelp(false);
			showHelpDialog();
		}
	}

	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (mBind) {
			unbindService(mServiceConnection);
			mBind = false;
		}
		super.onDestroy();
	}

	/**
	 * 以登录用户和保存的密码（md5）登录XMPP
	 */
	private void startCoreService() {
		User user = MyApplication.getInstance().getLoginUser();
		// Nothing is started without a loaded user; the password passed on is the md5 saved in
		// UserSp, not anything typed here.
		if (user != null) {
			startService(CoreService.getIntent(this, user.getUserId(),
					UserSp.getInstance(this).getPassword(), user.getNickName()));
		}
	}

	/**
	 * 显示一个标签，其他的隐藏；标签的Fragment在第一次显示时创建
	 */
	private void showTab(int tab) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// Only the chosen tab is added or shown. Other existing tabs are hidden, never
			// removed, so their fragments keep their state across switches.
			if (i == tab) {
				if (mFragments[i] == null) {
					// Created lazily and added under its tag, so findFragmentByTag in enter() can
					// recover it after recreation.
					mFragments[i] = createFragment(i);
					ft.add(R.id.main_content, mFragments[i], TAB_TAGS[i]);
				} else {
					ft.show(mFragments[i]);
				}
			} else if (mFragments[i] != null) {
				ft.hide(mFragments[i]);
			}
		}
		// commitAllowingStateLoss lets a switch run even after onSaveInstanceState, for example
		// from an event arriving while paused; such a change may then be lost on restore.
		ft.commitAllowingStateLoss();
		getSupportActionBar().setTitle(TAB_TITLES[tab]);
	}

	private Fragment createFragment(int tab) {
		switch (tab) {
		case TAB_TA:
			return new TaFragment();
		case TAB_DISCOVERY:
			return new DiscoveryFragment();
		// The default branch covers TAB_ME and any other index.
		default:
			return new MeFragment();
		}
	}

	/**
	 * 帮助：说明文字；确定后到发现页显示吐槽圈和伴侣服务入口的引导
	 */
	public void showHelpDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.help_title)
				.setMessage(R.string.help_content)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// check() fires the tab listener synchronously, which creates the
						// discovery fragment if needed, so the cast on the next line finds it in
						// mFragments.
						mTabGroup.check(R.id.tab_discovery);
						((DiscoveryFragment) mFragments[TAB_DISCOVERY]).showHelp();
					}
				})
				.create().show();
	}

	/**
	 * 到Ta标签（已开通伴侣服务的用户在发现页点伴侣服务时）
	 */
	public void onEventMainThread(JumpToTaEvent event) {
		// Going through the RadioGroup keeps the checked button, the visible fragment and the
		// title in step.
		mTabGroup.check(R.id.tab_ta);
	}

	/**
	 * 好友不足时去结交好友：到发现标签，那里是吐槽圈的入口
	 */
	public void onEventMainThread(JumpToFriendEvent event) {
		mTabGroup.check(R.id.tab_discovery);
	}

	/**
	 * 退出登录（我的页面、修改密码之后、强制更新时拒绝更新）：清除登录信息，退出XMPP，回到登录界面。
	 * 新任务打开登录界面，其余界面一并关闭
	 */
	public void onEventMainThread(LogoutEvent event) {
		// Credentials are cleared first. XMPP is logged out through the bound service when it is
		// connected; otherwise the service is only stopped.
		UserSp.getInstance(this).clearUserInfo();
		if (mXmppService != null) {
			mXmppService.logout();
		} else {
			stopService(CoreService.getIntent());
		}
		Intent intent = new Intent(this, LoginHistoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * XMPP发送时未连接：重新登录
	 */
	public void onEventMainThread(ReConnectEvent event) {
		// Logs in again with the same stored md5 password; nothing happens if no user is loaded.
		startCoreService();
	}

	/**
	 * 有新版本：与设置中的检查更新一样；强制更新时不可取消，拒绝即退出登录
	 */
	public void onEventMainThread(final NewVersionEvent event) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.version_check_success);
		// A forced update leaves only two ways out, updating or logging out. The dialog cannot be
		// cancelled, and the negative button posts LogoutEvent, which the handler above turns into
		// a full logout.
		if (event.isForceUpdate()) {
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.logout_uban, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EventBus.getDefault().post(new LogoutEvent());
				}
			});
		} else {
			builder.setCancelable(true);
		}
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The update URL opens outside the app, and this activity stays as it is.
				ComUtil.openExternalBrowser(MainActivity.this, event.getUrl());
			}
		});
		builder.create().show();
	}
}
