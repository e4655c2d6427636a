/*
 * Computes the next firing time of an alarm as a zero-padded "yyyy-MM-dd HH:mm" string, or null
 * when none falls in range. Its inputs are a space-separated field string (minute hour day month
 * week year), a repeat type, begin and end times, and an "HH:mm" time of day. getNextAlarmTime
 * switches on the repeat type. A one-time alarm is formatted directly by getAlarmTime. The
 * repeating types build a candidate from the current date, move it up to the begin date or drop it
 * past the end date, and dayInMonth carries monthly dates into a month that has that day. All
 * ordering is plain string comparison, which works only because every date and time uses the same
 * fixed-width, zero-padded layout.
 */
package com.lantelor.bbcall.alarm;

import android.content.Context;

import com.lantelor.bbcall.util.DateUtil;

import java.util.Date;

public class Alarms {

	public static final String ALARM_KILLED = "com.lantelor.bbcall.alarm.alarm_killed";
	public static final String CANCEL_SNOOZE = "com.lantelor.bbcall.alarm.cancel_snooze";
	public static final String ALARM_ALERT_ACTION = "com.lantelor.bbcall.alarm.alert";
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

	public static final String ALARM_DISMISS_ACTION = "com.lantelor.bbcall.alarm.ALARM_DISMISS";

	public static final String ALARM_SNOOZE_ACTION = "com.lantelor.bbcall.alarm.ALARM_SNOOZE";

	public final static int START_FOREGROUND = 4;

	public static final String ALARM_KILLED_TIMEOUT = "alarm_killed_timeout";
	
	final static String M24 = "kk:mm";

	/**
	 * 判断当前是24小时制还是12小时制
	 * 
	 * @param context
	 *            上下文
	 * @return 是否为24小时制
	 */
	public static boolean get24HourMode(final Context context) {
		return android.text.format.DateFormat.is24HourFormat(context);
	}

