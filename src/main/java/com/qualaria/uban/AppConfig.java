/*
 * Builds the app's set of server endpoints. initConfig merges a ConfigBean with values saved in
 * the "app_config" SharedPreferences, falling back to built-in defaults. It then derives every
 * request URL by appending fixed paths to the API base and the upload base. Non-empty values from
 * the bean are written back to preferences, so a later call with an empty bean reuses the last
 * values that were supplied. One process-wide instance is kept in mConfig: getConfig builds it
 * lazily from preferences alone, and setConfig replaces it, because initConfig never stores its
 * own result.
 */
package com.qualaria.uban;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualaria.uban.bean.ConfigBean;

/**
 * 配置表
 *
 */
public class AppConfig {
    public static final String TAG = "Uban";
    public static final boolean DEBUG = true;

    public static final String sPackageName = "com.qualaria.uban";

    /**
     * 配置的URL
     */
    public static final String CONFIG_URL = "http://www.server.example:8092/config";
    /**
     * 默认分页大小
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Prefix for every endpoint built in initApiUrls. It is joined with no separator, so it must
     * end in a slash, as the built-in default does.
     */
    public String apiUrl;
    /**
     * Prefix for UPLOAD_URL and AVATAR_UPLOAD_URL, joined the same way as apiUrl.
     */
    public String uploadUrl;
    public String downloadAvatarUrl;
    public String XMPPHost;
    /**
     * initConfig never changes this port, unlike the host and domain, so it is the same for every
     * instance.
     */
    public int XMPP_PORT = 5222;
    public String XMPPDomain;
    public String help_url;// 帮助页面链接
    public String MeetingHost;// 视频会议地址
    /**
     * The fields from here down are full endpoint URLs filled in by initApiUrls or initOthersUrls.
     * On an instance made with the bare constructor they stay null, because nothing fills them
     * outside initConfig.
     */
    public String USER_REGISTER_1;
    public String USER_WCREGISTER_1;
    public String USER_REGISTER_2;
    public String USER_REGISTER_3;//注册第3步，设置头像
    public String USER_LOGIN;
    public String USER_WCLOGIN;
    public String USER_REGISTER_AUTH;//注册时获取验证码
    public String USER_RESET_AUTH;//密码重置时获取验证码
    public String USER_BIND_AUTH;//绑定手机时获取验证码
    public String USER_LOGIN_AUTO;
    public String USER_PASSWORD_RESET;
    public String USER_UPDATE;
    public String USER_UPDATE_AVATAR;
    public String USER_PASSWORD_UPDATE;
    public String USER_GET_URL;
    public String USER_PHOTO_LIST;
    public String USER_QUERY;
    public String USER_SEARCH;
    /**
     * Built from the same path as NEARBY_USER, so the two always hold identical URLs.
     */
    public String USER_NEAR;
    public String USER_UNBIND_PHONE;
    public String USER_BIND_PHONE;
    public String USER_BIND_WECHAT;
    public String USER_SHARE_GET_POINT;
    public String USER_BIND_INVITE;
    public String NEARBY_USER;
    public String FRIENDS_ATTENTION_LIST;
    public String FRIENDS_REMARK;
    public String FRIENDS_BLACKLIST_ADD;
    public String FRIENDS_ATTENTION_DELETE;
    public String FRIENDS_DELETE;
    public String FRIENDS_ATTENTION_ADD;
    public String FRIENDS_BLACKLIST_DELETE;
    public String MSG_COMMENT_LIST;
    /**
     * Filled by initOthersUrls from uploadUrl rather than apiUrl, as AVATAR_UPLOAD_URL is.
     */
    public String UPLOAD_URL;
    public String AVATAR_UPLOAD_URL;
    public String MSG_ADD_URL;
    public String MSG_LIST;
    public String MSG_USER_LIST;
    public String MSG_GETS;
    public String MSG_GET;
    public String CIRCLE_MSG_DELETE;
    public String MSG_COMMENT_ADD;
    public String MSG_COMMENT_DELETE;
    public String MSG_REWARD;
    public String MSG_DISPISE;
    public String MSG_REPORT;
    public String USER_CIRCLE_MESSAGE;
    public String DOWNLOAD_CIRCLE_MESSAGE;
    public String TA_SEARCH;
    public String TA_GREET_RECEIVE_LIST;
    public String TA_GREET_SEND_LIST;
    public String TA_SEPARATE;
    public String TA_GREET_STATUS_CHANGE;
    public String TA_GREET_ACCEPT;
    public String TA_GREET_REJECT;
    public String TA_GREET_SEND;
    public String TA_GREET_READ;
    public String GOODS_INFO;
    public String ORDER_WXPAY_ADD;
    public String ORDER_ALIPAY_ADD;
    public String ORDER_GET;
    public String BILL_GET;
    public String VERSION_CHECK;
    public String UBGIVE_ADD;
    public String ADVERT_GET;
    public String QUESTION_GET;
    public String GREET_LIMIT_GET;
    public String GREET_LIMIT_UPDATE;
    public String CHANNELID_SET;//上传推送id

