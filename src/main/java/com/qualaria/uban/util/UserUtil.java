/*
 * Resolves display names, avatar URLs and height or weight labels for users, keeping each result
 * in static fields that are created on first use. Names and avatars come from the logged-in user
 * or from FriendDao lookups made under the login user's id. Heights and weights come from
 * string-array resources picked by index. The maps have no locking and nothing here clears them,
 * so the first value found for an id is returned from then on.
 */
package com.qualaria.uban.util;

import android.text.TextUtils;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.db.dao.FriendDao;

import java.util.HashMap;
import java.util.Map;

public class UserUtil {

    private static Map<String, String> showNameMaps;
    private static Map<String, String> avatarMaps;
    private static String[] heights;
    private static String[] weights;

    public static String getShowName(String friendId, String defaultShowName) {

        if (null == showNameMaps) {
            showNameMaps = new HashMap<String, String>();
        }

        // A lookup happens only on the first request for an id. The user's own id maps to the
        // login nickname.
        if (!showNameMaps.containsKey(friendId)) {
            if (friendId.equals(MyApplication.getInstance().getLoginUser().getUserId())) {
                showNameMaps.put(friendId, MyApplication.getInstance().getLoginUser().getNickName());
            } else {
                Friend friend = FriendDao.getInstance().getFriend(MyApplication.getInstance().getLoginUser().getUserId(), friendId);
                // If no friend is found, nothing is cached at this point, and the empty check
                // below fills in the default.
                if (friend != null) {

                    showNameMaps.put(friendId, friend.getShowName());
                }

            }
        }

        String showName = showNameMaps.get(friendId);
        // The default is stored as well. For example, getShowName("42","Guest") followed by
        // getShowName("42","Bob") returns "Guest" both times when no friend name exists.
        if (TextUtils.isEmpty(showName)) {
            showName = defaultShowName;
            showNameMaps.put(friendId, showName);
        }

        return showName;
    }


    // 获取头像地址
    public static String getAvatar(String friendId) {

        if (null == avatarMaps) {
            avatarMaps = new HashMap<String, String>();
        }

        String avatarUrl;

        // containsKey is used instead of a null check, so a null avatar from the DAO is cached and
        // the DAO is not asked again.
        if (avatarMaps.containsKey(friendId)) {
            avatarUrl = avatarMaps.get(friendId);
        } else {
            avatarUrl = FriendDao.getInstance().getFriendAvatar(MyApplication.getInstance().getLoginUser().getUserId(), friendId);
            avatarMaps.put(friendId, avatarUrl);
        }

        return avatarUrl;
    }

	public static String getHeight(int index) {
		if (heights == null) {
			heights = MyApplication.getInstance().getResources().getStringArray(R.array.array_height);
		}
		// An out-of-range index, such as -1, gives the not_set string instead of throwing.
		if (index >= 0 && index < heights.length) {
			return heights[index];
		}
		return MyApplication.getInstance().getResources().getString(R.string.not_set);
	}
	
	public static String getWeight(int index) {
		if (weights == null) {
			weights = MyApplication.getInstance().getResources().getStringArray(R.array.array_weight);
		}
		if (index >= 0 && index <weights.length) {
			return weights[index];
		}
		return MyApplication.getInstance().getResources().getString(R.string.not_set);
	}

}
