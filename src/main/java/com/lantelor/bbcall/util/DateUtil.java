/*
 * Converts between date strings, Date objects and epoch milliseconds with SimpleDateFormat, does
 * calendar arithmetic on "yyyy-MM-dd" strings, and formats remaining time, English day ordinals
 * and stored alarm times. Each method that parses or formats builds its own SimpleDateFormat, so
 * no formatter instance is shared between calls. Methods that parse catch ParseException, print it
 * and return a fallback instead of throwing: an empty string, -1, 0 or null depending on the
 * method. Parsing and formatting use the device's default time zone and locale.
 */
package com.lantelor.bbcall.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 根据时间戳获取日期
     * @param date
     * @param format 返回格式
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public static String getDateFormat(Date date,String format){
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
    }
    
    /**
     * 将一种格式化字符串转换为另一种格式化的字符串
     * @param fromDate
     * @param fromDateFormat
     * @param toDateFormat
     * @return
     */
    public static String getDateFormat(String fromDate,String fromDateFormat,String toDateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat(fromDateFormat);
    	String result = "";
    	try {
			// The source pattern first yields an absolute Date, then the formatter is replaced so
			// the same instant is written in the target pattern; if fromDate does not match, the
			// empty string set above is returned.
			Date date = sdf.parse(fromDate);
			sdf = new SimpleDateFormat(toDateFormat);
			result = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * 格式化显示时间成为long型
     * @param dateText
     * @param format
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public static long getTimeMillis(String dateText,String format){
    	// Returns -1 when parsing fails.
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
    	long time = -1;
    	try {
			Date date = sdf.parse(dateText);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
    }
    
    @SuppressLint("SimpleDateFormat")
	public static String getDateFormat(Object object,String toDateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat(toDateFormat);
    	String result = null;
    	try {
			// DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds; any
			// other type throws IllegalArgumentException, which is caught here so null is
			// returned.
			result = sdf.format(object);
		} catch (Exception e) {}
    	return result;
    }
    /**
     * 获取指定date的毫秒值
     * @param date
     * @return
     */
    public static long getTimeMillis(Date date){
    	return date.getTime();
    }
    
    /**
     * 日期当天为0/指定日期未到为正值/指定日期已过为负值</br>
     * 比较当前时间,当前时间的格式为yyyy-MM-dd
     * @param dateFormat 要比较的时间
     * @return
     */
    public static int getDateState(String dateFormat){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curDateFormat = sdf.format(new Date());
		// Compares as plain strings, so the sign follows date order only when dateFormat uses the
		// same zero-padded pattern; the size is the difference of the first differing characters,
		// not a day count, e.g. day "15" against today's "12" gives 3, and "20" against "19" gives
		// 1.
		return dateFormat.compareTo(curDateFormat);
    }
    
    /**
     * 日期加1天
     * @param dateFormat
     * @return
     */
    public static String addDay(String dateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String result = null;
    	try {
			// Calendar.add carries over month and year boundaries, so the last day of a month
			// becomes the first of the next.
			Date date = sdf.parse(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, 1);
			result = sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * 日期减1天
     * @param dateFormat
     * @return
     */
    public static String reductionDay(String dateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String result = null;
    	try {
			Date date = sdf.parse(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Subtracting one day from the first of a month gives the previous month's last day.
			cal.add(Calendar.DATE, -1);
			result = sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * 日期加一个月
     * @param dateFormat
     * @return
     */
    public static String addMonth(String dateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String result = null;
    	try {
			Date date = sdf.parse(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// When the next month is shorter, Calendar.add clamps the day to its last day, so day
			// 31 before a 30-day month comes out as day 30.
			cal.add(Calendar.MONTH, 1);
			result = sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * 日期加一年
     * @param dateFormat
     * @return
     */
    public static String addYear(String dateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String result = null;
    	try {
			Date date = sdf.parse(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The same clamping turns February 29 into February 28 when the next year is not a
			// leap year.
			cal.add(Calendar.YEAR, 1);
			result = sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * 根据日期获取星期 0-6
     * @param dateFormat
     * @return
     */
    public static int getWeek(String dateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	int week = -1;
    	Calendar cal;
    	try {
			Date date = sdf.parse(dateFormat);
			cal = Calendar.getInstance();
			cal.setTime(date);
			// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one gives 0 for
			// Sunday through 6 for Saturday; -1 remains only when parsing fails.
			week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return week;
    }
    /**
     * 获取指定月份的最大天数
     * @param dateFormat 格式 yyyy-MM
     * @return
     */
    public static int callDayByYearAndMonth(String dateFormat){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    	int maxDays = 0;
    	try {
    		Calendar cal = Calendar.getInstance();
    		// Parsing "yyyy-MM" sets the day to the 1st, and getActualMaximum then gives that
    		// month's length, e.g. 29 for February of a leap year; 0 is returned on a parse
    		// failure.
    		cal.setTime(sdf.parse(dateFormat));
			maxDays =  cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return maxDays;
    }
    
    /**
     * 不带格式的日期的某个时间点加上一段时间
     * @param date
     * @param min
     * @param dateFormat
     * @return
     */
    public static String addTime(Date date,long min,String dateFormat){
    	// min is in minutes, so 90 adds 90*60*1000 = 5,400,000 ms; setTime changes the caller's
    	// Date object itself, and the caller sees the shifted time afterwards.
    	long d = date.getTime() + (min*60)*1000;
		date.setTime(d);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
    }
    
    /**
	 * 将String型的格式化日期转换成Calendar
	 * @param date
	 * @param format
	 * @return
	 */
	public static Calendar formatDate(String date,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar cal= Calendar.getInstance();
		try {
			// On a parse failure the Calendar is dropped and null is returned, so callers must
			// check for null.
			cal.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			cal = null;
		}
		return cal;
	}
	/**
	 * 根据所给的时分显示格式输出还剩多长时间的字符串
	 * @param date 日期格式 如yyyy-MM-dd HH:mm
	 * @return
	 */
	public static String getLeftTime(String date){
		String str = "";
		// Appending ":59" makes the deadline the last second of the given minute, and the result
		// must then match "yyyy-MM-dd HH:mm:ss".
		String dateTime = date+":59";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal= Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(dateTime));
			long time1 = cal.getTimeInMillis();
			long nowTime = System.currentTimeMillis();
			long dtms = time1-nowTime;
			long days;//剩余的天
			long hours;//剩余的小时
			long minutes;//剩余的分钟
			// Worked example: 1 h 30 min 20 s left gives dtms 5,420,000, so days 0, hours 1,
			// minutes 30 and the text "剩余1小时30分钟"; leftover seconds are dropped, and a full day or
			// more gives the fixed text.
			days = dtms/(1000*3600*24);  
			hours = (dtms%(1000*3600*24))/(1000*3600);  
			minutes = (dtms%(1000*3600))/(1000*60);
			if(days > 0){
				str = "大于24小时";
			}else{
				// Once the deadline has passed, dtms is negative, so days and hours are zero or
				// negative and the minutes branch runs with a zero or negative count.
				if(hours > 0){
					if(0 == minutes){
						str = "剩余"+hours+"小时";
					}else{
						str = "剩余"+hours+"小时"+minutes+"分钟";
					}
				}else{
					str = "剩余"+minutes+"分钟";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	
	public static boolean isPlaySound(){
		String time = DateUtil.getDateFormat(new Date(),"HH:mm");
		// The string comparison matches clock order because "HH:mm" is zero-padded, and no value
		// sorts below "00:00" or above "24:00", so the result is true only after "08:00" and
		// before "22:00": "08:00" and "22:00" give false, "08:01" gives true.
		if((time.compareTo("00:00")<0||time.compareTo("08:00")>0)&&
				(time.compareTo("22:00")<0||time.compareTo("24:00")>0)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 获取英文形式的月份+日   only work for en
	 * @param month
	 * @param day
	 * @return
	 */
	public static String enMonthDay(int month,int day){
		String enMD=null;
		// A month outside 1 to 12 leaves enMD null, and the concatenation below then produces text
		// starting with "null".
		switch (month) {
		case 1:
			enMD="January";
			break;
		case 2:
			enMD="February";
			break;
		case 3:
			enMD="March";
			break;
		case 4:
			enMD="April";
			break;
		case 5:
			enMD="May";
			break;
		case 6:
			enMD="June";
			break;
		case 7:
			enMD="July";
			break;
		case 8:
			enMD="August";
			break;
		case 9:
			enMD="September";
			break;
		case 10:
			enMD="October";
			break;
		case 11:
			enMD="November";
			break;
		case 12:
			enMD="December";
			break;

		default:
			break;
		}
		// 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd"; 11, 12, 13 and every other day
		// take "th", so enMonthDay(3, 22) returns "March 22nd" and day 12 gives "12th".
		switch (day) {
		case 1:
		case 21:
		case 31:
			enMD=enMD+" "+day+"st";
			break;
		case 2:
		case 22:
			enMD=enMD+" "+day+"nd";
			break;
		case 3:
		case 23:
			enMD=enMD+" "+day+"rd";
			break;

		default:
			enMD=enMD+" "+day+"th";
			break;
		}
		return enMD;
	}
	
	/**
	 * 获取某个几号的英文描述
	 * @param day
	 * @return
	 */
	public static String enEveryMonthDay(int day){
		String enMD="";
		
		// Same suffix rule without a month name, e.g. 13 gives "13th" and 21 gives "21st".
		switch (day) {
		case 1:
		case 21:
		case 31:
			enMD=enMD+day+"st";
			break;
		case 2:
		case 22:
			enMD=enMD+day+"nd";
			break;
		case 3:
		case 23:
			enMD=enMD+day+"rd";
			break;

		default:
			enMD=enMD+day+"th";
			break;
		}
		return enMD;
	}
	
	
	
	
	
/**
 * 根据数据库里的字符串分离出时间字符串
 * @param alarm_time  alarm_time在code=1的时候为分钟标识和时间 格式 10 16
 * @return
 */
	public static String getTime(String alarm_time){
		// The stored form puts the minute before the hour, so "10 16" returns "16:10" and "5 8"
		// returns "08:05"; input without two space-separated integers throws from the array index
		// or parseInt.
		String[] arrAlarmTime = alarm_time.split(" ");
		int minute = Integer.parseInt(arrAlarmTime[0]);
		int hour = Integer.parseInt(arrAlarmTime[1]);
		String str ;
		if(hour < 10){
			str = "0"+hour+":";
		}else{
			str = hour+":";
		}
		if(minute < 10){
			str += "0"+minute;
		}else{
			str += minute;
		}
		return str;
	}
	
	
	
}
