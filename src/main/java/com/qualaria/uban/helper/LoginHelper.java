/*
 * Records a successful login or registration in three places that must agree: the User row through
 * UserDao, the account fields in UserSp and the in-memory user in MyApplication. The public
 * setters differ only in where the user id, token, telephone and password come from, and all end
 * in saveLoginUser. Step 2 of registration reads the user saved by step 1, so it must run after
 * it. The remaining methods read or refresh that in-memory user.
 */
package com.qualaria.uban.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.LoginRegisterResult;
import com.qualaria.uban.bean.RegisterResult;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.db.dao.UserDao;
import com.qualaria.uban.service.UserInfoGetService;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.volley.ObjectResult;

/**
 * Keeps the logged-in user: the user row in the database, the account in {@link UserSp} and the
 * user in memory ({@link MyApplication#getLoginUser()}).
 */
public class LoginHelper {

	/**
	 * 手机注册第一步成功：保存用户和token
	 *
	 * @return false when the reply carries no user id or token
	 */
	public static boolean setLoginUser_Step1(Context context, String telephone, ObjectResult<RegisterResult> result) {
		// An empty password is stored at this step.
		return setLoginUser(context, telephone, "", result);
	}

	/**
	 * 微信注册第一步成功：保存用户和token，没有手机号
	 */
	public static boolean setLoginUser_WCStep1(Context context, ObjectResult<RegisterResult> result) {
		return setLoginUser(context, "", "", result);
	}

	/**
	 * 注册第二步（设置密码）成功：保存密码，以及回复里更新了的token和用户
	 */
	public static boolean setLoginUser_Step2(Context context, String md5Password, ObjectResult<RegisterResult> result) {
		User user = MyApplication.getInstance().getLoginUser();
		if (result == null || result.getData() == null || user == null) {
			return false;
		}
		RegisterResult data = result.getData();
		// When the reply lacks a token, the token from step 1 is kept; when it lacks a user, the
		// in-memory user is kept.
		String accessToken = TextUtils.isEmpty(data.getAccess_token()) ? MyApplication.getInstance().getToken()
				: data.getAccess_token();
		User newUser = data.getUser() != null ? data.getUser() : user;
		// The user id and telephone are taken from the user saved in step 1, not from the reply.
		return saveLoginUser(context, user.getUserId(), accessToken, newUser, user.getTelephone(), md5Password);
	}

	/**
	 * 登录成功：保存用户、token和密码
	 *
	 * @return false when the reply carries no user id or token
	 */
	public static boolean setLoginUser(Context context, String telephone, String md5Password,
			ObjectResult<? extends LoginRegisterResult> result) {
		if (result == null || result.getData() == null) {
			return false;
		}
		LoginRegisterResult data = result.getData();
		return saveLoginUser(context, data.getUserId(), data.getAccess_token(), data.getUser(), telephone, md5Password);
	}

	private static boolean saveLoginUser(Context context, String userId, String accessToken, User user,
			String telephone, String md5Password) {
		// Nothing is saved unless both an id and a token are present, so none of the three stores
		// receives a partial login.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
			return false;
		}
		if (user == null) {
			user = new User();
		}
		// The id from the reply overrides any id on the user object, while a telephone already on
		// the user wins over the one passed in; a user with an empty telephone and telephone 123
		// passed ends up with 123.
		user.setUserId(userId);
		if (TextUtils.isEmpty(user.getTelephone())) {
			user.setTelephone(telephone == null ? "" : telephone);
		}
		UserDao.getInstance().createOrUpdateUser(user);

		UserSp sp = UserSp.getInstance(context);
		sp.setUserId(userId);
		sp.setTelephone(user.getTelephone());
		// null becomes an empty string before it reaches UserSp.
		sp.setPassword(md5Password == null ? "" : md5Password);
		sp.setAccessToken(accessToken);
		// The in-memory user is set last, after the database row and the preferences are written.
		MyApplication.getInstance().setUser(user);
		return true;
	}

	/**
	 * 绑定手机成功后更新当前用户的手机号
	 */
	public static void bindPhone(String telephone) {
		User user = MyApplication.getInstance().getLoginUser();
		if (user == null) {
			return;
		}
		user.setTelephone(telephone);
		// The in-memory user was changed directly above, so only the database row and the stored
		// telephone remain to be updated.
		UserDao.getInstance().updateByUser(user);
		UserSp.getInstance(MyApplication.getInstance()).setTelephone(telephone);
	}

	/**
	 * 当前用户的U币是否够支付amount
	 */
	public static boolean isUbEnough(int amount) {
		User user = MyApplication.getInstance().getLoginUser();
		// With no logged-in user the answer is false; an amount of 0 passes for any user whose
		// money is not negative.
		return user != null && user.getMoney() >= amount;
	}

	public static boolean isVip() {
		User user = MyApplication.getInstance().getLoginUser();
		return user != null && user.getVip() > 0;
	}

	/**
	 * 从服务器重新获取当前用户的信息（完成后发出UpdateUserInfoEvent）
	 */
	public static void updateUserInfo() {
		MyApplication app = MyApplication.getInstance();
		User user = app.getLoginUser();
		if (user != null) {
			app.startService(UserInfoGetService.newIntent(app, user.getUserId()));
		}
	}
}
