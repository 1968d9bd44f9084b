/*
 * Lets the user buy Ub coins in steps of 100, a week, month or season VIP plan, or the mate goods,
 * and pay through WeChat Pay or Alipay. onCreate reads the goods type, builds the matching section
 * and fetches prices, which loadGoodsInfo caches in the GoodsBean fields and showPriceUI renders.
 * The pay button calls preparePay, which asks the server to create an order, keeps its order id
 * and hands the signed data to the chosen payment SDK. The payment result comes back either as a
 * WxPayEvent on EventBus or as a message from the Alipay thread to mHandler. Both paths call
 * orderCheck, which finishes the screen once the server reports the order complete.
 */
package com.qualaria.uban.ui.discovery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.event.PaySuccessEvent;
import com.qualaria.uban.event.WxPayEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.discovery.model.AliPayPrePareBean;
import com.qualaria.uban.ui.discovery.model.GoodsBean;
import com.qualaria.uban.ui.discovery.model.OrderBean;
import com.qualaria.uban.ui.discovery.model.PayResult;
import com.qualaria.uban.ui.discovery.model.WxPayPrePareBean;
import com.qualaria.uban.util.ProgressDialogUtil;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ArrayResult;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonArrayRequest;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, and onClick dispatches on view ids for every clickable
 * view registered in initView.
 */
public class MallGoodsActivity extends BaseActivity implements View.OnClickListener {

    //微信支付的订单ID
    private String mWxPayOrderId;

    //阿里支付返回的订单ID
    private String mAliPayOrderId;

    /**
     * Shows mUbNum, and is rewritten on every step up or down.
     */
    private TextView txtUbNum;

    /**
     * Number of Ub coins to buy. It starts at 100 and changes only in steps of 100 between 100 and
     * 10000, and it is sent as goodsCount only when the goods id is the Ub one.
     */
    private int mUbNum;

    private TextView txtPrice;

    private RadioButton rbWxPay;

    private RadioButton rbAliPay;

    private RadioButton rbWeek;

    private RadioButton rbMonth;

    private RadioButton rbSeason;

    /**
     * The two price rows are shown only when the original and present prices differ.
     */
    private LinearLayout layoutNormalPrice;
    private LinearLayout layoutAdPrice;
    private TextView txtNormalPrice;
    private TextView txtAdPrice;

    /**
     * Intent extra key for the goods type. A missing extra falls back to TYPE_GOODS_UB.
     */
    public static final String KEY_GOODS_TYPE = "key_goods_type";

    /**
     * Any type other than 1 or 2 goes down the mate branches in initView, showPriceUI and
     * loadGoodsInfo.
     */
    public static final int TYPE_GOODS_UB = 1; // Ub币

    public static final int TYPE_GOODS_VIP = 2;

    public static final int TYPE_GOODS_MATE = 3;

    /**
     * Goods ids are matched exactly against each GoodsBean the server returns, while loadGoodsInfo
     * asks only by their first letter.
     */
    private static final String GOODS_ID_UB = "U1";

    private static final String GOODS_ID_VIP_WEEK = "V1";

    private static final String GOODS_ID_VIP_MONTH = "V2";

    private static final String GOODS_ID_VIP_SEASON = "V3";

    private static final String GOODS_ID_MATE = "G1";

    public static final int PAY_TYPE_WX = 1;

    public static final int PAY_TYPE_ALI = 2;

    /**
     * Goods id sent to the order APIs. initView sets it from the type, and vipSelect changes it
     * for VIP plans.
     */
    private String mGoodsId;

    /**
     * Chosen payment channel. initView sets it to PAY_TYPE_WX, and only paySelect changes it
     * afterwards.
     */
    private int mPayType;

    private int mType;

    /**
     * Goods whose price is on screen, recomputed by showPriceUI from the type and the checked VIP
     * radio.
     */
    private GoodsBean mGoods;

    /**
     * These caches stay null until a successful goods response fills them, so showPriceUI shows
     * the loading text until then.
     */
    private GoodsBean mUbGoods;

    private GoodsBean mVWeekGoods;

    private GoodsBean mVMonthGoods;

    private GoodsBean mVSeasonGoods;

    private GoodsBean mMateGoods;