	/**
	 * 
	 * 根据属性 返回下次闹钟时间
	 * 
	 * @param time_value
	 *            闹钟配置（分 时 日 月 周 年，空格分隔）
	 * @param repeat_type
	 *            0,1,2,3,4 不重复 每天 每月 每年 每周（周一,周二）
	 * @param nBeginTime
	 *            起始时间
	 * @param nEndTime
	 *            结束时间
	 * @param time
	 *            时间
	 * @return 下次闹钟时间（yyyy-MM-dd HH:mm），没有则为null
	 */
	public static String getNextAlarmTime(String time_value, int repeat_type, String nBeginTime, String nEndTime, String time) {

		String alarmTime = null;
		String nowTime = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
		String[] arrBeginTime = nBeginTime.split(" ");
		String[] arrEndTime = nEndTime.split(" ");
		// arrNowTime[0] is the date part and arrNowTime[1] the "HH:mm" part, so time must be
		// "HH:mm" with leading zeros for the comparisons below to order correctly.
		String[] arrNowTime = nowTime.split(" ");

		switch (repeat_type) {
		case 0:// 执行一次
			alarmTime = getAlarmTime(time_value);
			break;
		case 1:// 每天
			// Once today's time is reached, the alarm goes to the date from DateUtil.addDay; with
			// now 09:30, a time of 08:00 gives the next day and 10:00 gives today.
			if (arrNowTime[1].compareTo(time) >= 0) {
				alarmTime = DateUtil.addDay(arrNowTime[0]) + " " + time;
			} else {
				alarmTime = arrNowTime[0] + " " + time;
			}
			String[] arrAlarmTimes = alarmTime.split(" ");
			// A candidate date on or before the begin date takes the begin date and keeps its
			// time, a date up to and including the end date is kept, and a later date yields null.
			if (arrAlarmTimes[0].compareTo(arrBeginTime[0]) <= 0) {
				alarmTime = arrBeginTime[0] + " " + arrAlarmTimes[1];
			} else if (arrAlarmTimes[0].compareTo(arrBeginTime[0]) > 0 && arrAlarmTimes[0].compareTo(arrEndTime[0]) <= 0) {
				// 在有效范围内，保持不变
			} else {
				alarmTime = null;
			}
			break;
		case 2:// 每月
			// Field index 2 of time_value is the day of the month.
			int alarmTimeDay = Integer.parseInt(time_value.split(" ")[2]);// 闹钟设置的日期（几号）          数组位置2
			int nowDay = Integer.parseInt(arrNowTime[0].split("-")[2]);// 当前时间的日期（几号）
			if (nowDay < alarmTimeDay) {
				alarmTime = arrNowTime[0].split("-")[0] + "-" + arrNowTime[0].split("-")[1];
				if (alarmTimeDay < 10) {
					alarmTime += "-0" + alarmTimeDay;
				} else {
					alarmTime += "-" + alarmTimeDay;
				}
				alarmTime += " " + time;
			} else if (nowDay == alarmTimeDay) {
				if (arrNowTime[1].compareTo(time) >= 0) {
					alarmTime = DateUtil.addMonth(arrNowTime[0]) + " " + time;
				} else {
					alarmTime = arrNowTime[0] + " " + time;
				}
			} else {
				// substring(0, 8) keeps the "yyyy-MM-" prefix of the next month, to which the
				// padded alarm day is appended.
				alarmTime = DateUtil.addMonth(arrNowTime[0]).substring(0, 8) + (alarmTimeDay < 10 ? "0" : "") + alarmTimeDay + " " + time;
			}
			// Rebuilding from the "yyyy-MM" prefix and the raw day replaces any impossible date
			// built above, such as a 31st in a shorter month.
			alarmTime = dayInMonth(alarmTime.substring(0, 7), alarmTimeDay) + " " + time;
			String[] arrMonthAlarmTimes = alarmTime.split(" ");
			if (arrMonthAlarmTimes[0].compareTo(arrBeginTime[0]) <= 0) {
				// For example, with a begin date on the 20th and an alarm day of 10, this gives
				// the 10th of the begin month, which is earlier than the begin date, so the 10th
				// of the following month is used; the "-01" suffix gives addMonth a valid date.
				alarmTime = dayInMonth(arrBeginTime[0].substring(0, 7), alarmTimeDay);
				if (alarmTime.compareTo(arrBeginTime[0]) < 0) {
					alarmTime = dayInMonth(DateUtil.addMonth(alarmTime.substring(0, 8) + "01").substring(0, 7), alarmTimeDay);
				}
				alarmTime += " " + arrMonthAlarmTimes[1];
			} else if (arrMonthAlarmTimes[0].compareTo(arrBeginTime[0]) > 0 && arrMonthAlarmTimes[0].compareTo(arrEndTime[0]) <= 0) {
				// 在有效范围内，保持不变
			} else {
				alarmTime = null;
			}
			break;
		case 3:// 每年
			alarmTime = arrNowTime[0].split("-")[0];
			String[] whenArray = time_value.split(" ");
			// Field 3 is the month and field 2 the day; the year is the current one.
			int mouthInt = Integer.parseInt(whenArray[3]);
			if (mouthInt < 10) {
				alarmTime += "-0" + mouthInt;
			} else {
				alarmTime += "-" + mouthInt;
			}
			int dayInt = Integer.parseInt(whenArray[2]);
			if (dayInt < 10) {
				alarmTime += "-0" + dayInt;
			} else {
				alarmTime += "-" + dayInt;
			}
			alarmTime += " " + time;
			// The full date and time are compared, so an alarm earlier today also moves to the
			// date from DateUtil.addYear.
			if (alarmTime.compareTo(nowTime) < 0) {
				alarmTime = DateUtil.addYear(alarmTime.split(" ")[0]) + " " + alarmTime.split(" ")[1];
			}

			String[] arrWeekAlarmTimes = alarmTime.split(" ");
			// On or before the begin date, the year is replaced by the begin year and the month
			// and day are kept; if that is still before the begin date, the next year is used.
			if (arrWeekAlarmTimes[0].compareTo(arrBeginTime[0]) <= 0) {
				alarmTime = arrBeginTime[0].split("-")[0] + "-" + arrWeekAlarmTimes[0].split("-")[1] + "-" + arrWeekAlarmTimes[0].split("-")[2];
				if (alarmTime.compareTo(arrBeginTime[0]) < 0) {
					alarmTime = DateUtil.addYear(alarmTime);
				}
				alarmTime += " " + arrWeekAlarmTimes[1];
			} else if (arrWeekAlarmTimes[0].compareTo(arrBeginTime[0]) > 0 && arrWeekAlarmTimes[0].compareTo(arrEndTime[0]) <= 0) {
				// 在有效范围内，保持不变
			} else {
				alarmTime = null;
			}
			break;
		case 4:// 每周（周几）
			// Field 4 lists weekdays; matching uses String.contains on the number from
			// DateUtil.getWeek, so "1,3,5" matches 1, 3 and 5.
			String nWeeks = time_value.split(" ")[4];
			String nDate = arrNowTime[0];
			// A begin date in the future replaces today as the first day searched.
			if (arrNowTime[0].compareTo(arrBeginTime[0]) < 0) {
				nDate = arrBeginTime[0];
			}
			int week = DateUtil.getWeek(nDate);
			if (!nWeeks.contains(String.valueOf(week))) {
				// Up to eight following days are tried; if none matches, alarmTime stays null.
				for (int i = 0; i <= 7; i++) {
					nDate = DateUtil.addDay(nDate);
					if (nWeeks.contains(String.valueOf(DateUtil.getWeek(nDate)))) {
						alarmTime = nDate + " " + time;
						break;
					}
				}
			} else {
				// A matching weekday that is today is used only if its time is still ahead; a
				// matching future begin date is used at once.
				if (nDate.equals(arrNowTime[0])) {
					if (arrNowTime[1].compareTo(time) >= 0) {
						for (int i = 0; i <= 7; i++) {
							nDate = DateUtil.addDay(nDate);
							if (nWeeks.contains(String.valueOf(DateUtil.getWeek(nDate)))) {
								alarmTime = nDate + " " + time;
								break;
							}
						}
					} else {
						alarmTime = nDate + " " + time;
					}
				} else {
					alarmTime = nDate + " " + time;
				}
			}

			// Unlike the other cases, the whole end string, time part included, bounds the result.
			if (alarmTime != null && alarmTime.compareTo(nEndTime) > 0) {
				alarmTime = null;
			}
			break;
		// An unknown repeat type returns null.
		default:
			break;
		}

		return alarmTime;
	}

