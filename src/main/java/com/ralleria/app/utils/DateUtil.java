package com.ralleria.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** 日期转字符串, "" for null */
	public static String dateToString(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 字符串转日期, null when the text does not match the pattern */
	public static Date stringToDate(String date, String pattern) {
		if (StringUtils.isEmpty(date))
			return null;
		try {
			return new SimpleDateFormat(pattern).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** 当天零点 */
	public static Date getFirstHourOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** 相差天数 date1 - date2 (whole days, rounded to cover a daylight-saving hour) */
	public static long DateDiff(Date date1, Date date2) {
		return Math.round((date1.getTime() - date2.getTime()) / (double) DAY_MILLIS);
	}

	/** 相差毫秒数 date1 - date2 */
	public static long TimeDiff(Date date1, Date date2) {
		return date1.getTime() - date2.getTime();
	}
}