    /**
     * Message what value used to route the Alipay result from the worker thread into mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Shown while an order is being created, and dismissed by both the error and the success
     * listener of the order request.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Builds the launch intent. The type must be one of the TYPE_GOODS_ constants for the intended
     * section to show.
     */
    public static Intent getInstance(Context context, int type) {
        Intent intent = new Intent(context, MallGoodsActivity.class);
        intent.putExtra(KEY_GOODS_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleArguments has to run before the title and initView, because both branch on mType.
        // The dialog must exist before any pay click can call ProgressDialogUtil.show.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        handleArguments();
        if (mType == TYPE_GOODS_UB) {
            getSupportActionBar().setTitle(R.string.mall_ub);
        } else if (mType == TYPE_GOODS_VIP) {
            getSupportActionBar().setTitle(R.string.mall_vip);
        }

        initView();

        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        loadGoodsInfo();
        // Registration lets onEventMainThread receive the WeChat payment result.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from delivering events to, or holding on to, a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void handleArguments() {
        if (getIntent() != null) {
            // A null intent and a missing extra both end up as the Ub type.
            mType = getIntent().getIntExtra(KEY_GOODS_TYPE, TYPE_GOODS_UB);
        } else {
            mType = TYPE_GOODS_UB;
        }
    }

    /**
     * Each option is wired twice, on the radio button and on its surrounding layout, and onClick
     * maps both ids to the same action.
     */
    private void initView() {
        txtUbNum = (TextView) findViewById(R.id.txt_num);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        rbWxPay = (RadioButton) findViewById(R.id.rb_wxpay);
        rbAliPay = (RadioButton) findViewById(R.id.rb_alipay);
        rbWeek = (RadioButton) findViewById(R.id.rb_week);
        rbMonth = (RadioButton) findViewById(R.id.rb_month);
        rbSeason = (RadioButton) findViewById(R.id.rb_season);

        findViewById(R.id.txt_add).setOnClickListener(this);
        findViewById(R.id.txt_minus).setOnClickListener(this);
        findViewById(R.id.layout_wxpay).setOnClickListener(this);
        findViewById(R.id.layout_alipay).setOnClickListener(this);
        findViewById(R.id.layout_vip_week).setOnClickListener(this);
        findViewById(R.id.layout_vip_month).setOnClickListener(this);
        findViewById(R.id.layout_vip_season).setOnClickListener(this);
        findViewById(R.id.rb_wxpay).setOnClickListener(this);
        findViewById(R.id.rb_alipay).setOnClickListener(this);
        findViewById(R.id.rb_week).setOnClickListener(this);
        findViewById(R.id.rb_month).setOnClickListener(this);
        findViewById(R.id.rb_season).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);

        layoutNormalPrice = (LinearLayout) findViewById(R.id.layout_normal_price);
        layoutAdPrice = (LinearLayout) findViewById(R.id.layout_ad_price);
        txtNormalPrice = (TextView) findViewById(R.id.txt_normal_price);
        txtAdPrice = (TextView) findViewById(R.id.txt_ad_price);

        // Defaults are 100 coins and WeChat Pay, and the radios are set to match those fields.
        mUbNum = 100;
        txtUbNum.setText(String.valueOf(mUbNum));
        mPayType = PAY_TYPE_WX;
        rbWxPay.setChecked(true);
        rbAliPay.setChecked(false);

        // Only the section for the current type is visible. The VIP default id is the week plan,
        // but no period radio is checked yet.
        if (mType == TYPE_GOODS_UB) {
            mGoodsId = GOODS_ID_UB;
            findViewById(R.id.layout_ub).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_vip).setVisibility(View.GONE);
            findViewById(R.id.layout_mate).setVisibility(View.GONE);
        } else if (mType == TYPE_GOODS_VIP) {
            mGoodsId = GOODS_ID_VIP_WEEK;
            findViewById(R.id.layout_ub).setVisibility(View.GONE);
            findViewById(R.id.layout_vip).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_mate).setVisibility(View.GONE);
        } else {
            mGoodsId = GOODS_ID_MATE;
            findViewById(R.id.layout_ub).setVisibility(View.GONE);
            findViewById(R.id.layout_vip).setVisibility(View.GONE);
            findViewById(R.id.layout_mate).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // Mate goods need an extra confirmation dialog before the order is created, and
                // the other types order at once.
                if (mType == TYPE_GOODS_MATE) {
                    showRewardDialog();
                } else {
                    preparePay();
                }
                break;

            case R.id.txt_add:
                // The check comes before adding, so 9900 steps to 10000, and at 10000 the alert
                // toast shows instead.
                if (mUbNum < 10000) {
                    mUbNum += 100;
                    txtUbNum.setText(String.valueOf(mUbNum));
                    showPriceUI();
                } else {
                    ToastUtil.showMsg(this, R.string.buy_ub_num_add_alert);
                }
                break;

            case R.id.txt_minus:
                // Likewise 200 steps to 100, and at 100 the minus alert shows.
                if (mUbNum > 100) {
                    mUbNum -= 100;
                    txtUbNum.setText(String.valueOf(mUbNum));
                    showPriceUI();
                } else {
                    ToastUtil.showMsg(this, R.string.buy_ub_num_minus_alert);
                }
                break;

            case R.id.layout_wxpay:
            case R.id.rb_wxpay:
                paySelect(true);
                break;

            case R.id.layout_alipay:
            case R.id.rb_alipay:
                paySelect(false);
                break;

            case R.id.layout_vip_week:
            case R.id.rb_week:
                vipSelect(GOODS_ID_VIP_WEEK);
                break;

            case R.id.layout_vip_month:
            case R.id.rb_month:
                vipSelect(GOODS_ID_VIP_MONTH);
                break;

            case R.id.layout_vip_season:
            case R.id.rb_season:
                vipSelect(GOODS_ID_VIP_SEASON);
                break;

        }
    }

    /**
     * Confirmation dialog for the mate goods. Confirm dismisses it and then calls preparePay, and
     * cancel only dismisses it.
     */
    private void showRewardDialog() {
        final Dialog dialog = new Dialog(this, R.style.IMTheme_DialogStyle);
        dialog.setContentView(R.layout.dialog_mate_pay);

        Button sure = (Button) dialog.findViewById(R.id.sure);
        Button cancle = (Button) dialog.findViewById(R.id.cancel);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                preparePay();
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the order to the WeChat or the Alipay flow, based on mPayType at click time.
     */
    private void preparePay() {
        if (mPayType == PAY_TYPE_WX) {
            //生成微信支付订单
            prepareWxPay();
        } else {
            //生成支付宝支付订单
            prepareAliPay();
        }
    }

    /**
     * Picks the goods to display and writes the original and present prices. For VIP, the checked
     * radio decides, and if none is checked mGoods is null and the price shows the loading string.
     */
    private void showPriceUI() {
        if (mType == TYPE_GOODS_UB) {
            mGoods = mUbGoods;
        } else if (mType == TYPE_GOODS_VIP) {
            if (rbWeek.isChecked()) {
                mGoods = mVWeekGoods;
            } else if (rbMonth.isChecked()) {
                mGoods = mVMonthGoods;
            } else if (rbSeason.isChecked()) {
                mGoods = mVSeasonGoods;
            } else {
                mGoods = null;
            }
        } else {
            mGoods = mMateGoods;
        }
        if (mGoods != null) {
            // Equal prices mean no discount, so both the struck-through row and the discount row
            // are hidden, and only txtPrice shows the price.
            if (mGoods.getOriginalPrice() == mGoods.getPresentPrice()) {
                layoutAdPrice.setVisibility(View.GONE);
                layoutNormalPrice.setVisibility(View.GONE);
            } else {
                layoutAdPrice.setVisibility(View.VISIBLE);
                layoutNormalPrice.setVisibility(View.VISIBLE);
            }

            float normalPrice;
            float adPrice;

            // For Ub the price scales with the count. A present price of 10 and mUbNum 300 gives
            // 10 / 100.0 * 300 = 30.0, while other goods just divide by 100.
            if (mType == TYPE_GOODS_UB) {
                normalPrice = mGoods.getOriginalPrice() / 100.0f * mUbNum;
                adPrice = mGoods.getPresentPrice() / 100.0f * mUbNum;
            } else {
                normalPrice = mGoods.getOriginalPrice() / 100.0f;
                adPrice = mGoods.getPresentPrice() / 100.0f;
            }

            txtNormalPrice.setText(normalPrice + getResources().getString(R.string.pay_unit));
            txtNormalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txtAdPrice.setText(adPrice + getResources().getString(R.string.pay_unit));
            txtPrice.setText(adPrice + getResources().getString(R.string.pay_unit));
        } else {
            txtPrice.setText(R.string.loading);
        }
    }

    /**
     * Sets the payment type and checks exactly one of the two payment radios.
     */
    private void paySelect(boolean isWxPay) {
        if (isWxPay) {
            mPayType = PAY_TYPE_WX;
        } else {
            mPayType = PAY_TYPE_ALI;
        }
        rbWxPay.setChecked(isWxPay);
        rbAliPay.setChecked(!isWxPay);
    }

    /**
     * Keeps exactly one period radio checked, then stores the id and refreshes the price. An id
     * outside the three cases would leave the radios unchanged but still be stored.
     */
    private void vipSelect(String vip) {
        switch (vip) {
            case GOODS_ID_VIP_WEEK:
                rbWeek.setChecked(true);
                rbMonth.setChecked(false);
                rbSeason.setChecked(false);
                break;

            case GOODS_ID_VIP_MONTH:
                rbWeek.setChecked(false);
                rbMonth.setChecked(true);
                rbSeason.setChecked(false);
                break;

            case GOODS_ID_VIP_SEASON:
                rbWeek.setChecked(false);
                rbMonth.setChecked(false);
                rbSeason.setChecked(true);
                break;
        }
        mGoodsId = vip;
        showPriceUI();
    }

    /**
     * Fetches the goods list for the current type by id prefix. The request is queued through
     * addDefaultRequest, and the response arrives later in the listener below.
     */
    private void loadGoodsInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        if (mType == TYPE_GOODS_UB) {
            params.put("goodsId", "U");
        } else if (mType == TYPE_GOODS_VIP) {
            params.put("goodsId", "V");
        } else {
            params.put("goodsId", "G");
        }
        StringJsonArrayRequest<GoodsBean> request = new StringJsonArrayRequest<GoodsBean>(
                AppConfig.getConfig().GOODS_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error, only a toast shows, and the price keeps the loading
                        // text.
                        ToastUtil.showErrorNet(mContext);
                    }
                },

                new StringJsonArrayRequest.Listener<GoodsBean>() {
                    @Override
                    public void onResponse(ArrayResult<GoodsBean> result) {
                        // A non-success result code leaves every cache as it was, and nothing is
                        // redrawn.
                        if (result != null && result.getResultCode() == Result.CODE_SUCCESS) {
                            List<GoodsBean> list = result.getData();
                            // Ids that match none of the five constants are ignored. A later
                            // duplicate id overwrites the earlier entry.
                            for (GoodsBean goods : list) {
                                if (goods.getGoodsId().equals(GOODS_ID_UB)) {
                                    mUbGoods = goods;
                                } else if (goods.getGoodsId().equals(GOODS_ID_VIP_WEEK)) {
                                    mVWeekGoods = goods;
                                } else if (goods.getGoodsId().equals(GOODS_ID_VIP_MONTH)) {
                                    mVMonthGoods = goods;
                                } else if (goods.getGoodsId().equals(GOODS_ID_VIP_SEASON)) {
                                    mVSeasonGoods = goods;
                                } else if (goods.getGoodsId().equals(GOODS_ID_MATE)) {
                                    mMateGoods = goods;
                                }
                            }

                            showPriceUI();
                        }
                    }
                }, GoodsBean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Creates a WeChat order on the server. goodsCount is mUbNum for Ub goods and 1 for everything
     * else.
     */
    private void prepareWxPay() {
        ProgressDialogUtil.show(mProgressDialog);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("goodsId", mGoodsId);
        if (GOODS_ID_UB.equals(mGoodsId)) {
            params.put("goodsCount", String.valueOf(mUbNum));
        } else {
            params.put("goodsCount", String.valueOf(1));
        }
        StringJsonObjectRequest<WxPayPrePareBean> request = new StringJsonObjectRequest<WxPayPrePareBean>(
                AppConfig.getConfig().ORDER_WXPAY_ADD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(MallGoodsActivity.this);
                    }
                },

                new StringJsonObjectRequest.Listener<WxPayPrePareBean>() {
                    @Override
                    public void onResponse(ObjectResult<WxPayPrePareBean> result) {
                        // A response without data dismisses the dialog and does nothing more, so
                        // no payment screen opens.
                        if (result != null) {
                            if (result.getData() != null) {
                                WxPayPrePareBean bean = result.getData();
                                // The order id is kept because onEventMainThread needs it later to
                                // check this order.
                                mWxPayOrderId = bean.getOrderId();
                                sendWxPayReq(bean);
                            }
                        }
                        ProgressDialogUtil.dismiss(mProgressDialog);
                    }
                }, WxPayPrePareBean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Copies the fields from the server-prepared bean into a PayReq and sends it to the WeChat
     * app. The outcome returns later as a WxPayEvent.
     */
    private void sendWxPayReq(WxPayPrePareBean payBean) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        req.appId = payBean.getAppId();
        req.partnerId = payBean.getPartnerid();
        req.prepayId = payBean.getPrepayid();
        req.packageValue = payBean.getcPackage();
        req.nonceStr = payBean.getNoncestr();
        req.timeStamp = payBean.getTimestamp();
        req.sign = payBean.getSign();
        msgApi.sendReq(req);
    }

    /**
     * Alipay counterpart of prepareWxPay, with the same parameters, sent to the Alipay order
     * endpoint.
     */
    private void prepareAliPay() {
        ProgressDialogUtil.show(mProgressDialog);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("goodsId", mGoodsId);
        if (GOODS_ID_UB.equals(mGoodsId)) {
            params.put("goodsCount", String.valueOf(mUbNum));
        } else {
            params.put("goodsCount", String.valueOf(1));
        }
        StringJsonObjectRequest<AliPayPrePareBean> request = new StringJsonObjectRequest<AliPayPrePareBean>(
                AppConfig.getConfig().ORDER_ALIPAY_ADD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(MallGoodsActivity.this);
                    }
                },

                new StringJsonObjectRequest.Listener<AliPayPrePareBean>() {
                    @Override
                    public void onResponse(ObjectResult<AliPayPrePareBean> result) {
                        if (result != null) {
                            if (result.getData() != null) {
                                AliPayPrePareBean bean = result.getData();
                                // Stored for mHandler, which checks this order once the SDK
                                // returns.
                                mAliPayOrderId = bean.getOrderId();
                                sendAliPayReq(bean);
                            }
                        }
                        ProgressDialogUtil.dismiss(mProgressDialog);
                    }
                }, AliPayPrePareBean.class, params);
        addDefaultRequest(request);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the raw
     * result string goes back to the main thread through mHandler.
     */
    private void sendAliPayReq(final AliPayPrePareBean payBean) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MallGoodsActivity.this);
                String result = alipay.pay(payBean.getSignStr());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. A successful event checks
     * the stored WeChat order and refreshes the user info.
     */
    public void onEventMainThread(WxPayEvent event) {
        if (event != null && event.isSuccess()) {
            orderCheck(mWxPayOrderId);
            LoginHelper.updateUserInfo();
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can show
     * toasts and start requests.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string from PayTask to get the status code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MallGoodsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // 判断支付结果
                        orderCheck(mAliPayOrderId);
                        LoginHelper.updateUserInfo();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(MallGoodsActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        orderCheck(mAliPayOrderId);
                    } else {
                        // Any other status, including a null one, shows a toast only and checks no
                        // order.
                        Toast.makeText(MallGoodsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for the order's state. Only rcdStatus 1 counts as paid, and any other
     * status, an empty response or an error ends with no retry.
     */
    private void orderCheck(String orderId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("orderId", orderId);
        StringJsonObjectRequest<OrderBean> request = new StringJsonObjectRequest<OrderBean>(
                AppConfig.getConfig().ORDER_GET,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(MallGoodsActivity.this);
                    }
                },

                new StringJsonObjectRequest.Listener<OrderBean>() {
                    @Override
                    public void onResponse(ObjectResult<OrderBean> result) {
                        if (result != null) {
                            if (result.getData() != null) {
                                OrderBean bean = result.getData();
                                if (bean.getRcdStatus() == 1) {
                                    // On completion, the user info is refreshed, a type-specific
                                    // toast is shown, PaySuccessEvent tells other subscribers, and
                                    // the screen closes.
                                    LoginHelper.updateUserInfo();
                                    if (mType == TYPE_GOODS_MATE) {
                                        ToastUtil.showToast(MyApplication.getInstance(), R.string.update_uban_level_success);
                                    } else {
                                        ToastUtil.showToast(MyApplication.getInstance(), "支付完成");
                                    }
                                    EventBus.getDefault().post(new PaySuccessEvent());
                                    finish();
                                }
                            }
                        }
                    }
                }, OrderBean.class, params);
        addDefaultRequest(request);
    }
}
