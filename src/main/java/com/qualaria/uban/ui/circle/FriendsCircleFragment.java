/*
 * Shows a paged feed of posts, either the general circle or one user's personal space, and handles
 * reactions to those posts: comments, replies, rewards, despise, reports and deletes. Lifecycle
 * callbacks read the arguments, build the list with a cover header, and load the first page. After
 * that, pull gestures call requestData to replace or extend mMessages. Row actions arrive as
 * EventBus events, and only while the fragment is resumed. Each action sends one request, and on
 * success either re-fetches the affected post through reloadMessage and swaps it into mMessages by
 * id, or removes the post locally. The adapter is notified after every change to the shared
 * mMessages list.
 */
package com.qualaria.uban.ui.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.qualaria.uban.AppConfig;
import com.qualaria.uban.AppConstant;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.adapter.FriendCircleAdapter;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.circle.Comment;
import com.qualaria.uban.bean.circle.PublicMessage;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.event.CommentClickEvent;
import com.qualaria.uban.event.CommentLongClickEvent;
import com.qualaria.uban.event.MsgDeleteEvent;
import com.qualaria.uban.event.MsgDispiseEvent;
import com.qualaria.uban.event.MsgReportEvent;
import com.qualaria.uban.event.MsgRewardEvent;
import com.qualaria.uban.event.ShowEnterEvent;
import com.qualaria.uban.helper.FileDataHelper;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.util.SystemUtil;
import com.qualaria.uban.util.ToastUtil;
import com.qualaria.uban.util.UserUtil;
import com.qualaria.uban.view.CircleShareDialog;
import com.qualaria.uban.view.PMsgBottomView;
import com.qualaria.uban.view.ResizeLayout;
import com.qualaria.uban.view.SimpleImageView;
import com.qualaria.uban.volley.ArrayResult;
import com.qualaria.uban.volley.ObjectResult;
import com.qualaria.uban.volley.Result;
import com.qualaria.uban.volley.StringJsonArrayRequest;
import com.qualaria.uban.volley.StringJsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商圈
 */
public class FriendsCircleFragment extends EasyFragment {

    /**
     * Tag used to queue and cancel this fragment's requests, so onDestroyView can drop every
     * request sent under it at once.
     */
    private static final String TAG = FriendsCircleFragment.class.getName();

    // 每次打赏牛币数量
    public static final int REWARD_UB_NUM = 1;

    /**
     * Pull-to-refresh wrapper around the ListView. Pulling down reloads from the first page and
     * pulling up appends the next page.
     */
    private PullToRefreshListView mPullToRefreshListView;
    private FriendCircleAdapter mAdapter;

    /**
     * The backing list shared with mAdapter. requestData, refreshMessage and deleteMessage change
     * it in place, and each of them notifies the adapter afterwards.
     */
    private List<PublicMessage> mMessages = new ArrayList<>();

    /**
     * Decides the menu, the cover images and which list endpoint requestData calls. It is set once
     * from the arguments in handleArguments.
     */
    private int mType; // 0:朋友圈 1:个人空间
    private String mUserId;

    /**
     * Inflated header view added above the posts. It holds the cover and avatar images set in
     * initCoverView.
     */
    private View mMyCoverView; // 封面
    private SimpleImageView mCoverImg; // 封面背景
    private SimpleImageView mAvatarImg; // 用户头像

    private ResizeLayout mResizeLayout;
    private PMsgBottomView mPMsgBottomView;
    /**
     * Created lazily on the first add-menu tap and reused for later taps.
     */
    private CircleShareDialog mDialog;

