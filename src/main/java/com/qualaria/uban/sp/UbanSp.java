/*
 * Keeps the app's persistent user settings in the CommonSp store named by SP_NAME, reached through
 * one lazily created instance. Each pair of methods reads and writes one key through getValue and
 * setValue. The keys cover the first-launch and help-page flags, the notification switches,
 * per-kind notification visibility, and a saved love questions string. Every boolean read passes
 * true as its default, so a setting counts as on until false is stored.
 */
package com.qualaria.uban.sp;

import android.content.Context;

public class UbanSp extends CommonSp {
    private static final String SP_NAME = "uban_info";

    private static final String KEY_FIRST_IN = "key_first_in";

    private static final String KEY_SHOW_HELP = "key_show_help";
    private static final String KEY_SHOW_MATE_HELP = "key_show_mate_help";
    private static final String KEY_SHOW_TA_SEARCH_HELP = "key_show_ta_search_help";

    private static final String KEY_NOTIFY_ON = "key_notify_on";
    private static final String KEY_NOTIFY_AUDIO_ON = "key_notify_audio_on";
    private static final String KEY_NOTIFY_VIBRATE_ON = "key_notify_vibrate_on";

    /**
     * 收到奖励通知是否显示
     */
    private static final String KEY_REWARD_NOTIFY_SHOW = "key_reward_notify_show";
    /**
     * 绑定请求被接受通知是否显示
     */
    private static final String KEY_MATE_ACCEPT_NOTIFY_SHOW = "key_mate_accept_notify_show";
    /**
     * 绑定请求发出通知是否显示
     */
    private static final String KEY_MATE_SEND_NOTIFY_SHOW = "key_mate_send_notify_show";

    /**
     * 爱情问题
     */
    private static final String KEY_LOVE_QUESTIONS = "key_love_questions";

    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * locking in getInstance.
     */
    private static volatile UbanSp instance;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static final UbanSp getInstance(Context context) {
        if (UbanSp.instance == null) {
            synchronized (UbanSp.class) {
                if (UbanSp.instance == null) {
                    // Only the first caller's context is used; later calls ignore the context they
                    // pass.
                    UbanSp.instance = new UbanSp(context);
                }
            }
        }
        return UbanSp.instance;
    }

    private UbanSp(Context context) {
        super(context, SP_NAME);
    }

    /**
     * 是否是第一次进入应用
     */
    public boolean isFirstIn() {
        // true is the default, so a fresh install reports a first launch until hasIn stores false.
        return getValue(KEY_FIRST_IN, true);
    }

    /**
     * 标志为不是第一次进入应用
     */
    public void hasIn() {
        // This is the only place the first-launch key is written, and it only writes false, so
        // isFirstIn stays false from then on.
        setValue(KEY_FIRST_IN, false);
    }

    /**
     * 是否应该显示帮助页
     */
    public boolean shouldShowHelp() {
        // The three help flags default to true, so each help page shows until its setter stores
        // false.
        return getValue(KEY_SHOW_HELP, true);
    }

    /**
     * 设置帮助页是否显示
     */
    public void setShouldShowHelp(boolean isShow) {
        setValue(KEY_SHOW_HELP, isShow);
    }

    /**
     * 是否显示绑定帮助
     */
    public boolean shouldShowMate() {
        return getValue(KEY_SHOW_MATE_HELP, true);
    }

    /**
     * 设置绑定帮助是否显示
     */
    public void setShouldShowMate(boolean isShow) {
        setValue(KEY_SHOW_MATE_HELP, isShow);
    }

    /**
     * 是否显示另一半搜索帮助
     */
    public boolean shouldShowTaSearchHelp() {
        return getValue(KEY_SHOW_TA_SEARCH_HELP, true);
    }

    /**
     * 设置另一半搜索帮助是否显示
     */
    public void setShouldShowTaSearchHelp(boolean isShow) {
        setValue(KEY_SHOW_TA_SEARCH_HELP, isShow);
    }

    /**
     * 通知是否打开
     */
    public boolean isNotifyOn() {
        // The main notification switch and its audio and vibrate options are stored as separate
        // keys, and these methods don't combine them.
        return getValue(KEY_NOTIFY_ON, true);
    }

    /**
     * 设置通知是否打开
     */
    public void setNotifyOn(boolean isOn) {
        setValue(KEY_NOTIFY_ON, isOn);
    }

    /**
     * 是否打开了通知声音
     */
    public boolean isNotifyAudioOn() {
        return getValue(KEY_NOTIFY_AUDIO_ON, true);
    }

    /**
     * 设置是否打开了通知声音
     */
    public void setNotifyAudioOn(boolean isOn) {
        setValue(KEY_NOTIFY_AUDIO_ON, isOn);
    }

    /**
     * 是否打开了通知震动
     */
    public boolean isNotifyVibrateOn() {
        return getValue(KEY_NOTIFY_VIBRATE_ON, true);
    }

    /**
     * 设置是否打开了通知震动
     */
    public void setNotifyVibrateOn(boolean isOn) {
        setValue(KEY_NOTIFY_VIBRATE_ON, isOn);
    }


    /**
     * 收到奖励通知是否显示
     */
    public boolean isRewardNotifyShow() {
        return getValue(KEY_REWARD_NOTIFY_SHOW, true);
    }

    /**
     * 设置收到奖励通知是否显示
     */
    public void setRewardNotifyShow(boolean isShow) {
        setValue(KEY_REWARD_NOTIFY_SHOW, isShow);
    }

    /**
     * 绑定请求被接受通知是否显示
     */
    public boolean isMateAcceptNotifyShow() {
        return getValue(KEY_MATE_ACCEPT_NOTIFY_SHOW, true);
    }

    /**
     * 设置绑定请求被接受通知是否显示
     */
    public void setMateAcceptNotifyShow(boolean isShow) {
        setValue(KEY_MATE_ACCEPT_NOTIFY_SHOW, isShow);
    }
    /**
     * 绑定请求发出通知是否显示
     */
    public boolean isMateSendNotifyShow() {
        return getValue(KEY_MATE_SEND_NOTIFY_SHOW, true);
    }

    /**
     * 设置绑定请求发出通知是否显示
     */
    public void setMateSendNotifyShow(boolean isShow) {
        setValue(KEY_MATE_SEND_NOTIFY_SHOW, isShow);
    }

    /**
     * 得到爱情问题
     */
    public String getLoveQuestions() {
        // An empty string is returned when no questions have been saved.
        return getValue(KEY_LOVE_QUESTIONS, "");
    }

    /**
     * 设置爱情问题
     */
    public void setLoveQuestions(String value) {
        setValue(KEY_LOVE_QUESTIONS, value);
    }
}
