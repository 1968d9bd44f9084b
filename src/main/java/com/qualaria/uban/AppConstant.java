/*
 * Holds app-wide constants shared across the code. These are length limits for input checks, and
 * numeric codes for user level, mate status, list actions and push message types. It also holds
 * the string keys, prefixed EXTRA_ or CIRCLE_KEY_, under which values are stored and read back.
 */
package com.qualaria.uban;

/**
 * 常量名字
 *
 */
public class AppConstant {


    public static final int UBAN_ID_LENGTH = 8;// uBan号的长度
    public static final int PHONE_NUMBER_LENGTH = 11;// 手机号的长度

    // 用户不是达人（普通用户）
    public static final int USER_LEVEL_NORMAL = 0;
    // 用户是达人
    public static final int USER_LEVEL_MATE = 1;

    // 用户状态--关闭
    public static final int MATE_STATUS_CLOSE = 0;
    // 用户状态--找人中
    public static final int MATE_STATUS_FINDING = 1;
    // 用户状态--已配对
    public static final int MATE_STATUS_FOUND = 2;

    /**
     * At -1 it lies below every zero-based index, so it cannot collide with a real position.
     */
    public static final int INVALID_POSITION = -1;

    public static final String WECHAT_SHARE_APPID = "YOUR_WECHAT_APP_ID";

    /**
     * Only two action codes are defined: 0 for none and 1 for select.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SELECT = 1;

    /**
     * These key spellings are not uniform: some are snake_case, some camelCase, and some carry a
     * key_ prefix. Writer and reader must therefore share the constant rather than a retyped
     * literal, or the value will not be found.
     */
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_SELECT_ID = "select_id";
    public static final String EXTRA_SELECT_IDS = "select_ids";
    public static final String EXTRA_SELECT_NAME = "select_name";
    public static final String EXTRA_CHANGE_SELECTED = "change_selected";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_TIME_LEN = "time_len";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_IMAGE_FILE_PATH = "image_file_path";
    public static final String EXTRA_USER = "key_user";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_NICK_NAME = "nickName";
    public static final String EXTRA_ADD_FRIEND = "key_add_friend";
    public static final String EXTRA_FRIEND_MESSAGE = "key_friend_message";
    public static final String EXTRA_AGREE_FRIEND_TYPE = "key_agree_friend_type";
    public static final String EXTRA_IS_GROUP_CHAT = "isGroupChat";
    public static final String EXTRA_FRIEND = "friend";
    public static final String EXTRA_GREET_ID = "key_greet_id";
    public static final String EXTRA_GREET_STATUS = "key_greet_status";
    public static final String EXTRA_GREET_IS_READ = "key_greet_is_read";
    /**
     * CIRCLE_KEY_TYPE pairs with the two CIRCLE_TYPE_ codes below, 0 for friends and 1 for
     * personal.
     */
    public static final String CIRCLE_KEY_TYPE = "circle_type";
    public static final String CIRCLE_KEY_USER_ID = "circle_user_id";
    public static final int CIRCLE_TYPE_FRIENDS = 0;
    public static final int CIRCLE_TYPE_PERSONAL = 1;

    public static final String FILE_PAT_NAME = "file_name";

    // 消息类型定义
    public static final int PUSH_TYPE_NICKNAME_CHANGE = 601;
    /**
     * Codes fall into three separate ranges: 601 to 603 for user changes, 651 to 656 for circle
     * events, and 671 to 676 for greeting and mate events. A new code should stay inside its
     * group's range so that codes from different groups never collide.
     */
    public static final int PUSH_TYPE_AVATAR_CHANGE = 602;
    public static final int PUSH_TYPE_MONEY_CHANGE = 603;
    public static final int PUSH_TYPE_CIRCLE_NEW = 651;
    public static final int PUSH_TYPE_CIRCLE_COMMENT = 652;
    public static final int PUSH_TYPE_CIRCLE_COMMENT2 = 653;
    public static final int PUSH_TYPE_CIRCLE_REWARD = 654;
    public static final int PUSH_TYPE_CIRCLE_DISPISE = 655;
    public static final int PUSH_TYPE_CIRCLE_REPORT = 656;
    public static final int PUSH_TYPE_GREET_RECEIVE = 671;
    public static final int PUSH_TYPE_GREET_READ = 672;
    public static final int PUSH_TYPE_GREET_REJECT = 673;
    public static final int PUSH_TYPE_GREET_ACCEPT = 674;
    public static final int PUSH_TYPE_TA_QUESTION = 675;
    public static final int PUSH_TYPE_MATE_SEPARATE = 676;

}