    /**
     * Handles the two buttons of the share dialog. Each opens the post composer with send_type 0
     * for text or 1 for image, and waits for a result, so onActivityResult can reload the feed
     * after a post is sent.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_send_text:
                    intent.setClass(getActivity(), SendShuoshuoActivity.class);
                    intent.putExtra("send_type", 0);

                    break;
                case R.id.btn_send_image:
                    intent.setClass(getActivity(), SendShuoshuoActivity.class);
                    intent.putExtra("send_type", 1);
                    break;
            }

            // The request code lets onActivityResult tell a finished post apart from other
            // results.
            startActivityForResult(intent, REQUEST_CODE_SEND_MSG);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * Matched in onActivityResult. A RESULT_OK with this code triggers a pull-down style reload.
     */
    private static final int REQUEST_CODE_SEND_MSG = 0x01;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Factory that stores the type and user id as arguments. handleArguments reads them back in
     * onCreate, and the arguments survive recreation of the fragment.
     */
    public static FriendsCircleFragment getInstance(int type, String userId) {
        FriendsCircleFragment fragment = new FriendsCircleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstant.CIRCLE_KEY_TYPE, type);
        bundle.putString(AppConstant.CIRCLE_KEY_USER_ID, userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before the mType check below, which decides whether the add menu
        // appears at all.
        handleArguments();

        // Only the general circle gets the add menu. A personal space shows no menu from this
        // fragment.
        if (mType == AppConstant.CIRCLE_TYPE_FRIENDS) {
            setHasOptionsMenu(true);
        }
    }

    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no stored type, the fragment falls back to the general circle.
            mType = bundle.getInt(AppConstant.CIRCLE_KEY_TYPE, AppConstant.CIRCLE_TYPE_FRIENDS);
            // A missing or null user id falls back to the logged-in user, so a personal space
            // opened without an id shows the viewer's own posts.
            mUserId = bundle.getString(AppConstant.CIRCLE_KEY_USER_ID,
                    MyApplication.getInstance().getLoginUser().getUserId());
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.activity_business_circle;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            initView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels requests queued under TAG on the fast queue, which is where reloadMessage posts.
        // Their responses then never reach views that are already gone.
        MyApplication.getInstance().getFastVolley().cancelAll(TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_business, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled. Every selection still goes to the superclass, and its
        // return value is passed back.
        if (item.getItemId() == R.id.add_myspace) {
            if (mDialog == null) {
                mDialog = new CircleShareDialog(getActivity(), itemsOnClick);
            }
            mDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        initCoverView();
        // initCoverView runs first because the header view it inflates is added to the list
        // further down.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPMsgBottomView = (PMsgBottomView) findViewById(R.id.bottom_view);
        mResizeLayout = (ResizeLayout) findViewById(R.id.resize_layout);

        mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
            }
        });

        mPMsgBottomView.setPMsgBottomListener(new PMsgBottomView.PMsgBottomListener() {
            @Override
            public void sendText(String text) {
                // Sends only after showCommentEnterView has set the target. The cache is not
                // cleared after sending, so a later send goes to the same post and user until the
                // next showCommentEnterView replaces it.
                if (mCommentReplyCache != null) {
                    mCommentReplyCache.text = text;
                    addComment(mCommentReplyCache);
                    mPMsgBottomView.hide();
                }
            }
        });

        // The header is added before setAdapter, as older platform versions require. It is passed
        // as not selectable, so taps on the cover do not count as item clicks.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mMyCoverView, null, false);
        mAdapter = new FriendCircleAdapter(getActivity(), mMessages);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(false);
            }
        });
        // Pauses image loading while the list scrolls or flings, and passes scroll-state changes
        // to the inner listener. That listener hides the comment input whenever scrolling starts
        // or stops.
        mPullToRefreshListView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mPMsgBottomView.getVisibility() != View.GONE) {
                    mPMsgBottomView.hide();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        }));

        // Loads the first page as soon as the view exists, with the same path a pull-down uses.
        requestData(true);
    }

    private void initCoverView() {
        mMyCoverView = LayoutInflater.from(getActivity()).inflate(R.layout.space_cover_view, null);
        mCoverImg = (SimpleImageView) mMyCoverView.findViewById(R.id.cover_img);
        mAvatarImg = (SimpleImageView) mMyCoverView.findViewById(R.id.avatar_img);

        // In the general circle, both images show the logged-in user's picture, and tapping the
        // avatar opens that user's personal space.
        if (mType == AppConstant.CIRCLE_TYPE_FRIENDS) {
            mCoverImg.setImageUrl(MyApplication.getInstance().getLoginUser().getoUrl());
            mAvatarImg.setImageUrl(MyApplication.getInstance().getLoginUser().getoUrl());

            mAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonalSpaceActivity.class);
                    intent.putExtra(AppConstant.CIRCLE_KEY_TYPE, AppConstant.CIRCLE_TYPE_PERSONAL);
                    intent.putExtra(AppConstant.CIRCLE_KEY_USER_ID, MyApplication.getInstance().getLoginUser().getUserId());
                    getActivity().startActivity(intent);
                }
            });
        } else {
            // A personal space of the viewer uses the login user's picture. Any other user's
            // picture is taken from the locally stored friend record.
            if (mUserId.equals(MyApplication.getInstance().getLoginUser().getUserId())) {
                mCoverImg.setImageUrl(MyApplication.getInstance().getLoginUser().getoUrl());
                mAvatarImg.setImageUrl(MyApplication.getInstance().getLoginUser().getoUrl());
            } else {
                // The friend is looked up by the pair (owner id, friend id), so the record belongs
                // to the logged-in user's friend list.
                Friend friend = FriendDao.getInstance().getFriend(MyApplication.getInstance().getLoginUser().getUserId(), mUserId);
                mCoverImg.setImageUrl(friend.getoUrl());
                mAvatarImg.setImageUrl(friend.getoUrl());
            }
        }
    }

    @SuppressWarnings("unused")
    private void readFromLocal() {
        FileDataHelper.readArrayData(getActivity(),
                mUserId, "business_circle", new StringJsonArrayRequest.Listener<PublicMessage>() {
                    @Override
                    public void onResponse(ArrayResult<PublicMessage> result) {
                        if (result != null && result.getData() != null) {
                            mMessages.clear();
                            mMessages.addAll(result.getData());
                            mAdapter.notifyDataSetInvalidated();
                        }
                        requestData(true);
                    }
                }, PublicMessage.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the resumed fragment takes the row events: the feed stays alive under a personal
        // space, and is paused before that space resumes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters in step with the registration in onResume, so no row events reach this
        // fragment while it is paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed compose leaves the list as it is. Only a successful post reloads
        // from the top.
        if (requestCode == REQUEST_CODE_SEND_MSG && resultCode == Activity.RESULT_OK) {
            requestData(true);
        }
    }

    /**
     * Loads one page with cursor-style paging. A pull-down sends no cursor and replaces the list.
     * A pull-up sends the id of the last loaded post and appends what comes back.
     */
    private void requestData(final boolean isPullDownToRefresh) {
        String messageId = null;
        // Example: with 20 posts loaded, a pull-up sends the 20th post's id as messageId. With an
        // empty list, a pull-up sends no cursor and gets the first page, which is appended rather
        // than replacing anything.
        if (!isPullDownToRefresh && mMessages.size() > 0) {
            messageId = mMessages.get(mMessages.size() - 1).getMessageId();
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        // The cursor is omitted, not sent empty, so the server returns the newest page.
        if (!TextUtils.isEmpty(messageId)) {
            params.put("messageId", messageId);
        }
        params.put("pageSize", String.valueOf(AppConfig.PAGE_SIZE));

        String url = AppConfig.getConfig().MSG_LIST;

        // A personal space switches to the per-user endpoint and adds the owner as toUserId. The
        // general circle uses the shared list endpoint.
        if (mType == AppConstant.CIRCLE_TYPE_PERSONAL) {
            params.put("toUserId", mUserId);
            url = AppConfig.getConfig().MSG_USER_LIST;
        }
        // The request goes through the host activity's queue, so the host must be a BaseActivity,
        // or the cast below throws.
        StringJsonArrayRequest<PublicMessage> request = new StringJsonArrayRequest<>(
                url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(getActivity());
                mPullToRefreshListView.onRefreshComplete();
            }
        }, new StringJsonArrayRequest.Listener<PublicMessage>() {
            @Override
            public void onResponse(ArrayResult<PublicMessage> result) {
                // The list is cleared only after a successful response. A failed pull-down keeps
                // the old posts on screen.
                boolean success = Result.defaultParser(getActivity(), result, true);
                if (success) {
                    List<PublicMessage> datas = result.getData();
                    // Clearing inside the success branch, and not before the request, stops the
                    // list from going blank while a reload is in flight.
                    if (isPullDownToRefresh) {
                        mMessages.clear();
                    }
                    if (datas != null && datas.size() > 0) {
                        mMessages.addAll(datas);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // Called on both success and failure of the parse, so the refresh spinner always
                // stops once a response arrives.
                mPullToRefreshListView.onRefreshComplete();
            }
        }, PublicMessage.class, params);
        ((BaseActivity) getActivity()).addDefaultRequest(request);
    }

    /**
     * Holds the target of a pending comment between the moment the input opens and the moment text
     * is sent. The target is the post id plus an optional user being replied to.
     */
    class CommentReplyCache {

        String messageId;
        String toUserId;
        String toNickname;
        String text;
    }

    /**
     * Null until the first showCommentEnterView. While it is null, sendText ignores input.
     */
    CommentReplyCache mCommentReplyCache = null;

    /**
     * Builds a Comment with the logged-in user as author and the cached target and text, then
     * hands it to the request overload below.
     */
    private void addComment(CommentReplyCache cache) {
        Comment comment = new Comment();
        comment.setUserId(MyApplication.getInstance().getLoginUser().getUserId());
        comment.setNickName(MyApplication.getInstance().getLoginUser().getNickName());
        comment.setToUserId(cache.toUserId);
        comment.setToNickname(cache.toNickname);
        comment.setBody(cache.text);

        addComment(cache.messageId, comment);
    }

    /**
     * Posts a comment or reply. toUserId and toNickname are sent only when non-empty, so a blank
     * target makes a plain comment on the post.
     */
    private void addComment(final String messageId, Comment comment) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("messageId", messageId);
        if (!TextUtils.isEmpty(comment.getToUserId())) {
            params.put("toUserId", comment.getToUserId());
        }
        if (!TextUtils.isEmpty(comment.getToNickname())) {
            params.put("toNickname", comment.getToNickname());
        }
        params.put("body", comment.getBody());

        StringJsonObjectRequest<String> request = new StringJsonObjectRequest<>(AppConfig
                .getConfig().MSG_COMMENT_ADD, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(getActivity());
            }
        }, new StringJsonObjectRequest.Listener<String>() {

            @Override
            public void onResponse(ObjectResult<String> result) {
                boolean success = Result.defaultParser(FriendsCircleFragment.this.getActivity(),
                        result, true);
                if (success) {
                    // A successful response with data re-fetches the post, so its comment list
                    // shows the new entry.
                    if (result.getData() != null) {
                        reloadMessage(messageId);
                    }
                }
            }
        }, String.class, params);

        // Queued under TAG on the application queue.
        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }

    /**
     * Opens the bottom input for a comment. The target is cached first, because the send callback
     * reads it later.
     */
    public void showCommentEnterView(String messageId, String toUserId, String toNickname,
                                     String toShowName) {
        mCommentReplyCache = new CommentReplyCache();
        mCommentReplyCache.messageId = messageId;
        mCommentReplyCache.toUserId = toUserId;
        mCommentReplyCache.toNickname = toNickname;

        // The reply hint appears only when user id, nickname and display name are all present.
        // Otherwise the hint is blank, which marks a plain comment.
        if (!TextUtils.isEmpty(toUserId) && !TextUtils.isEmpty(toNickname)
                && !TextUtils.isEmpty(toShowName)) {
            mPMsgBottomView.setHintText(getString(R.string.replay_text, toShowName));
        } else {
            mPMsgBottomView.setHintText("");
        }
        mPMsgBottomView.show();
    }

    /**
     * Delivered on the main thread by EventBus while the fragment is registered. A row uses it to
     * open the comment input.
     */
    public void onEventMainThread(ShowEnterEvent event) {
        if (event != null) {
            showCommentEnterView(event.getMessageId(), event.getToUserId(), event.getToNickname(),
                    event.getToShowName());
        }
    }

    // ==========打赏start======================================
    public void onEventMainThread(MsgRewardEvent event) {
        // Null events are ignored, as in every handler below.
        if (event != null) {
            showRewardDialog(event.getMsgId());
        }
    }

    /**
     * Shows a confirmation first when the stored preference asks for it and the user is not a VIP.
     * In every other case the reward is sent directly.
     */
    private void showRewardDialog(final String msgId) {
        // The preference is written by the checkbox below. Once the user ticks "don't remind",
        // this check fails and the dialog is skipped.
        if (UbanSp.getInstance(MyApplication.getInstance()).isRewardNotifyShow() &&
                !LoginHelper.isVip()) {
            final Dialog dialog = new Dialog(getActivity(), R.style.IMTheme_DialogStyle);
            dialog.setContentView(R.layout.dialog_reward_notify);

            LinearLayout checkBoxArea = (LinearLayout) dialog.findViewById(R.id.checkbox_area);
            final CheckBox checkBox = (CheckBox) checkBoxArea.findViewById(R.id.dialog_checkbox);
            Button sure = (Button) dialog.findViewById(R.id.sure);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            // The whole checkbox row toggles the box, and each toggle saves the inverse of the
            // checked state. A ticked box turns the notice off.
            if (checkBox != null) {
                checkBoxArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                        // 保存选择状态，判断下次是否再提示
                        UbanSp.getInstance(MyApplication.getInstance())
                                .setRewardNotifyShow(!(checkBox.isChecked()));
                    }
                });
            }
            // Confirming closes the dialog before sending. Cancel sends nothing.
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    doReward(msgId);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else {
            // VIPs, and users who turned the notice off, reward without confirmation.
            doReward(msgId);
        }
    }

    /**
     * Spends REWARD_UB_NUM coins on a post. The balance is checked on the client first, and no
     * request is sent when it is too low.
     */
    private void doReward(final String msgId) {
        // Example: with REWARD_UB_NUM = 1, a balance that is not enough for one coin goes straight
        // to the balance alert.
        if (LoginHelper.isUbEnough(REWARD_UB_NUM)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", MyApplication.getInstance().getToken());
            params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
            params.put("messageId", msgId);
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                    AppConfig.getConfig().MSG_REWARD, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorNet(getActivity());
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // Success re-fetches the post so its reward display changes, then refreshes the
                // user info, since the balance has changed.
                boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
                if (success) {
                    ToastUtil.showMsg(MyApplication.getInstance(),
                            R.string.reward_success);
                    reloadMessage(msgId);
                    // 更新用户信息
                    LoginHelper.updateUserInfo();
                }
            }
        }, Void.class, params);
        MyApplication.getInstance().addDefaultRequest(TAG, request);
        } else {
            // 牛币不够，余额提示
            ToastUtil.showToast(getActivity(), R.string.ub_not_enough_alert);
        }
    }
    // =================打赏end======================================

    public void onEventMainThread(MsgDispiseEvent event) {
        // A row sends this event to despise a post. It goes straight to the request, with no
        // confirmation.
        if (event != null) {
            doDespise(event.getMsgId());
        }
    }

    /**
     * On success, re-fetches the post so its despise state is current.
     */
    private void doDespise(final String msgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("messageId", msgId);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                AppConfig.getConfig().MSG_DISPISE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(getActivity());
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
                if (success) {
                    ToastUtil.showMsg(MyApplication.getInstance(),
                            R.string.dispise_success);
                    // Re-fetches only the affected post instead of reloading the whole page.
                    reloadMessage(msgId);
                }
            }
        }, Void.class, params);
        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }

    // ==========举报start======================================
    public void onEventMainThread(MsgReportEvent event) {
        if (event != null) {
            doReport(event.getMsgId());
        }
    }

    /**
     * Reports a post. Success shows a toast and re-fetches the post so its row reflects the
     * report.
     */
    private void doReport(final String msgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("userId", MyApplication.getInstance().getLoginUser().getUserId());
        params.put("messageId", msgId);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                AppConfig.getConfig().MSG_REPORT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(getActivity());
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
                if (success) {
                    ToastUtil.showMsg(MyApplication.getInstance(),
                            R.string.report_success);
                    reloadMessage(msgId);
                }
            }
        }, Void.class, params);
        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }
    // =================举报end======================================

    // ==========删除start======================================
    public void onEventMainThread(MsgDeleteEvent event) {
        // Deletion always passes through a confirmation dialog first.
        if (event != null) {
            showDeleteDialog(event.getMsgId());
        }
    }

    /**
     * The positive button sends the delete. The negative button has no listener and only closes
     * the dialog.
     */
    private void showDeleteDialog(final String msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.prompt_title).setMessage(R.string.delete_prompt)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete(msgId);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Deletes a post on the server. On success the post is removed from the local list instead of
     * re-fetched, because it no longer exists.
     */
    private void doDelete(final String msgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("messageId", msgId);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                AppConfig.getConfig().CIRCLE_MSG_DELETE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(getActivity());
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
                if (success) {
                    ToastUtil.showMsg(MyApplication.getInstance(),
                            R.string.delete_success);
                    // Removes the post locally by id, without another request.
                    deleteMessage(msgId);
                }
            }
        }, Void.class, params);
        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }
    // =================删除end======================================


    // ==========删除评论start======================================
    public void onEventMainThread(CommentLongClickEvent event) {
        // A long press on a comment opens the copy/delete menu.
        if (event != null) {
            showCommentLongClickDialog(event.getMessageId(), event.getCommentId(),
                    event.getUserId(), event.getBody());
        }
    }

    /**
     * Shows a two-item menu for a comment. It does nothing when the comment's author id is empty.
     */
    private void showCommentLongClickDialog(final String messageId, final String commentId,
                                            final String userId, final String body) {
        // With an empty author id, no menu appears.
        if (!TextUtils.isEmpty(userId)) {
            CharSequence[] items;
            if (userId.equals(MyApplication.getInstance().getLoginUser().getUserId())) {
                items = new CharSequence[]{MyApplication.getInstance().getString(R.string.copy),
                        MyApplication.getInstance().getString(R.string.delete)};
            } else {
                items = new CharSequence[]{MyApplication.getInstance().getString(R.string.copy),
                        MyApplication.getInstance().getString(R.string.delete)};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Item index 0 copies the comment text and index 1 deletes the comment. The indexes
            // follow the order of the items array.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Copying is skipped for an empty body, so nothing is put on the clipboard.
                    switch (which) {
                        case 0:
                            if (!TextUtils.isEmpty(body)) {
                                SystemUtil.copyText(MyApplication.getInstance(), body);
                            }
                            break;
                        case 1:
                            deleteComment(messageId, commentId);
                            break;
                        default:
                            break;
                    }
                }
            }).setCancelable(true).create().show();
        }
    }

    /**
     * Deletes one comment of a post. On success the parent post is re-fetched so the comment
     * disappears from its row.
     */
    private void deleteComment(final String messageId, String commentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().getToken());
        params.put("messageId", messageId);
        params.put("commentId", commentId);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                AppConfig.getConfig().MSG_COMMENT_DELETE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(MyApplication.getInstance());
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
                if (success) {
                    // Only the parent post is reloaded, not the page.
                    reloadMessage(messageId);
                }
            }
        }, Void.class, params);
        MyApplication.getInstance().addDefaultRequest(TAG, request);
    }
    // =================删除评论end======================================
    
    public void onEventMainThread(CommentClickEvent event) {
        // Clicks with no author id are ignored.
        if (event != null && !TextUtils.isEmpty(event.getUserId())) {
            // Tapping your own comment opens the copy/delete menu. Tapping someone else's opens a
            // reply addressed to that commenter.
            if (event.getUserId().equals(MyApplication.getInstance().getLoginUser().getUserId())) {
                showCommentLongClickDialog(event.getMessageId(), event.getCommentId(),
                        event.getUserId(), event.getBody());
            } else {
                // The display name from UserUtil fills the reply hint, while the raw nickname is
                // sent as toNickname.
                showCommentEnterView(event.getMessageId(), event.getUserId(), event.getNickName(),
                        UserUtil.getShowName(event.getUserId(), event.getNickName()));
            }
        }
    }

    /**
     * Fetches a single post by id and swaps it into the list through refreshMessage. Comment,
     * reward, despise, report and comment-delete actions all end here.
     */
    private void reloadMessage(final String messageId) {
        // An empty id sends nothing.
        if (!TextUtils.isEmpty(messageId)) {
            HashMap<String, String> params = new HashMap<>();
            // Only the message id is sent. This request carries no access token, unlike the
            // others.
            params.put("messageId", messageId);
            StringJsonObjectRequest<PublicMessage> request = new StringJsonObjectRequest<>(
                    AppConfig.getConfig().MSG_GET, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorNet(MyApplication.getInstance());
                }
            }, new StringJsonObjectRequest.Listener<PublicMessage>() {
                @Override
                public void onResponse(ObjectResult<PublicMessage> result) {
                    boolean success = Result.defaultParser(MyApplication.getInstance(), result, true);
                    if (success) {
                        PublicMessage data = result.getData();
                        if (data != null) {
                            refreshMessage(data);
                        }
                    }
                    mPullToRefreshListView.onRefreshComplete();
                }
            }, PublicMessage.class, params);
            // Uses the fast queue under TAG, which is the queue onDestroyView cancels.
            MyApplication.getInstance().getFastVolley().addDefaultRequest(TAG, request);
        }
    }

    /**
     * Removes the first post whose id matches. Empty ids or an empty list return at once, without
     * notifying the adapter.
     */
    private void deleteMessage(String messageId) {
        if (TextUtils.isEmpty(messageId) || mMessages == null || mMessages.size() == 0) {
            return;
        }

        // Matching calls equals on each post's id, so every post in the list must have a non-null
        // id.
        for (PublicMessage pm : mMessages) {
            if (pm.getMessageId().equals(messageId)) {
                mMessages.remove(pm);
                // Breaking right after the removal keeps the for-each from advancing over a
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
        }

        // Notifies the adapter even when no post matched.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces a post in place by id, so the row keeps its position. A post that is not in the
     * list is dropped, but the adapter is still notified.
     */
    private void refreshMessage(PublicMessage message) {
        if (mMessages == null || mMessages.size() == 0 || message == null) {
            return;
        }
        // Only the first match is replaced, and the loop stops there.
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).getMessageId().equals(message.getMessageId())) {
                // Removing and re-inserting at the same index keeps the order. For example, a post
                // at index 3 stays at index 3 with the new content.
                mMessages.remove(i);
                mMessages.add(i, message);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
