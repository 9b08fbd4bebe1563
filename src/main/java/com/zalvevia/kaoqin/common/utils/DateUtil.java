package com.zalvevia.kaoqin.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	// 按格式取得当前系统日期或时间
	public static String getCurrentSysDateOrTime(String pattern) {
		// Fixed to Locale.CHINA, so text fields such as weekday names do not follow the device
		// locale.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * Milliseconds from start to end, both "yyyy-MM-dd HH:mm:ss"; 0 when either cannot be parsed.
	 */
	public static long getDateDiff(String start, String end) {
		// A new format is made on every call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			// The result is negative when end is before start. From 08:00:00 to 09:30:00 gives
			// 5400000.
			return format.parse(end).getTime() - format.parse(start).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 星期几,例如"星期一"
	public static String getWeek(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKS
		// from 0 to 6.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Whether date is strictly before compareDate, both in the given pattern; false when either
	 * cannot be parsed.
	 */
	public static boolean isBefore(String date, String compareDate, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			// Catching Exception also turns null input into false.
			return format.parse(date).before(format.parse(compareDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