    /**
     * Shared instance returned by getConfig; it stays null until getConfig or setConfig is first
     * called.
     */
    private static AppConfig mConfig;

    public AppConfig() {

    }

    /**
     * Resolves each of the five server values the same way: a non-empty value in the bean wins and
     * is queued for saving, otherwise the saved preference is used, otherwise the built-in
     * default. For example, a bean with only apiUrl set saves that apiUrl and takes uploadUrl from
     * the previous save or from the default. A null bean is treated like an empty one. The result
     * is not cached; pass it to setConfig so that getConfig returns it.
     */
    public static AppConfig initConfig(Context context, ConfigBean configBean) {
        if (configBean == null) {
            configBean = new ConfigBean();
        }
        // Private preferences file that carries server values across launches.
        SharedPreferences sp = context.getSharedPreferences("app_config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String apiUrl = configBean.getApiUrl();
        // isEmpty treats both null and the empty string as missing, so an empty value from the
        // bean never overwrites a saved one.
        if (TextUtils.isEmpty(apiUrl)) {
            apiUrl = sp.getString("apiUrl", "http://www.server.example:8092/");
        } else {
            editor.putString("apiUrl", apiUrl);
        }
        String uploadUrl = configBean.getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            uploadUrl = sp.getString("uploadUrl", "http://www.server.example:8081/");
        } else {
            editor.putString("uploadUrl", uploadUrl);
        }
        String downloadAvatarUrl = configBean.getDownloadAvatarUrl();
        if (TextUtils.isEmpty(downloadAvatarUrl)) {
            downloadAvatarUrl = sp.getString("downloadAvatarUrl", "http://www.server.example:8082/");
        } else {
            editor.putString("downloadAvatarUrl", downloadAvatarUrl);
        }
        String XMPPHost = configBean.getXMPPHost();
        if (TextUtils.isEmpty(XMPPHost)) {
            XMPPHost = sp.getString("XMPPHost", "www.server.example");
        } else {
            editor.putString("XMPPHost", XMPPHost);
        }
        String XMPPDomain = configBean.getXMPPDomain();
        if (TextUtils.isEmpty(XMPPDomain)) {
            XMPPDomain = sp.getString("XMPPDomain", "www.server.example");
        } else {
            editor.putString("XMPPDomain", XMPPDomain);
        }
        // commit writes synchronously on the calling thread. Only the keys put above change, and
        // with an empty bean nothing is written.
        editor.commit();
        AppConfig result = new AppConfig();
        result.apiUrl = apiUrl;
        result.uploadUrl = uploadUrl;
        result.downloadAvatarUrl = downloadAvatarUrl;
        // 主机地址取自域名
        result.XMPPHost = XMPPDomain;
        result.XMPPDomain = XMPPDomain;
        // Unlike the five values above, these two are neither saved nor given defaults, so they
        // come only from the bean passed in.
        result.help_url = configBean.getHelpURL();
        result.MeetingHost = configBean.getMeetingHost();
        // Must run after apiUrl and uploadUrl are assigned, because both methods read those fields
        // from the new instance.
        initApiUrls(result);
        initOthersUrls(result);
        return result;
    }

