/*
 * Formats times given in seconds since 1970, either as a yyyy-MM-dd date or as a relative phrase
 * for the last week that falls back to that date.
 */
package com.qualaria.uban.util;

import android.content.Context;

import com.qualaria.uban.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {
	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 秒数时间转为日期，如 1990-05-01
	 */
	public static String sk_time_s_long_2_str(long timeSeconds) {
		// Seconds are multiplied by 1000 because Date counts milliseconds; the device's default
		// time zone decides the day.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeSeconds * 1000));
	}

	/**
	 * 友好的时间描述：刚刚、N分钟前、N小时前、N天前（一周内），更早的显示日期
	 *
	 * @param timeSeconds seconds since 1970
	 */
	public static String getFriendlyTimeDesc(Context context, int timeSeconds) {
		// Sorts the age in seconds into buckets: 150 gives 2 minutes ago, 7200 gives 2 hours ago
		// and 200000 gives 2 days ago. A future time gives a negative age and counts as just now.
		long delta = System.currentTimeMillis() / 1000 - timeSeconds;
		if (delta < MINUTE) {
			return context.getString(R.string.core_time_just_now);
		} else if (delta < HOUR) {
			return context.getString(R.string.core_time_minutes_ago, (int) (delta / MINUTE));
		} else if (delta < DAY) {
			return context.getString(R.string.core_time_hours_ago, (int) (delta / HOUR));
		} else if (delta < 7 * DAY) {
			return context.getString(R.string.core_time_days_ago, (int) (delta / DAY));
		}
		return sk_time_s_long_2_str(timeSeconds);
	}
}
