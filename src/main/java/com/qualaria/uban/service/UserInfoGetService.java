/*
 * Fetches a user's profile from the server in the background and applies it according to whose
 * profile it is. When the reply is the logged-in user's own profile, it replaces the cached user,
 * is written through UserDao and is announced with an UpdateUserInfoEvent. If a bound partner is
 * found, a second fetch for that partner is started through this same service. Any other user's
 * reply updates TaHelper when that user is the partner, then updates the friend relationship, and
 * a card UI refresh broadcast goes out when the relationship reports a change.
 */
package com.qualaria.uban.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.AppConstant;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.AttentionUser;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.broadcast.CardcastUiUpdateUtil;
import com.qualaria.uban.db.dao.UserDao;
import com.qualaria.uban.event.UpdateUserInfoEvent;
import com.qualaria.uban.helper.FriendHelper;
import com.qualaria.uban.helper.TaHelper;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class UserInfoGetService extends IntentService {
    private static final String TAG = UserInfoGetService.class.getName();

    /**
     * The id travels in the "userId" extra, which onHandleIntent reads back.
     */
    public static Intent newIntent(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoGetService.class);
        intent.putExtra("userId", userId);
        return intent;
    }

    public UserInfoGetService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The login user's id is kept only when the intent itself is null; for any non-null intent
        // the "userId" extra replaces it, and a missing extra yields null.
        String userId = MyApplication.getInstance().getLoginUser().getUserId();
        if (intent != null)
            userId = intent.getStringExtra("userId");
        getUserInfoAndStatus(userId);
    }

    /**
     * 获得用户信息和状态
     */
    private void getUserInfoAndStatus(String userId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("access_token", MyApplication.getInstance().getToken());
        paramsMap.put("userId", userId);

        StringJsonObjectRequest<User> request = new StringJsonObjectRequest<>(AppConfig.getConfig().USER_GET_URL,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                }, new StringJsonObjectRequest.Listener<User>() {

            @Override
            public void onResponse(ObjectResult<User> objectResult) {
                // Replies with another result code, or with no data, are dropped without any
                // change.
                if (objectResult.getResultCode() == Result.CODE_SUCCESS && objectResult.getData() != null) {
                    User user = objectResult.getData();
                    if (user.getUserId().equals(MyApplication.getInstance().getLoginUser().getUserId())) {
                        MyApplication.getInstance().setUser(user);
                        UserDao.getInstance().updateByUser(user);
                        EventBus.getDefault().post(new UpdateUserInfoEvent());

                        // The partner fetch needs the mate level, the found status, a non-empty
                        // partner id, and a partner id that differs from the user's own. Without
                        // that last check, a self-referencing id would restart this service for
                        // the user's own profile again and again.
                        if (user.getLevel() == AppConstant.USER_LEVEL_MATE && user.getMateStatus() == AppConstant.MATE_STATUS_FOUND &&
                                !TextUtils.isEmpty(user.getMateUserId()) && !user.getUserId().equals(user.getMateUserId())) {
                            // 同步伴侣信息
                            MyApplication.getInstance().startService(UserInfoGetService.newIntent(MyApplication.getInstance(), user.getMateUserId()));
                        } else {
                            // When any of those conditions fails, the stored partner is cleared.
                            TaHelper.clear();
                        }
                    } else {
                        if (user.getUserId().equals(MyApplication.getInstance().getLoginUser().getMateUserId()))
                            TaHelper.setTa(user);

                        AttentionUser attentionUser = user.getFriends();
                        // The relationship is recorded from the login user toward this user; a
                        // true return means it changed and the cards need redrawing.
                        boolean shouldUpdateUi = FriendHelper.updateFriendRelationship(MyApplication.getInstance().getLoginUser().getUserId(), user.getUserId(), attentionUser);
                        if (shouldUpdateUi) {
                            updateAllCardcastUi();
                        }
                    }
                }
            }
        }, User.class, paramsMap);
        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }


    /**
     * 更新名片ui
     */
    private void updateAllCardcastUi() {
        CardcastUiUpdateUtil.broadcastUpdateUi(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