    /**
     * Every endpoint is apiUrl followed directly by a fixed relative path. For example, a base
     * ending in a slash plus "user/login" gives that base with "user/login" appended. Pointing the
     * app at another server therefore only needs a new apiUrl.
     */
    private static void initApiUrls(AppConfig config) {
        String apiUrl = config.apiUrl;
        config.USER_REGISTER_1 = apiUrl + "user/register1";
        config.USER_WCREGISTER_1 = apiUrl + "user/weChatRegister1";
        config.USER_REGISTER_2 = apiUrl + "user/register2";
        config.USER_REGISTER_3 = apiUrl + "user/register3";
        config.USER_LOGIN = apiUrl + "user/login";
        config.USER_WCLOGIN = apiUrl + "user/loginByWeChat";
        config.USER_REGISTER_AUTH = apiUrl + "basic/randcode/getVerifiCodeReg";
        config.USER_RESET_AUTH = apiUrl + "basic/randcode/getVerifiCodeResetPwd";
        config.USER_BIND_AUTH = apiUrl + "basic/randcode/getVerifiCodeBindMobile";
        config.USER_LOGIN_AUTO = apiUrl + "user/login/auto";
        config.USER_PASSWORD_RESET = apiUrl + "user/password/reset";
        config.USER_UPDATE = apiUrl + "user/update";
        config.USER_UPDATE_AVATAR = apiUrl + "user/avatar/update";
        config.USER_PASSWORD_UPDATE = apiUrl + "user/password/update";
        config.USER_GET_URL = apiUrl + "user/get";
        config.USER_PHOTO_LIST = apiUrl + "user/photo/list";
        config.USER_QUERY = apiUrl + "user/query";
        config.USER_SEARCH = apiUrl + "user/search";
        config.USER_NEAR = apiUrl + "nearby/user";
        config.USER_UNBIND_PHONE = apiUrl + "user/mobile/unbind";
        config.USER_BIND_PHONE = apiUrl + "user/mobile/bind";
        config.USER_BIND_WECHAT = apiUrl + "user/wechat/bind";
        config.USER_SHARE_GET_POINT = apiUrl + "user/invitaioncode/shared";
        config.USER_BIND_INVITE = apiUrl + "user/invitaioncode/bind";
        config.NEARBY_USER = apiUrl + "nearby/user";
        config.FRIENDS_ATTENTION_LIST = apiUrl + "friends/attention/list";
        config.FRIENDS_REMARK = apiUrl + "friends/remark";
        config.FRIENDS_BLACKLIST_ADD = apiUrl + "friends/blacklist/add";
        config.FRIENDS_ATTENTION_DELETE = apiUrl + "friends/attention/delete";
        config.FRIENDS_DELETE = apiUrl + "friends/delete";
        config.FRIENDS_ATTENTION_ADD = apiUrl + "friends/attention/add";
        config.FRIENDS_BLACKLIST_DELETE = apiUrl + "friends/blacklist/delete";
        config.MSG_ADD_URL = apiUrl + "b/circle/msg/add";
        config.MSG_LIST = apiUrl + "b/circle/msg/list";
        config.MSG_USER_LIST = apiUrl + "b/circle/msg/user";
        config.MSG_GETS = apiUrl + "b/circle/msg/gets";
        config.MSG_GET = apiUrl + "b/circle/msg/get";
        config.CIRCLE_MSG_DELETE = apiUrl + "b/circle/msg/delete";
        config.MSG_COMMENT_ADD = apiUrl + "b/circle/msg/comment/add";
        config.MSG_COMMENT_DELETE = apiUrl + "b/circle/msg/comment/delete";
        config.MSG_COMMENT_LIST = apiUrl + "b/circle/msg/comment/list";
        config.MSG_REWARD = apiUrl + "b/circle/msg/reward/add";
        config.MSG_DISPISE = apiUrl + "b/circle/msg/dispise/add";
        config.MSG_REPORT = apiUrl + "b/circle/msg/report/add";
        config.USER_CIRCLE_MESSAGE = apiUrl + "b/circle/msg/user/ids";
        config.DOWNLOAD_CIRCLE_MESSAGE = apiUrl + "b/circle/msg/ids";
        config.TA_SEARCH = apiUrl + "mate/lookfor";
        config.TA_GREET_RECEIVE_LIST = apiUrl + "mate/greeting/getlist";
        config.TA_GREET_SEND_LIST = apiUrl + "mate/greeting/sendlist";
        config.TA_SEPARATE = apiUrl + "mate/separate";
        config.TA_GREET_STATUS_CHANGE = apiUrl + "mate/greeting/changestatus";
        config.TA_GREET_ACCEPT = apiUrl + "mate/greeting/accept";
        config.TA_GREET_REJECT = apiUrl + "mate/greeting/reject";
        config.TA_GREET_SEND = apiUrl + "mate/greet";
        config.TA_GREET_READ = apiUrl + "mate/greeting/read";
        config.GOODS_INFO = apiUrl + "goods/get";
        config.ORDER_WXPAY_ADD = apiUrl + "order/addWxPay";
        config.ORDER_ALIPAY_ADD = apiUrl + "order/addZfbPay";
        config.ORDER_GET = apiUrl + "order/get";
        config.BILL_GET = apiUrl + "bill/get";
        config.VERSION_CHECK = apiUrl + "basic/software/version/get";
        config.UBGIVE_ADD = apiUrl + "ubgive/add";
        config.ADVERT_GET = apiUrl + "basic/advert/get";
        config.QUESTION_GET = apiUrl + "basic/question/get";
        config.GREET_LIMIT_GET = apiUrl + "user/greetLmt/get";
        config.GREET_LIMIT_UPDATE = apiUrl + "user/greetLmt/update";
        config.CHANNELID_SET = apiUrl + "user/channelId/set";
    }

    /**
     * Upload endpoints hang off uploadUrl, a separate base from apiUrl, so they can live on
     * another server.
     */
    private static void initOthersUrls(AppConfig config) {
        config.UPLOAD_URL = config.uploadUrl + "upload/UploadServlet";
        config.AVATAR_UPLOAD_URL = config.uploadUrl + "upload/UploadAvatarServlet";
    }

    /**
     * Builds the instance lazily from saved preferences and defaults only, using an empty
     * ConfigBean and the application instance as context. There is no locking, so two threads
     * calling this at once may each build and assign an instance.
     */
    public static AppConfig getConfig() {
        if (mConfig == null) {
            mConfig = initConfig(MyApplication.getInstance(), new ConfigBean());
        }
        return mConfig;
    }

    /**
     * Replaces the cached instance. Call it with the result of initConfig after new server values
     * arrive, so that later getConfig calls see them.
     */
    public static void setConfig(AppConfig config) {
        mConfig = config;
    }
}
