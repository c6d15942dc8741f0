/*
 * String helpers: blank tests, phone-number matching, lenient number parsing, joining, and
 * friendly display of times and distances. Date work goes through per-thread SimpleDateFormat
 * instances, because that class keeps mutable parse state and cannot be shared between threads.
 * friendly_time tries the full date-time pattern first and then the date-only one. It uses
 * DateUtil.getFirstHourOfDate to compare whole days.
 */
package com.ralleria.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more; the anchors make any extra
	 * character fail.
	 */
	private final static Pattern mobiler = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Each thread gets its own formatter, created on its first get() and reused afterwards.
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 判断给定字符串是否空白串: null, "" or only spaces, tabs and line breaks
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only these four characters count as blank; other whitespace, such as a non-breaking
			// space, makes the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotEmpty(String input) {
		return !isEmpty(input);
	}

	/** 判断是不是一个合法的手机号码 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobiler.matcher(mobile.trim()).matches();
	}

	/** 字符串转整数, defValue when it is not a number */
	public static int toInt(String str, int defValue) {
		try {
			// A null str throws on trim(), and the exception is caught here, so null also yields
			// defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/** 对象转整数, 0 when it is not a number */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/** 字符串转浮点数, defValue when it is not a number */
	public static double toDouble(String str, double defValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/** 数组转列表 (empty list for null) */
	public static ArrayList<String> toList(String[] array) {
		ArrayList<String> list = new ArrayList<String>();
		if (array != null) {
			for (String s : array) {
				list.add(s);
			}
		}
		return list;
	}

	/** 以分隔符连接数组, "" for null */
	public static String toString(String[] array, String separator) {
		if (array == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/** 以分隔符连接列表, "" for null */
	public static String toString(List<String> list, String separator) {
		if (list == null)
			return "";
		return toString(list.toArray(new String[list.size()]), separator);
	}

	/**
	 * 以友好的方式显示时间: 刚刚, n分钟前, n小时前, 昨天, 前天, n天前, or the date itself.
	 * Text that is not a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") date comes back as given.
	 */
	public static String friendly_time(String sdate) {
		if (isEmpty(sdate))
			return "";
		Date time;
		try {
			// A date-only text fails this pattern and falls through to the date-only formatter,
			// which reads it as midnight of that day.
			time = dateFormater.get().parse(sdate);
		} catch (ParseException e) {
			try {
				time = dateFormater2.get().parse(sdate);
			} catch (ParseException e2) {
				return sdate;
			}
		}
		Calendar cal = Calendar.getInstance();
		// 判断是否是同一天
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			// Same day: 2.5 hours ago gives hour 2 and "2小时前"; 90 seconds ago gives hour 0, minute
			// 1 and "1分钟前". A later time on the same day gives a negative diff, which is clamped
			// to "刚刚".
			long diff = cal.getTimeInMillis() - time.getTime();
			int hour = (int) (diff / 3600000);
			if (hour > 0)
				return hour + "小时前";
			long minute = Math.max(diff / 60000, 0);
			return minute < 1 ? "刚刚" : minute + "分钟前";
		}
		Date today = DateUtil.getFirstHourOfDate(cal.getTime());
		Date day = DateUtil.getFirstHourOfDate(time);
		// Rounding absorbs a 23- or 25-hour day across a daylight-saving change. Three days back
		// gives "3天前", eleven days back gives the date, and a future day (days <= 0) also gives
		// the date.
		int days = (int) Math.round((today.getTime() - day.getTime()) / 86400000d);
		if (days <= 0) {
			return dateFormater2.get().format(time);
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return dateFormater2.get().format(time);
	}

	/**
	 * 以友好的方式显示距离 (meters): 850米, 1.2公里
	 */
	public static String friendly_distince(double meters) {
		if (meters < 0)
			return "";
		if (meters < 1000)
			return (int) Math.round(meters) + "米";
		// The cut uses the raw value, so 999.6 gives "1000米", while 1234 gives "1.2公里".
		return String.format("%.1f公里", meters / 1000);
	}
}
