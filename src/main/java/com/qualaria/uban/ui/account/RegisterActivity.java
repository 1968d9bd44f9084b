/*
 * Registers a new account either with a phone number plus an SMS verification code or with a
 * WeChat authorization code. Tapping the get-code button validates the phone number and posts an
 * SMS request; a countdown on a main-thread Handler, starting only after a successful reply, locks
 * the button. Both registration paths go through register(code, wechat), which adds device and
 * location fields and posts to one of two endpoints. The WeChat path continues when a
 * WechatAuthEvent reaches onEventMainThread, which works only while the activity is registered
 * with EventBus between onCreate and onDestroy. A successful first step hands over to
 * RegisterPasswordActivity and closes this screen.
 */
package com.qualaria.uban.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.EmptyBean;
import com.qualaria.uban.bean.RegisterResult;
import com.qualaria.uban.event.WechatAuthEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.DeviceInfoUtil;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.StringUtils;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;
import com.qualaria.uban.wxapi.WechatAuth;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Acts as the click listener for all four clickable views, telling them apart by view id in
 * onClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneNumEdit;
    private EditText mAuthCodeEdit;
    private TextView txt_protocol;

    private Button mBtnGetAuth;
    private Button mBtnRegister;

    /**
     * Seconds left in the resend countdown; the handler reads and decrements it on each tick and
     * puts it back to 60 on reset.
     */
    private int reckonTime = 60;

    /**
     * Created once in initView and reused by every register() call; shown before a request and
     * dismissed in both of its callbacks.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setTitle(R.string.register_by_phone);
        initView();
        // Registering here and unregistering in onDestroy bounds the window in which WeChat auth
        // results can reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mPhoneNumEdit = (EditText) findViewById(R.id.phone_numer_edit);
        mAuthCodeEdit = (EditText) findViewById(R.id.auth_code_edit);
        mBtnGetAuth = (Button) findViewById(R.id.btn_get_auth);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mBtnGetAuth.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        findViewById(R.id.btn_wechat_register).setOnClickListener(this);
        txt_protocol = (TextView) findViewById(R.id.txt_protocol);
        txt_protocol.setOnClickListener(this);
        // Colors and underlines the resource text from character offset 11 to the end, so the
        // string must have at least 11 characters or setSpan throws.
        SpannableString spanString = new SpannableString(getString(R.string.user_protocol));
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)),
                11, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new UnderlineSpan(), 11, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_protocol.setText(spanString);

        mProgressDialog = ProgressDialogUtil.init(mContext, null,
                getString(R.string.please_wait));
        
    }

    //计时器
    private Handler mReckonHandler = new Handler() {

        // Message 1 is one tick and message 2 resets. Ticks show the value and then decrement it,
        // so the button reads (60s) down to (0s); once reckonTime drops to -1, the reset is sent
        // with no delay, about 60 seconds after the first tick.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mBtnGetAuth.setEnabled(false);
                mBtnGetAuth.setText("(" + reckonTime + "s)");
                reckonTime--;
                if (reckonTime < 0) {
                    mReckonHandler.sendEmptyMessage(2);
                } else {
                    mReckonHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                mBtnGetAuth.setText(R.string.register_get_auth);
                mBtnGetAuth.setEnabled(true);
                reckonTime = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending ticks so no delayed message touches the button after the activity is gone.
        mReckonHandler.removeCallbacksAndMessages(null);
    }

    //获取验证码
    private void sendAuthcode(final String phoneNumber) {
        HashMap<String, String> params = new HashMap<String, String>();
        //手机号码
        params.put("telephone", phoneNumber);
        StringJsonObjectRequest<EmptyBean> obreq = new StringJsonObjectRequest<>(
                AppConfig.getConfig().USER_REGISTER_AUTH,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // On a network failure, pending ticks are cleared before the reset, so no
                        // later tick can disable the button again.
                        ToastUtil.showToast(mContext, R.string.get_auth_code_failed);
                        mReckonHandler.removeCallbacksAndMessages(null);
                        mReckonHandler.sendEmptyMessage(2);
                    }
                },
                new StringJsonObjectRequest.Listener<EmptyBean>() {
                    @Override
                    public void onResponse(ObjectResult<EmptyBean> result) {
                        // A null result and a non-success code both re-enable the button; the
                        // server message is shown when there is a result, the generic text
                        // otherwise.
                        if (result == null || result.getResultCode() != Result.CODE_SUCCESS) {
                            mReckonHandler.removeCallbacksAndMessages(null);
                            mReckonHandler.sendEmptyMessage(2);
                            if (result == null) {
                                ToastUtil.showToast(mContext, R.string.get_auth_code_failed);
                            } else {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            }
                        } else {
                            // The countdown starts only after the server accepts the request.
                            // Until the response arrives, the button stays enabled. A countdown
                            // already running from an earlier request is dropped first.
                            mReckonHandler.removeCallbacksAndMessages(null);
                            mReckonHandler.sendEmptyMessage(1);
                        }
                    }
                },
                EmptyBean.class,
                params);
        addDefaultRequest(obreq);
    }

    /**
     * Phone path: the code argument is ignored, and the fields are read and validated inside
     * register(code, wechat).
     */
    private void register() {
        register("", false);
    }

    //注册
    private void register(final String code, boolean wechat) {
        final String phoneNumber = mPhoneNumEdit.getText().toString().trim();
        String authCode = mAuthCodeEdit.getText().toString().trim();
        // The WeChat path skips every input and network check and returns silently on an empty
        // code, with no toast and no dialog.
        if (wechat) {
            //微信注册
            if (TextUtils.isEmpty(code)) {
                return;
            }
        } else {
            //校验输入
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtil.showMsg(mContext, R.string.alert_input_phone);
                return;
            } else if (!StringUtils.isMobileNumber(phoneNumber)) {
                mPhoneNumEdit.requestFocus();
                mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(this, R.string.phone_number_format_error));
                return;
            }

            if (TextUtils.isEmpty(authCode)) {
                ToastUtil.showMsg(mContext, R.string.alert_input_auth);
                return;
            }

            // Only the phone path checks connectivity before showing the dialog; a WeChat request
            // on a dead network fails through the error listener instead.
            if (!MyApplication.getInstance().isNetworkActive()) {
                ToastUtil.showMsg(mContext, R.string.net_exception);
                return;
            }
        }

        ProgressDialogUtil.show(mProgressDialog);

        // Starts with the phone endpoint; the WeChat branch below swaps both the URL and the
        // credential fields.
        String url = AppConfig.getConfig().USER_REGISTER_1;
        HashMap<String, String> params = new HashMap<String, String>();
        if (wechat) {
            //微信
            params.put("weChatCode", code);
            url = AppConfig.getConfig().USER_WCREGISTER_1;
        } else {
            //手机号码
            params.put("telephone", phoneNumber);
            //验证码
            params.put("verifiCode", authCode);
        }
        //--------附加信息-------
        params.put("apiVersion", "" + DeviceInfoUtil.getVersionCode(mContext));
        //模型
        params.put("model", DeviceInfoUtil.getModel());
        //系统版本
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        //序列号
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
        //--------定位信息-------
        double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
        String location = MyApplication.getInstance().getBdLocationHelper().getAddress();
        //纬度：为0不传
        if (latitude != 0) {
            params.put("latitude", String.valueOf(latitude));
        }
        //经度：为0不传
        if (longitude != 0) {
            params.put("longitude", String.valueOf(longitude));
        }
        //逆地址信息：为空不传
        if (!TextUtils.isEmpty(location)) {
            params.put("location", location);
        }

        StringJsonObjectRequest<RegisterResult> obreq = new StringJsonObjectRequest<>(
                url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(RegisterActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<RegisterResult>() {
                    @Override
                    public void onResponse(ObjectResult<RegisterResult> result) {
                        // The dialog is dismissed before any branching, so every outcome,
                        // including a null result, clears it.
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        if (result == null) {
                            ToastUtil.showMsg(RegisterActivity.this, R.string.register_error);
                        } else if (result.getResultCode() == Result.CODE_SUCCESS) {
                            boolean res;
                            // The LoginHelper step-1 call decides whether the reply is usable; a
                            // false return is reported like a server failure, with the server text
                            // when present.
                            if (wechat) {
                                res = LoginHelper.setLoginUser_WCStep1(RegisterActivity.this, result);
                            } else {
                                res = LoginHelper.setLoginUser_Step1(RegisterActivity.this, phoneNumber, result);
                            }
                            if (!res) {
                                if (TextUtils.isEmpty(result.getResultMsg())) {
                                    ToastUtil.showMsg(RegisterActivity.this, R.string.register_error);
                                } else {
                                    ToastUtil.showMsg(RegisterActivity.this, result.getResultMsg());
                                }
                            } else {
                                // finish() removes this screen from the back stack, so Back from
                                // the password step does not come back to registration.
                                Intent tIntent = new Intent();
                                tIntent.setClass(RegisterActivity.this, RegisterPasswordActivity.class);
                                startActivity(tIntent);
                                finish();
                            }
                        } else {
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showMsg(RegisterActivity.this, R.string.register_error);
                            } else {
                                ToastUtil.showMsg(RegisterActivity.this, result.getResultMsg());
                            }
                        }
                    }
                },
                RegisterResult.class,
                params);
        addDefaultRequest(obreq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_auth:
                //获取验证码
                String phoneNumber = mPhoneNumEdit.getText().toString().trim();
                // An empty number does nothing at all, with no message. An invalid one marks the
                // field and breaks before any request, so the countdown is never started.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (!StringUtils.isMobileNumber(phoneNumber)) {
                        mPhoneNumEdit.requestFocus();
                        mPhoneNumEdit.setError(StringUtils.editTextHtmlErrorTip(mContext, R.string.phone_number_format_error));
                        break;
                    }
                    sendAuthcode(phoneNumber);
                }
                break;
            case R.id.btn_register:
                //注册
                register();
                break;
            case R.id.btn_wechat_register:
                // Registration continues only when a WechatAuthEvent is delivered to
                // onEventMainThread; nothing else happens here.
                WechatAuth.getAuth(this);
                break;
            case R.id.txt_protocol:
                // Shows the protocol text in a cancelable dialog whose single button has no
                // listener and only closes it.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.about_protocol)
                        .setMessage(R.string.protocol_content)
                        .setCancelable(true)
                        .setNegativeButton(R.string.sure, null)
                        .create()
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for each WechatAuthEvent posted while the activity is
     * registered; an empty code is dropped silently inside register.
     */
    public void onEventMainThread(WechatAuthEvent event) {
        register(event.getCode(), true);
    }

}
