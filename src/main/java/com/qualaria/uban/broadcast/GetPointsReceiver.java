/*
 * Reports a share to the server and shows a toast when it earns a reward. newIntent aims an intent
 * at this receiver with the share type. Only when a user is logged in does onReceive post the
 * token, user id and share type. On a response that defaultParser accepts, it hands the reward
 * string to a Handler under KEY. The Handler then shows a fixed success message if that string is
 * non-empty; the reward value itself is not displayed.
 */
package com.qualaria.uban.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.GetPointResp;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class GetPointsReceiver extends BroadcastReceiver {

    private static final String TAG = GetPointsReceiver.class.getName();

    public static final String SHARE_TYPE = "share_type";

    public static final int SHARE_TYPE_WECHAT = 1;
    public static final int SHARE_TYPE_SINA = 2;

    private Handler handler;
    private final String KEY = "result";

    /**
     * @param context
     * @param type
     *            1表示微信朋友圈，2表示微博
     * @return
     */
    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, GetPointsReceiver.class);
        intent.putExtra(SHARE_TYPE, type);
        return intent;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A new Handler is built on every onReceive. With no Looper argument it binds to the
        // thread running onReceive, and the response listener reads this field when the reply
        // arrives.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                if (data != null) {
                    String points = data.getString(KEY);
                    if (!TextUtils.isEmpty(points)) {
                        ToastUtil.showMsgLong(context, R.string.menu_share_success);
                    }
                }
            }
        };
        if (intent != null && MyApplication.getInstance().getLoginUser() != null) {
            Map<String, String> paramsPost = new HashMap<>();
            paramsPost.put("access_token", MyApplication.getInstance().getToken());
            paramsPost.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
            // A missing extra defaults to SHARE_TYPE_WECHAT; the int becomes text by
            // concatenation, so SHARE_TYPE_SINA is sent as "2".
            paramsPost.put("sharedType", intent.getIntExtra(SHARE_TYPE, SHARE_TYPE_WECHAT)+"");
            StringJsonObjectRequest<GetPointResp> request = new StringJsonObjectRequest<>(AppConfig.getConfig().USER_SHARE_GET_POINT,
                    new Response.ErrorListener() {
                        // Network errors are ignored, so a failed request shows nothing.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, new StringJsonObjectRequest.Listener<GetPointResp>() {
                        @Override
                        public void onResponse(ObjectResult<GetPointResp> result) {
                            boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
                            if (success) {
                                Message msg = handler.obtainMessage();
                                Bundle data = new Bundle();
                                // The reward is stored under KEY, the same key handleMessage
                                // reads, so the two must stay in step.
                                data.putString(KEY, result.getData().getReward());
                                msg.setData(data);
                                handler.sendMessage(msg);
                            }
                        }
                    }, GetPointResp.class, paramsPost);
            // The request is queued under TAG, which is the receiver's class name.
            MyApplication.getInstance().addDefaultRequest(TAG, request);
        }
    }
}
