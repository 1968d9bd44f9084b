/*
 * Collects a relationship type from the user and sends it, with the other user's id, to the
 * friend-attention endpoint, then acts on the type code in the reply. Callers build the launch
 * Intent with one of the two getInstance overloads. onCreate reads those extras and sets up the
 * views only when a User or a NewFriendMessage arrived. It also binds to CoreService so replies
 * can go out as new-friend messages. The button picks doAddAttention in add mode and
 * doAgreeOrAttention otherwise; both send the same parameters and differ in target id and in what
 * they send, store and show afterwards.
 */
package com.qualaria.uban.ui.cardcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.AddAttentionResult;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.broadcast.CardcastUiUpdateUtil;
import com.qualaria.uban.db.dao.NewFriendDao;
import com.qualaria.uban.event.AddFriendEvent;
import com.qualaria.uban.helper.FriendHelper;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonObjectRequest;
import com.qualaria.uban.xmpp.CoreService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * @description 填写验证信息
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_reason;
    private TextView txt_type_tip;
    private EditText edt_reason;
    private RadioGroup rg_type;
    private RadioButton radioPB;
    /**
     * Evaluation text sent as the "evaluation" parameter; it stays null until a radio button is
     * checked, and onClick uses that to block sending.
     */
    private String mType;
    private String mReason;
    /**
     * Selects the mode: true sends for mUser through doAddAttention, false answers mFriend through
     * doAgreeOrAttention and hides the reason fields.
     */
    private boolean addFriend;
    private User mUser;
    private NewFriendMessage mFriend;
    private Button btn_go;
    /**
     * Set only in onServiceConnected and cleared on disconnect, so the response handlers that call
     * it depend on the binding having completed before the server replies.
     */
    private CoreService mXmppService;
    private boolean mBind;
    /**
     * Comes from the second getInstance overload and defaults to 0 when the extra is missing. In
     * doAgreeOrAttention, 0 gives message type 508 and the add_friend_succ toast; any other value
     * gives 501 and the agreed toast.
     */
    private int mFriendAgreeType;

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

    /**
     * Intent for add mode aimed at a known User; its bundle keys must match the ones
     * handleArguments reads.
     */
    public static Intent getInstance(Context context, User user, Boolean addFriend) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_user", user);
        bundle.putBoolean("key_add_friend", addFriend);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Intent for answering a received NewFriendMessage; type ends up in mFriendAgreeType.
     */
    public static Intent getInstance(Context context, NewFriendMessage friend, Boolean addFriend,
            int type) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_friend_message", friend);
        bundle.putBoolean("key_add_friend", addFriend);
        bundle.putInt("key_agree_friend_type", type);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
        // With neither extra present, no layout is set and no service is bound, so mBind stays
        // false and onDestroy skips unbinding.
        if (mUser != null || mFriend != null) {
            if (addFriend) {
                getSupportActionBar().setTitle(R.string.add_attention);
            } else {
                getSupportActionBar().setTitle(R.string.new_friend);
            }
            setContentView(R.layout.activity_friend_add);
            initView();
            // BIND_AUTO_CREATE creates CoreService if it is not running; the boolean result is
            // kept so onDestroy only unbinds a bind that succeeded.
            mBind = bindService(CoreService.getIntent(), mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBind) {
            unbindService(mServiceConnection);
        }
    }

    private void handleArguments() {
        if (getIntent() != null) {
            // Defaults to add mode when the extra is absent.
            addFriend = getIntent().getBooleanExtra("key_add_friend", true);
            mUser = (User) getIntent().getSerializableExtra("key_user");
            mFriend = (NewFriendMessage) getIntent().getSerializableExtra(
                    "key_friend_message");
            mFriendAgreeType = getIntent().getIntExtra("key_agree_friend_type", 0);
        }
    }

    private void initView() {
        txt_reason = (TextView) findViewById(R.id.txt_reason);
        edt_reason = (EditText) findViewById(R.id.edt_reason);
        txt_type_tip = (TextView) findViewById(R.id.txt_type_tips);
        // The span ranges assume the localized tip string has at least 33 characters;
        // SpannableString.setSpan throws when a range runs past the end of the text.
        SpannableString addSS = new SpannableString(getString(R.string.friend_add_type_tips));
        addSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 2, 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 29, 33,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_type_tip.setText(addSS);
        // Answering an existing request takes no reason text, so both the label and the input are
        // hidden.
        if (!addFriend) {
            txt_reason.setVisibility(View.GONE);
            edt_reason.setVisibility(View.GONE);
        }

        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        radioPB = (RadioButton) findViewById(R.id.radioPB);
        // Characters from index 4 to the end get the pink colour and a 13dp size; the radio
        // listener cuts this tail off again with substring(0, 4).
        SpannableString pbSS = new SpannableString(getString(R.string.friend_type_pb));
        pbSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 4,
                pbSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pbSS.setSpan(new AbsoluteSizeSpan(13, true), 4, pbSS.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        radioPB.setText(pbSS);
        btn_go = (Button) findViewById(R.id.btn_go);
        btn_go.setOnClickListener(this);
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = null;
                // The checked id is read back from the group rather than taken from checkedId;
                // both branches then use the button's displayed text as the evaluation.
                int radioButtonId = group.getCheckedRadioButtonId();

                switch (radioButtonId) {
                    case R.id.radioPB:
                        rb = (RadioButton) findViewById(radioButtonId);
                        // only the first four characters name the type, the rest is the highlighted note
                        mType = rb.getText().toString().substring(0, 4);
                        break;
                    // Every button other than radioPB contributes its full text unchanged.
                    default:
                        rb = (RadioButton) findViewById(radioButtonId);
                        mType = rb.getText().toString();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                // TextUtils.isEmpty treats the initial null as empty, so nothing is sent until a
                // type has been chosen.
                if (TextUtils.isEmpty(mType)) {
                    ToastUtil.showToast(this, "请先选择好友亲密度！");
                    return;
                } else {
                    if (addFriend) {
                        doAddAttention();
                    } else {
                        doAgreeOrAttention();
                    }
                }
                break;
        }
    }

    private void doAddAttention() {
        // Uses the same four parameters as doAgreeOrAttention; the token and login user come from
        // the application object, and toUserId comes from mUser.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("toUserId", mUser.getUserId());
        params.put("evaluation", mType);
        StringJsonObjectRequest<AddAttentionResult> request = new StringJsonObjectRequest<AddAttentionResult>(
                AppConfig.getConfig().FRIENDS_ATTENTION_ADD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<AddAttentionResult>() {

                    @Override
                    public void onResponse(ObjectResult<AddAttentionResult> result) {

                        // The parser result alone is not enough, because getData() is dereferenced
                        // below to read the type code.
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success && result.getData() != null) {
                            // Posted for every successful reply with data, before the code is
                            // checked, so subscribers are notified even when code 5 leads to the
                            // failure toast.
                            EventBus.getDefault().post(new AddFriendEvent());
                            // Codes 1 and 3 send a 503 message and pass it to ascensionNewFriend
                            // with 1. Codes 2 and 4 send 508, pass 2 and run
                            // addFriendExtraOperation. Any other code besides 5 shows nothing and
                            // leaves the screen open.
                            if (result.getData().getType() == 1
                                    || result.getData().getType() == 3) {
                                NewFriendMessage message = NewFriendMessage
                                        .createWillSendMessage(MyApplication.getInstance()
                                                .getLoginUser(), 503, null, mUser);
                                // The message goes out through the bound service before the local
                                // record is updated.
                                mXmppService.sendNewFriendMessage(mUser.getUserId(),
                                        message);
                                NewFriendDao.getInstance().ascensionNewFriend(message,
                                        1);
                                //给别人加关注就不进行好友表的添加
                                ToastUtil.showToast(mContext, R.string.add_attention_succ);
                                // The optional reason is read only in this branch. When it is
                                // non-empty it becomes a second, 500-type message, stored through
                                // createOrUpdateNewFriend before it is sent.
                                mReason = edt_reason.getText().toString();
                                if (!TextUtils.isEmpty(mReason)) {
                                    NewFriendMessage msg = NewFriendMessage
                                            .createWillSendMessage(MyApplication
                                                    .getInstance().getLoginUser(), 500,
                                                    mReason, mUser);
                                    NewFriendDao.getInstance()
                                            .createOrUpdateNewFriend(msg);
                                    mXmppService.sendNewFriendMessage(
                                            mUser.getUserId(),
                                            msg);
                                }
                                updateAllCardcastUi();
                                // Only this branch refreshes the options menu before closing; the
                                // 2/4 branch just broadcasts and finishes.
                                invalidateOptionsMenu();
                                finish();
                            } else if (result.getData().getType() == 2
                                    || result.getData().getType() == 4) {
                                NewFriendMessage message = NewFriendMessage
                                        .createWillSendMessage(MyApplication.getInstance()
                                                .getLoginUser(), 508, null, mUser);
                                mXmppService.sendNewFriendMessage(mUser.getUserId(),
                                        message);

                                NewFriendDao.getInstance().ascensionNewFriend(message,
                                        2);

                                FriendHelper.addFriendExtraOperation(MyApplication
                                        .getInstance().getLoginUser().getUserId(), mUser.getUserId());
                                ToastUtil.showToast(mContext, R.string.add_friend_succ);
                                updateAllCardcastUi();
                                finish();
                            } else if (result.getData().getType() == 5) {
                                ToastUtil.showToast(mContext, R.string.add_attention_failed);
                            }
                        } else {
                            ToastUtil.showToast(mContext, R.string.add_attention_failed);
                        }
                    }
                }, AddAttentionResult.class, params);
        addDefaultRequest(request);

    }

    /**
     * Works like doAddAttention but targets mFriend. It posts no AddFriendEvent, sends no reason
     * message and does not broadcast a UI update.
     */
    private void doAgreeOrAttention() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("toUserId", mFriend.getUserId());
        params.put("evaluation", mType);
        StringJsonObjectRequest<AddAttentionResult> request = new StringJsonObjectRequest<AddAttentionResult>(
                AppConfig.getConfig().FRIENDS_ATTENTION_ADD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(AddFriendActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<AddAttentionResult>() {
                    @Override
                    public void onResponse(ObjectResult<AddAttentionResult> result) {
                        boolean success = Result.defaultParser(AddFriendActivity.this, result,
                                true);
                        if (success && result.getData() != null) {
                            // Codes 1 and 3 send a 503 message, pass it to ascensionNewFriend with
                            // 1 and close with the add_attention_succ toast, matching add mode's
                            // first branch.
                            if (result.getData().getType() == 1
                                    || result.getData().getType() == 3) {
                                NewFriendMessage message = NewFriendMessage
                                        .createWillSendMessage(MyApplication.getInstance()
                                                .getLoginUser(), 503, null, mFriend);
                                mXmppService.sendNewFriendMessage(mFriend.getUserId(),
                                        message);
                                NewFriendDao.getInstance().ascensionNewFriend(message,
                                        1);
                                ToastUtil.showToast(AddFriendActivity.this,
                                        R.string.add_attention_succ);
                                finish();
                            } else if (result.getData().getType() == 2
                                    || result.getData().getType() == 4) {
                                // Example: opened with type 0, this sends 508, the same message
                                // type add mode sends for codes 2 and 4; opened with type 1, it
                                // sends 501 instead.
                                int msgType =
                                        mFriendAgreeType == 0 ? 508 : 501;

                                NewFriendMessage message = NewFriendMessage
                                        .createWillSendMessage(MyApplication.getInstance()
                                                .getLoginUser(), msgType, null, mFriend);
                                mXmppService.sendNewFriendMessage(mFriend.getUserId(),
                                        message);

                                NewFriendDao.getInstance().ascensionNewFriend(message,
                                        2);
                                // Runs with the login user's id first and the answered user's id
                                // second, in the same order as in add mode.
                                FriendHelper.addFriendExtraOperation(MyApplication
                                                .getInstance().getLoginUser().getUserId(),
                                        mFriend.getUserId());
                                // Follows the same switch as msgType, so 508 pairs with
                                // add_friend_succ and 501 pairs with agreed.
                                int toastResId =
                                        mFriendAgreeType == 0 ? R.string.add_friend_succ : R.string.agreed;
                                ToastUtil.showToast(AddFriendActivity.this, toastResId);
                                finish();
                            } else if (result.getData().getType() == 5) {
                                ToastUtil.showToast(AddFriendActivity.this,
                                        R.string.add_attention_failed);
                            }
                        }
                    }
                }, AddAttentionResult.class, params);
        addDefaultRequest(request);
    }

    /**
     * Called only by doAddAttention's two success branches, each time just before finish().
     */
    private void updateAllCardcastUi() {
        CardcastUiUpdateUtil.broadcastUpdateUi(this);
    }
}
