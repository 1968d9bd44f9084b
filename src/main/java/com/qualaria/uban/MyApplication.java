/*
 * Holds process-wide state reachable through the static getInstance: the cache directory path, a
 * lazily built FastVolley and BdLocationHelper, and a cached login user. getInstance returns null
 * until onCreate has run, so code that calls it, such as Area loading its asset, depends on the
 * application having started. getLoginUser re-reads the stored user id on every call and goes to
 * UserDao only when that id differs from the cached user's. The lazy getters and user accessors
 * are synchronized on this instance, so all callers share one FastVolley and one BdLocationHelper.
 */
package com.qualaria.uban;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.db.dao.UserDao;
import com.qualaria.uban.helper.BdLocationHelper;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.volley.FastVolley;

/**
 * The application: image loaders, the request queue and the logged-in user.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	/**
	 * 应用的缓存目录（图片缓存等），设置里显示和清除的就是它
	 */
	public String mAppDir;

	private FastVolley mFastVolley;
	private BdLocationHelper mBdLocationHelper;
	private User mUser;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the image setup below, so anything started from here can already use
		// getInstance.
		instance = this;
		// The app's internal cache directory; Android may delete files there when storage runs
		// low.
		mAppDir = getCacheDir().getAbsolutePath();

		// Java memory chunks: the native ones need Fresco's native libraries
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
		// Universal Image Loader must be initialized before any ImageLoader display call, so it
		// runs here with default settings.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Created on first use and then reused; synchronized so two threads can't build two queues.
	 */
	public synchronized FastVolley getFastVolley() {
		if (mFastVolley == null) {
			mFastVolley = new FastVolley(this);
		}
		return mFastVolley;
	}

	/**
	 * 加入请求队列，tag用于取消
	 */
	public void addDefaultRequest(String tag, Request<?> request) {
		getFastVolley().addDefaultRequest(tag, request);
	}

	public boolean isNetworkActive() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both make the result false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public synchronized BdLocationHelper getBdLocationHelper() {
		if (mBdLocationHelper == null) {
			mBdLocationHelper = new BdLocationHelper();
		}
		return mBdLocationHelper;
	}

	public String getToken() {
		return UserSp.getInstance(this).getAccessToken();
	}

	/**
	 * 当前登录用户，没有登录时为null
	 */
	public synchronized User getLoginUser() {
		// The id in UserSp decides the result: an empty id clears the cache, and an id different
		// from the cached user's reloads from the database, e.g. after switching from user A to B
		// the next call returns B.
		String userId = UserSp.getInstance(this).getUserId();
		if (TextUtils.isEmpty(userId)) {
			mUser = null;
		} else if (mUser == null || !userId.equals(mUser.getUserId())) {
			mUser = UserDao.getInstance().getUserByUserId(userId);
		}
		return mUser;
	}

	/**
	 * Replaces the cached user without touching UserSp; getLoginUser keeps it only while its
	 * userId matches the stored id.
	 */
	public synchronized void setUser(User user) {
		mUser = user;
	}
}
