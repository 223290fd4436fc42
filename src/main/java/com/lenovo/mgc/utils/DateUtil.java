/*
 * Turns epoch-millisecond times into short Chinese display strings and measures gaps between
 * times. Seven shared formatters set to GMT+8 print the dates. thisYear and DateUtils.isToday
 * choose the branch using the device's default zone, so the branch and the printed date can rest
 * on different zones. friendlyTime and friendlyTime2 share the same-day minutes/hours logic and
 * differ for earlier days.
 */
package com.lenovo.mgc.utils;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtil  {

	private DateUtil() {

	}

	/**
	 * Every call shares these formatters, and the static block below fixes each to GMT+8.
	 */
	final private static DateFormat format1 =new SimpleDateFormat("MM月dd日 HH:mm");
	final private static DateFormat format2 =new SimpleDateFormat("HH:mm");
	final private static DateFormat format3 =new SimpleDateFormat("yyyy-MM-dd");
	final private static DateFormat format4 =new SimpleDateFormat("MM-dd HH:mm:ss");
	final private static DateFormat format5 =new SimpleDateFormat("yy年MM月dd日 HH:mm");
	final private static DateFormat format6 =new SimpleDateFormat("MM月dd日");
	final private static DateFormat format7 =new SimpleDateFormat("yyyy年MM月dd日");

	// 用于初始化SimpleDateFormat 的TimeZone
	static {
		try {
			TimeZone tz = TimeZone.getTimeZone("GMT+8");
			format1.setTimeZone(tz);
			format2.setTimeZone(tz);
			format3.setTimeZone(tz);
			format4.setTimeZone(tz);
			format5.setTimeZone(tz);
			format6.setTimeZone(tz);
			format7.setTimeZone(tz);
		} catch (Exception e) {
		}
	}

	public static String getDateTimeString(long dateTime) {
		Date date = new java.util.Date(dateTime);
		String ret;
		// Zero or negative input returns "". A time today prints "今天 HH:mm", an earlier time this
		// year "MM月dd日 HH:mm", and any other year "yy年MM月dd日 HH:mm".
		if (dateTime <= 0) {
			ret = "";
		} else {
			if (thisYear(dateTime)) {
				if (DateUtils.isToday(dateTime)) {
					ret = "今天 " + format2.format(date);
				} else {
					ret = format1.format(date);
				}
			} else {
				ret = format5.format(date);
			}

			if (ret == null) {
				ret = "";
			}
		}
		return ret;
	}

	public static String getDateTimeString(Timestamp time) {
		// Builds a new formatter in the default zone rather than using the GMT+8 ones, so near
		// midnight this overload can print a different day.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String str = sdf.format(time);
		return str;
	}

	public static boolean thisYear(long when) {
		// Time.set fills the fields in the default zone for the given instant and then for now;
		// only the years are compared.
		Time then = new Time();
		then.set(when);
		int nyear = then.year;

		then.set(System.currentTimeMillis());
		int cyear = then.year;

		return nyear == cyear;
	}

	public static String getDateTimeStringWithSecond(long dateTime) {
		Date date = new java.util.Date(dateTime);
		return format4.format(date);
	}

	// 两个时间间隔是否达到3分钟
	public static boolean judgeTimeClose(long timePer, long timeCur) {
		// Integer division gives 0 for 179999 ms (false) and 1 for 180000 ms (true); a negative
		// gap gives false.
		if ((timeCur - timePer) / (3 * 60 * 1000) >= 1) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static String friendlyTime2(long timestamp) {
		String result = "";
		if (timestamp == 0)
			return result;
	    Date time = new Date(timestamp);

	    if (time != null) {
	        Calendar cal = Calendar.getInstance();
	        String curDate= format3.format(cal.getTime());
	        String paramDate= format3.format(time);
	        if(curDate.equals(paramDate)){
	            // 90 minutes back gives hour 1 and "1小时前". 30 seconds back gives hour 0, and max
	            // lifts 0 minutes to "1分钟前".
	            int hour=(int)((cal.getTimeInMillis()-time.getTime())/3600000);
	            if(hour==0 )
	                result=   Math.max((cal.getTimeInMillis()-time.getTime())/60000,1 )+"分钟前";
	        else
	                result=  hour+"小时前";
	        }else{
	        	if(thisYear(timestamp)){
	        		result= format6.format(time);
	        	}
	        	else{
	        		result= format7.format(time);
	        	}
	        }
	    }
	    return  result;
	}

	public static String friendlyTime(long timestamp) {
		Date time = new Date(timestamp);
		if (time == null) {
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// 判断是否是同一天
		String curDate = format3.format(cal.getTime());
		String paramDate = format3.format(time);
		// A same-day match returns here, so the day count below handles only other days.
		if (curDate.equals(paramDate)) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
			return ftime;
		}

		// These are epoch days counted in the GMT+8 zone of format3. A future
		// date gives a negative number, which matches no branch and returns "".
		long off = format3.getTimeZone().getRawOffset();
		long lt = (time.getTime() + off) / 86400000;
		long ct = (cal.getTimeInMillis() + off) / 86400000;
		int days = (int) (ct - lt);
		// One day back gives "昨天" and two days "前天". Three to ten days give "N天前", for example 3
		// days gives "3天前". Beyond ten days the yyyy-MM-dd date is printed.
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else if (days > 2 && days <= 10) {
			ftime = days + "天前";
		} else if (days > 10) {
			ftime = format3.format(time);
		}
		return ftime;

	}

	public static int daysBetween(Date smdate, Date bdate) {
		long between_days = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting to yyyy-MM-dd and parsing back turns both dates into midnight in the
			// default zone.
			smdate = sdf.parse(sdf.format(smdate));
			bdate = sdf.parse(sdf.format(bdate));
			Calendar cal = Calendar.getInstance();
			cal.setTime(smdate);
			long time1 = cal.getTimeInMillis();
			cal.setTime(bdate);
			long time2 = cal.getTimeInMillis();
			// Counts whole 24-hour units, negative when bdate is earlier; any exception leaves 0.
			between_days = (time2 - time1) / (1000 * 3600 * 24);
		} catch (Exception e) {
		}
		// The count passes through its decimal text, so a value outside int range throws
		// NumberFormatException.
		return Integer.parseInt(String.valueOf(between_days));
	}
}
