/*
 * Shows the account safety screen with phone and WeChat binding entries. Tapping the phone entry
 * opens ChangePhoneActivity, and tapping WeChat starts WechatAuth only while the logged-in user
 * has no WeChat open id. The auth result returns as a WechatAuthEvent over EventBus, which is why
 * the activity registers in onCreate and unregisters in onDestroy. bindWechat sends the code to
 * the server and, on success, marks the user as bound and refreshes the label through
 * setBindWechat.
 */
package com.qualaria.uban.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.EmptyBean;
import com.qualaria.uban.event.WechatAuthEvent;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;
import com.qualaria.uban.wxapi.WechatAuth;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * @description: 账号安全界面
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 绑定手机的文本
     */
    private TextView textBindPhone;

    /**
     * 绑定微信的文本
     */
    private TextView textBindWechat;

    /**
     * Created once in initView and shared by bindWechat, which shows it, and by both request
     * callbacks, which dismiss it.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        getSupportActionBar().setTitle(R.string.account_safe);
        // Registering before any tap ensures the activity is listening by the time WechatAuth can
        // deliver its event; unregistering in onDestroy stops events from reaching a destroyed
        // activity.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        textBindPhone = (TextView) findViewById(R.id.text_bind_phone);
        textBindWechat = (TextView) findViewById(R.id.text_bind_wechat);
        textBindPhone.setOnClickListener(this);
        textBindWechat.setOnClickListener(this);

        // The dialog must exist before bindWechat runs, because that method shows it as soon as
        // the code is non-empty.
        mProgressDialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait));

        setBindWechat();
    }

    /**
     * By EventBus's onEventMainThread naming rule this runs on the main thread, so bindWechat can
     * touch views and the dialog directly.
     */
    public void onEventMainThread(WechatAuthEvent event) {
        bindWechat(event.getCode());
    }

    /**
     * 刷新绑定微信信息
     */
    private void setBindWechat() {
        // Skips the refresh if the view has not been looked up yet.
        if (textBindWechat != null) {
            String weChatOpenId = MyApplication.getInstance().getLoginUser().getWeChatOpenId();
            if (TextUtils.isEmpty(weChatOpenId)) {
                textBindWechat.setText(R.string.bind_wechat);
            } else {
                textBindWechat.setText(R.string.already_bind_wechat);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_bind_phone:
                Intent intent = new Intent(this, ChangePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.text_bind_wechat:
                String weChatOpenId = MyApplication.getInstance().getLoginUser().getWeChatOpenId();
                // A user who is already bound gets no action; only an empty or null open id starts
                // authorization.
                if (TextUtils.isEmpty(weChatOpenId)) {
                    WechatAuth.getAuth(this);
                }
                break;
            default:
                break;
        }
    }

    private void bindWechat(String code) {
        // An empty or null code ends the flow quietly, with no dialog and no request.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        ProgressDialogUtil.show(mProgressDialog);
        HashMap<String, String> params = new HashMap<>();

        // Sends the token, the user id and the WeChat code to USER_BIND_WECHAT.
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("weChatCode", code);

        String url = AppConfig.getConfig().USER_BIND_WECHAT;

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ProgressDialogUtil.dismiss(mProgressDialog);
                ToastUtil.showErrorNet(AccountSafeActivity.this);
            }
        };
        StringJsonObjectRequest.Listener<EmptyBean> responseListener = new StringJsonObjectRequest.Listener<EmptyBean>() {

            @Override
            public void onResponse(ObjectResult<EmptyBean> result) {
                ProgressDialogUtil.dismiss(mProgressDialog);
                // Every response path dismisses the dialog first. A null result and a failure code
                // with no message both fall back to the bind_wechat_error text; otherwise the
                // server's message is shown.
                if (result == null) {
                    ToastUtil.showMsg(AccountSafeActivity.this, R.string.bind_wechat_error);
                    return;
                }
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    ToastUtil.showMsg(AccountSafeActivity.this, R.string.bind_wechat_success);
                    // Stores a fixed non-empty string instead of an id from the response, which is
                    // enough for setBindWechat and onClick to treat the user as bound.
                    MyApplication.getInstance().getLoginUser().setWeChatOpenId("weChatOpenId");
                    setBindWechat();
                } else {
                    if (TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtil.showMsg(AccountSafeActivity.this, R.string.bind_wechat_error);
                    } else {
                        ToastUtil.showMsg(AccountSafeActivity.this, result.getResultMsg());
                    }
                }
            }
        };
        StringJsonObjectRequest<EmptyBean> request = new StringJsonObjectRequest<>(
                url, errorListener, responseListener, EmptyBean.class, params);
        // Queued through addDefaultRequest from BaseActivity; the outcome arrives in one of the
        // two listeners above.
        addDefaultRequest(request);
    }

}
