/*
 * Discovery tab with three entries: friends circle, mall and the mate trading center. The mate
 * entry is hidden for mate-level users, both when the views are built and whenever an
 * UpdateUserInfoEvent arrives. The fragment listens for that event on the event bus between
 * onCreate and onDestroy. Tapping mate either posts a JumpToTaEvent for mate-level users or, for
 * others, opens the mate goods list only when dataCheck passes, and otherwise asks them to
 * complete their profile. showHelp shows two chained guide overlays, and if it is called before
 * the views exist it waits until initView.
 */
package com.qualaria.uban.ui.discovery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaria.uban.AppConstant;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.event.JumpToTaEvent;
import com.qualaria.uban.event.UpdateUserInfoEvent;
import com.qualaria.uban.ui.base.EasyFragment;
import com.qualaria.uban.ui.circle.FriendsCircleActivity;
import com.qualaria.uban.ui.me.BasicInfoEditActivity;
import com.qualaria.uban.view.GuideView;

import de.greenrobot.event.EventBus;

public class DiscoveryFragment extends EasyFragment implements View.OnClickListener {

    /**
     * Set when showHelp is called before the views are bound, and initView then replays the guide
     * and clears the flag through showHelp.
     */
    private boolean showHelp = false;
    private GuideView guideViewCircle;
    private GuideView guideViewMate;
    /**
     * These stay null until initView runs, which is why the event handler and showHelp test them
     * before use.
     */
    TextView tv_circle, tv_mall, tv_mate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.layout_discovery;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            initView();
        }
    }

    @SuppressLint("InflateParams")
    private void initView() {
        tv_circle = (TextView) findViewById(R.id.tv_circle);
        tv_mall = (TextView) findViewById(R.id.tv_mall);
        tv_mate = (TextView) findViewById(R.id.tv_mate);
        tv_circle.setOnClickListener(this);
        tv_mall.setOnClickListener(this);
        tv_mate.setOnClickListener(this);
        // Only hides the entry here, while the update event handler can also show it again when
        // the level changes.
        if (MyApplication.getInstance().getLoginUser().getLevel() == AppConstant.USER_LEVEL_MATE) {
            tv_mate.setVisibility(View.GONE);
        }
        if (showHelp) {
            showHelp();
        }
    }

    /**
     * 用户信息更新事件处理，判断交易中心入口显示状况
     */
    public void onEventMainThread(UpdateUserInfoEvent event) {
        // An update event can arrive before the views are bound, and in that case it is ignored.
        if (tv_mate != null) {
            if (MyApplication.getInstance().getLoginUser().getLevel() == AppConstant.USER_LEVEL_MATE) {
                tv_mate.setVisibility(View.GONE);
            } else {
                tv_mate.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showHelp() {
        // Views are not bound yet, so the request is remembered and replayed from initView.
        if (tv_circle == null) {
            showHelp = true;
        } else {
            showHelp = false;
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.help_circle);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(lp);
            // The first guide points at the circle entry, and clicking it hides it and hands over
            // to the mate guide.
            guideViewCircle = GuideView.Builder
                    .newInstance(getActivity())
                    .setTargetView(tv_circle)
                    .setCustomGuideView(iv)
                    .setTargetCircle(false).setDirection(GuideView.Direction.BOTTOM)
                    .setBgColor(getResources().getColor(R.color.shadow))
                    .setOnClickListener(new GuideView.OnClickCallback() {
                        @Override
                        public void onClickedGuideView() {
                            guideViewCircle.hide();
                            // Visibility is checked at click time, so users whose mate entry is
                            // hidden see only the circle guide.
                            if (tv_mate.getVisibility() == View.VISIBLE) {
                                guideViewMate.show();
                            }
                        }
                    })
                    .build();

            ImageView iv2 = new ImageView(getActivity());
            iv2.setImageResource(R.drawable.help_mate);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv2.setLayoutParams(lp2);
            // The mate guide is built before the circle guide is shown, so guideViewMate is
            // already set when the first guide's callback runs.
            guideViewMate = GuideView.Builder
                    .newInstance(getActivity())
                    .setTargetView(tv_mate)
                    .setCustomGuideView(iv2)
                    .setTargetCircle(false).setDirection(GuideView.Direction.BOTTOM)
                    .setBgColor(getResources().getColor(R.color.shadow))
                    .setOnClickListener(new GuideView.OnClickCallback() {
                        @Override
                        public void onClickedGuideView() {
                            guideViewMate.hide();
                        }
                    })
                    .build();
            guideViewCircle.show();
        }
    }

    /**
     * 进入交易中心需要验证用户资料是否完善
     */
    private boolean dataCheck() {
        User user = MyApplication.getInstance().getLoginUser();
        // All 19 numeric profile fields must be zero or more and all four text fields must be
        // non-empty. For example, height 170 with salary -1 makes the whole check false.
        return user.getEducation() >= 0
                && user.getHeight() >= 0
                && user.getWeight() >= 0
                && user.getSalary() >= 0
                && user.getMaritalStatus() >= 0
                && user.getChildrenStatus() >= 0
                && user.getHousingStatus() >= 0
                && user.getJob() >= 0
                && user.getUnitProperty() >= 0
                && user.getHometownCity() >= 0
                && user.getRegisteredResidenceCity() >= 0
                && user.getNation() >= 0
                && user.getReligiousBelief() >= 0
                && user.getBuildselfRating() >= 0
                && user.getFaceScoreselfRating() >= 0
                && user.getCarBuyingStatus() >= 0
                && user.getSmokeStatus() >= 0
                && user.getDrinkStatus() >= 0
                && user.getLifeRestStatus() >= 0
                && !TextUtils.isEmpty(user.getUltimateValues())
                && !TextUtils.isEmpty(user.getToolValues())
                && !TextUtils.isEmpty(user.getTemperamentTypes())
                && !TextUtils.isEmpty(user.getEmotionAttachment());
    }

    /**
     * 显示填写资料对话框
     */
    private void showInfoIncompleteDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.IMTheme_DialogStyle); //创建对话框
        dialog.setContentView(R.layout.dialog_info_not_complete);
        Button sure = (Button) dialog.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and then the profile editor is opened, so the
                // prompt does not remain when the user returns.
                dialog.dismiss();
                startActivity(new Intent(getActivity(), BasicInfoEditActivity.class));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_circle:
                startActivity(new Intent(getActivity(), FriendsCircleActivity.class));
                break;
            case R.id.tv_mall:
                startActivity(new Intent(getActivity(), MallActivity.class));
                break;
            case R.id.tv_mate:
                // The level is read again at click time, so a level change since the views were
                // built still picks the right branch.
                if (MyApplication.getInstance().getLoginUser().getLevel() == AppConstant.USER_LEVEL_MATE) {
                    EventBus.getDefault().post(new JumpToTaEvent());
                } else {
                    if (dataCheck()) {
                        startActivity(MallGoodsActivity.getInstance(getActivity(), MallGoodsActivity.TYPE_GOODS_MATE));
                    } else {
                        showInfoIncompleteDialog();
                    }

                }
                break;
            default:
                break;
        }
    }
}
