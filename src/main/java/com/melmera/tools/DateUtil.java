/*
 * Formats the current time into fixed patterns in the default time zone, and shifts a date by
 * whole months through Calendar.
 */
package com.melmera.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 当前时间 yyMMddHHmmssSSS, 15位数字: 用作单号后缀和SynchroNO, 随时间递增, 可按数字比较.
	 */
	public static String getCurrentShortDateTimeString() {
		return new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
	}

	// 当前时间 yyyy-MM-dd HH:mm:ss
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// 当前日期 yyyy-MM-dd
	public static String getCurrentDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// 当前日期 yyyyMMdd
	public static String getCurrentDateNumFormat() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	// 日期加上若干个月(负数为减)
	public static Date calculatemonths(Date date, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar clamps the day to the target month's length, so the 31st plus one month lands
		// on that month's last day. A negative count moves back.
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}
}