	/**
	 * The date of day in month (yyyy-MM), or in the first later month that has that day: a monthly
	 * alarm on the 31st skips the shorter months, as its crontab match does.
	 */
	private static String dayInMonth(String month, int day) {
		// The "-01" suffix makes a valid date for addMonth, and substring(0, 7) keeps "yyyy-MM"
		// for the next check.
		while (DateUtil.callDayByYearAndMonth(month) < day) {
			month = DateUtil.addMonth(month + "-01").substring(0, 7);
		}
		return month + (day < 10 ? "-0" : "-") + day;
	}

	/**
	 * 把time_value转换成具体时间
	 * 
	 * @param time_value
	 *            闹钟配置（分 时 日 月 周 年）
	 * @return 具体时间（yyyy-MM-dd HH:mm），格式不对则为null
	 */
	private static String getAlarmTime(String time_value) {
		String alarmTimeStr = null;
		String[] alarmTime = time_value.split(" ");
		// Anything other than exactly six fields gives null.
		if (6 != alarmTime.length) {
			alarmTimeStr = null;
		} else {
			// The result is built from the year field, then month, day, hour and minute, each
			// padded to two digits; "5 8 3 7 1 Y" gives "Y-07-03 08:05".
			alarmTimeStr = alarmTime[5];
			// 月份
			int mouthInt = Integer.parseInt(alarmTime[3]);
			if (mouthInt < 10) {
				alarmTimeStr += "-0" + mouthInt;
			} else {
				alarmTimeStr += "-" + mouthInt;
			}

			// 天
			int dayInt = Integer.parseInt(alarmTime[2]);
			if (dayInt < 10) {
				alarmTimeStr += "-0" + dayInt;
			} else {
				alarmTimeStr += "-" + dayInt;
			}

			// 小时
			int hour = Integer.parseInt(alarmTime[1]);
			if (hour < 10) {
				alarmTimeStr += " 0" + hour;
			} else {
				alarmTimeStr += " " + hour;
			}

			// 分钟
			int minute = Integer.parseInt(alarmTime[0]);
			if (minute < 10) {
				alarmTimeStr += ":0" + minute;
			} else {
				alarmTimeStr += ":" + minute;
			}
		}

		return alarmTimeStr;
	}

}
