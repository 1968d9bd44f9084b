/*
 * Persists the user's mate as a JSON string under one preferences key and reads it back as a User.
 * setTa writes synchronously with commit and then posts UpdateTaInfoEvent so listeners can reload.
 * clear removes the key without posting an event.
 */
package com.qualaria.uban.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.event.UpdateTaInfoEvent;

import de.greenrobot.event.EventBus;

/**
 * The current user's mate (Ta), kept as JSON in the "ta_info" preferences so it survives a restart.
 */
public class TaHelper {
	private static final String SP_NAME = "ta_info";
	private static final String KEY_TA = "key_ta";

	/**
	 * @return the mate, or an empty User (no user id) when there is none
	 */
	public static User getTa() {
		String json = getSp().getString(KEY_TA, null);
		User ta = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				ta = JSON.parseObject(json, User.class);
			} catch (RuntimeException e) {
				ta = null;
			}
		}
		// A missing, empty or unparseable value all give a new User, so callers check the user id
		// rather than null.
		return ta != null ? ta : new User();
	}

	public static void setTa(User ta) {
		// commit finishes the write before the event is posted, so a subscriber that calls getTa
		// sees the new value.
		getSp().edit().putString(KEY_TA, JSON.toJSONString(ta)).commit();
		EventBus.getDefault().post(new UpdateTaInfoEvent());
	}

	public static void clear() {
		getSp().edit().remove(KEY_TA).commit();
	}

	private static SharedPreferences getSp() {
		return MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
}
