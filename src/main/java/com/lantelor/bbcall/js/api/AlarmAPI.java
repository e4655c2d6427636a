/*
 * Implements the alarm operations behind IAlarmAPI on three local tables. B holds each alarm's
 * repeat rule as a six-field crontab-style string. C holds concrete occurrences, keyed by id and
 * by alarm_time in epoch seconds floored to the minute. D holds past records. Adding builds the
 * rule with setAlarmTime, inserts it into B and, when the alarm is due later today, copies an
 * occurrence into C; editing and deleting remove the B row and its C rows by id. Reads use D, C or
 * B depending on whether the requested date is past, today or future, and writes message the alarm
 * service with {"com":4} and raise the today-refresh flag in shared preferences.
 */
package com.lantelor.bbcall.js.api;

import android.content.ContentValues;
import android.content.Context;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.alarm.AlarmService;
import com.lantelor.bbcall.alarm.ParseCrontab;
import com.lantelor.bbcall.alarm.ServiceForBroadcast;
import com.lantelor.bbcall.alarm.ServiceForBroadcastTools;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmCDAO;
import com.lantelor.bbcall.db.dao.TAlarmDDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmC;
import com.lantelor.bbcall.db.model.common.TAlarmD;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.UIHelper;
import com.lantelor.bbcall.wsocket.WSCService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmAPI implements IAlarmAPI {

	/**
	 * Repeat codes stored in the B row's repeat column; setAlarmTime picks the rule layout from
	 * them and getAlarmDetail tests for REPEAT_WEEK.
	 */
	private final int	REPEAT_ONLY_ONE		= 0;			// 一次性闹铃
	private final int	REPEAT_EVERY_DAY	= 1;			// 每天重复的闹铃
	private final int	REPEAT_EVERY_MONTH	= 2;			// 每月重复的闹铃
	private final int	REPEAT_EVERY_YEAR	= 3;			// 每年重复的闹铃
	private final int	REPEAT_WEEK			= 4;			// 每周指定几天重复的闹铃
	/**
	 * Context used for every DAO, preference and resource lookup; when it is a WSCService,
	 * addCurdateAlarmToC starts the foreground service directly instead of messaging it.
	 */
	private Context		mContext;

	public AlarmAPI(Context context) {
		mContext = context;
	}

	/**
	 * Returns the new B row id, or 0 when the alarm is rejected because the stop time or, for a
	 * one-time alarm, the begin time is not after now. Times are compared as "yyyy-MM-dd HH:mm"
	 * strings, which sort like the times they hold because every field is zero-padded and fixed
	 * width, e.g. "... 09:05" sorts before "... 10:00". A non-numeric fromUid makes
	 * Integer.parseInt throw, and the exception reaches the caller.
	 */
	@Override
	public int addAlarm(final String dateFormat, final String msg,
			final Integer mode, final Integer repeat, final String week,
			final String attachPic, final String attachVoice,
			final Integer attachVoiceTime, String stopDatetime,
			final String fromUid, final String fromRemark, final Integer type) {
		int rst = 0;
		// A null or empty stop time gets a far-future default so an open-ended alarm passes the
		// check below.
		if (stopDatetime == null || stopDatetime.equals("")) {
			stopDatetime = "2099-12-31 23:59"; // 未设置截止时间时，使用默认的截止时间
		}
		final String nowDateFormat = DateUtil.getDateFormat(new Date(),
				"yyyy-MM-dd HH:mm"); // 得到当前日期的格式
		// Because of >=, a stop time equal to the current minute also counts as expired.
		if (nowDateFormat.compareTo(stopDatetime) >= 0) {
			return rst; // 结束时间已经小于已经当前时间
		} else if (repeat == REPEAT_ONLY_ONE
				&& dateFormat.compareTo(nowDateFormat) <= 0) {
			return rst;
		}
		// The begin time is broken into calendar fields, and setAlarmTime keeps only those the
		// repeat type fixes; e.g. a daily alarm at 07:30 keeps just minute 30 and hour 7.
		final long dateTime = DateUtil.getTimeMillis(dateFormat,
				"yyyy-MM-dd HH:mm");
		final List<Integer> res = ParseCrontab.get_struct_time(dateTime);
		final String alarm_time = setAlarmTime(repeat, week, res);
		// 默认声音为空
		final String alarmVoice = "";
		final TAlarmB mTAlarmB = new TAlarmB();
		mTAlarmB.setRepeatAlarmTime(alarm_time);
		mTAlarmB.setMode(mode);
		mTAlarmB.setVoice(alarmVoice);
		mTAlarmB.setRepeat(repeat);
		mTAlarmB.setTmp(1);
		mTAlarmB.setTxt(msg);
		mTAlarmB.setAttachPic(attachPic);
		mTAlarmB.setAttachVoice(attachVoice);
		mTAlarmB.setAttachVoiceTime(attachVoiceTime);
		// 设置创建时间
		mTAlarmB.setCreateTime(nowDateFormat);
		mTAlarmB.setBeginTime(dateFormat);
		mTAlarmB.setStopTime(stopDatetime);
		final UserLoginInfoSPUtil sp = new UserLoginInfoSPUtil(mContext);
		// An empty or missing sender means the alarm is the user's own, so the logged-in uid is
		// stored.
		if (fromUid == null || fromUid.equals("")) {
			mTAlarmB.setFromUid(sp.getUid());
		} else {
			mTAlarmB.setFromUid(Integer.parseInt(fromUid));
		}
		mTAlarmB.setType(type);
		mTAlarmB.setExtend("");
		// insert returns the new id, which is written back into the bean because
		// addCurdateAlarmToC copies it into the C row.
		final Integer alarmBId = TAlarmBDAO.getInstance(mContext).insert(
				mTAlarmB);
		if (alarmBId >= 0) {
			rst = alarmBId;
			mTAlarmB.setId(alarmBId);
			// The service is notified before any C row exists; addCurdateAlarmToC sends another
			// notice if it inserts one.
			communicateWithServiceForBroadcastStartForeground(); // 启动闹钟服务
			// 立即添加闹铃到数据库里面
			addCurdateAlarmToC(dateFormat, stopDatetime, nowDateFormat, res,
					mTAlarmB, sp.getUid());
			// 有网络时下载附件
			if (CheckNetStateUtil.getNetState(mContext) != CheckNetStateUtil.NO_INTERNET_STATE) {
				// Attachments are fetched only when online; downloadAttach checks the network
				// again and would otherwise show the no-internet notice.
				downloadAttach(mContext, attachPic, attachVoice);
			}
		}
		return rst;
	}

	/**
	 * 增加多个定时或者呼叫
	 */
	@Override
	public boolean addAlarms(final JSONArray jArray) {
		// Returns true when every item was added or the array is null or empty. The loop stops at
		// the first item whose add returns 0 or less, and items added before it stay in the
		// database. A JSON error or a missing required key (date, text, repeat, week) is caught
		// and also yields false.
		boolean rst = false;
		try {
			if (jArray != null && jArray.length() > 0) {
				for (int i = 0; i < jArray.length(); i++) {
					final JSONObject item = jArray.getJSONObject(i);
					final String dateFormat = item
							.getString(CallMsg.DATE_FORMAT); // 闹铃时间
					final String txt = item.getString(CallMsg.TXT); // 闹铃内容
					final int repeat = item.getInt(CallMsg.REPEAT); // 重复类型
					final String week = item.getString(CallMsg.WEEK); // 如果重复类型是每周几天的闹铃，需要添加每周那天的信息
					// 以下关键字可能缺失，缺失时使用默认值
					int mode = 3; // 模式
					String attach_pic = ""; // 附带的图片下载地址
					String attach_voice = ""; // 附带的微语音下载地址
					int attach_voice_time = 0; // 微语音的时长
					String stopTime = "2099-12-31 23:59";
					String fromUid = null;
					int type = 0; // 呼叫的消息类型

					if (item.has(CallMsg.MODE)) {
						mode = item.getInt(CallMsg.MODE); // 模式
					}
					if (item.has(CallMsg.ATTACH_PIC)) {
						attach_pic = item.getString(CallMsg.ATTACH_PIC); // 附带的图片下载地址
					}
					if (item.has(CallMsg.ATTACH_VOICE)) {
						attach_voice = item.getString(CallMsg.ATTACH_VOICE); // 附带的微语音下载地址
					}
					if (item.has(CallMsg.ATTACH_VOICE_TIME)) {
						attach_voice_time = item
								.getInt(CallMsg.ATTACH_VOICE_TIME); // 微语音的时长
					}
					if (item.has(CallMsg.STOP_TIME)) {
						stopTime = item.getString(CallMsg.STOP_TIME);
					}
					if (item.has(CallMsg.FROM_UID)) {
						fromUid = item.getString(CallMsg.FROM_UID);
					}
					if (item.has(CallMsg.TYPE)) {
						type = item.getInt(CallMsg.TYPE);
					}
					// 分析传过来的数据，添加闹铃
					int addRst = addAlarm(dateFormat, txt, mode, repeat, week,
							attach_pic, attach_voice, attach_voice_time,
							stopTime, fromUid, "", type);
					if (addRst <= 0) {
						return rst;
					}
				}
			}
			rst = true;
		} catch (final Exception e) {
		}
		return rst;
	}

	/**
	 * 获得定时内容
	 */
	@Override
	public JSONArray getAlarmList(final String dateFormat) {
		// Chooses the source by the sign of DateUtil.getDateState: negative reads D only, zero
		// reads D up to now plus C after now, positive reads C. For today and future dates
		// AlarmService.alarmBToAlarmC runs first with the same date, before C is read. Any
		// exception yields an empty array rather than null.
		JSONArray jArray = null;
		try {
			// 根据日期是历史、今天还是未来，分别获取数据
			final int nState = DateUtil.getDateState(dateFormat);
			if (nState < 0) {
				// 历史：不刷新
				jArray = getHistoryFromAlarmD(dateFormat);
			} else if (nState == 0) {
				// 今天：刷新
				final AlarmService alarmService = AlarmService
						.getInstance(mContext);
				alarmService.alarmBToAlarmC(dateFormat);
				// 当前的定时内容
				jArray = getCurrentAlarms(dateFormat);
			} else {
				// 未来：刷新
				final AlarmService alarmService = AlarmService
						.getInstance(mContext);
				alarmService.alarmBToAlarmC(dateFormat);
				jArray = getFutureAlarmRecords(dateFormat);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			jArray = new JSONArray();
		}

		return jArray;
	}

	@Override
	public Integer updateAlarm(final Integer id, final Integer editType,
			final String createTime, final String newDateFormat,
			final String msg, final Integer mode, final Integer repeat,
			final String week, final String attachPic,
			final String attachVoice, final Integer attachVoiceTime,
			final String stopDatetime, final String fromUid,
			final String fromRemark, final Integer type) {
		// Replaces the alarm instead of editing it: the B row is deleted by id, C rows with that
		// id are deleted, and addAlarm inserts a fresh alarm. The result is the new B id, not the
		// passed id, or 0 if the B delete matched nothing or the new alarm was rejected; in the
		// rejected case the old alarm is already gone. fromUid is passed as null, so the new row
		// carries the logged-in uid.
		int delRst = 0;
		// 修改只需要删除B，C中的数据，然后直接插入
		String whereClause = "id=?";
		String[] whereArgs = new String[] { id.toString() };
		// 删除所有定期的闹铃
		if (TAlarmBDAO.getInstance(mContext).delete(whereClause, whereArgs) > 0) {
			// 如果删除成功，将删除所有C表中的数据
			whereClause = "id=?";
			whereArgs = new String[] { id.toString() };
			// The >= 0 test lets the add go ahead even when no C rows existed for that id.
			if (TAlarmCDAO.getInstance(mContext).delete(whereClause,
					whereArgs) >= 0) {
				// 添加修改后的新闹铃
				delRst = addAlarm(newDateFormat, msg, mode, repeat, week,
						attachPic, attachVoice, attachVoiceTime, stopDatetime,
						null, "", type);
			}
		}
		return delRst;
	}

	@Override
	public boolean disableAlarm(final Integer id, final String dateFormat) {
		// 将闹铃的状态设置为关闭
		boolean rst = false;
		// alarm_time is matched in epoch seconds floored to the minute, e.g. 123,456,789 ms / 1000
		// = 123,456 s, / 60 = 2,057 min, * 60 = 123,420. Only the one C occurrence with this id
		// and minute changes; the B rule and other days are left as they are.
		final int alarmTime = (int) (DateUtil.getTimeMillis(dateFormat,
				"yyyy-MM-dd HH:mm") / 1000 / 60 * 60);
		final String whereClause = "id=? and alarm_time=?";
		final String[] whereArgs = new String[] { id.toString(),
				String.valueOf(alarmTime) };
		final ContentValues values = new ContentValues(1);
		// State 1 marks the occurrence off; enableAlarm writes 0 back.
		values.put("state", 1);
		if (TAlarmCDAO.getInstance(mContext).update(values, whereClause,
				whereArgs) > 0) {
			final String nowdayFormat = DateUtil.getDateFormat(new Date(),
					"yyyy-MM-dd"); // 得到当天日期的格式
			// The refresh flag is raised only when the date part of dateFormat, before the space,
			// is today.
			if (nowdayFormat.equals(dateFormat.split(" ")[0])) {
				final SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
						mContext);
				// 刷新内容
				spUtil.setRefreshTodayTimeAlarm(1);
			}
			rst = true;
		}

		return rst;
	}

	@Override
	public boolean enableAlarm(final Integer id, final String dateFormat) {
		boolean rst = false;
		// Same minute key as disableAlarm, so disable and enable calls with the same arguments
		// touch the same C row.
		final int alarmTime = (int) (DateUtil.getTimeMillis(dateFormat,
				"yyyy-MM-dd HH:mm") / 1000 / 60 * 60);
		final String whereClause = "id=? and alarm_time=?";
		final String[] whereArgs = new String[] { id.toString(),
				String.valueOf(alarmTime) };
		final ContentValues values = new ContentValues(1);
		values.put("state", 0);
		if (TAlarmCDAO.getInstance(mContext).update(values, whereClause,
				whereArgs) > 0) {
			final String nowdayFormat = DateUtil.getDateFormat(new Date(),
					"yyyy-MM-dd"); // 得到当天日期的格式
			if (nowdayFormat.equals(dateFormat.split(" ")[0])) {
				final SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
						mContext);
				// 刷新内容
				spUtil.setRefreshTodayTimeAlarm(1);
			}
			rst = true;
		}

		return rst;
	}

	@Override
	public boolean delete(final Integer id, final String dateFormat,
			final Integer type) {
		// Only type 1 is handled; any other type returns false with the tables unchanged. Returns
		// true once the B row is deleted, even if no C row was removed.
		boolean rst = false;
		// 只处理type为1的闹铃：删除B，C中的数据
		if (1 == type) {
			// 删除B中的那条数据
			String whereClause = "id=?";
			String[] whereArgs = new String[] { id.toString() };
			// 删除所有定期的闹铃
			final long delRst = TAlarmBDAO.getInstance(mContext).delete(
					whereClause, whereArgs);
			if (delRst > 0) {
				// 如果删除成功，将删除所有C表中的数据
				whereClause = "id=?";
				whereArgs = new String[] { id.toString() };
				// The refresh flag needs both a removed C row and a dateFormat on today.
				if (TAlarmCDAO.getInstance(mContext).delete(whereClause,
						whereArgs) > 0) {
					final String nowdayFormat = DateUtil.getDateFormat(
							new Date(), "yyyy-MM-dd"); // 得到当天日期的格式
					if (nowdayFormat.equals(dateFormat.split(" ")[0])) {
						final SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
								mContext);
						spUtil.setRefreshTodayTimeAlarm(1);
					}
				}
				// 通知闹钟服务
				communicateWithServiceForBroadcastStartForeground();
				rst = true;
			}
		}
		return rst;
	}

	@Override
	public boolean delete(final Integer id) {
		// Same steps as the typed delete but with no type filter and no date test: the refresh
		// flag is raised whenever any C row was removed.
		boolean rst = false;
		// 删除B中的那条数据
		String whereClause = "id=?";
		String[] whereArgs = new String[] { id.toString() };
		// 删除所有定期的闹铃
		final long delRst = TAlarmBDAO.getInstance(mContext).delete(
				whereClause, whereArgs);
		if (delRst > 0) {
			// 如果删除成功，将删除所有C表中的数据
			whereClause = "id=?";
			whereArgs = new String[] { id.toString() };
			if (TAlarmCDAO.getInstance(mContext).delete(whereClause, whereArgs) > 0) {
				final SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
						mContext);
				spUtil.setRefreshTodayTimeAlarm(1);
			}
			// 通知闹钟服务
			communicateWithServiceForBroadcastStartForeground();
			rst = true;
		}

		return rst;
	}

	@Override
	public JSONArray getAlarmDetail(final Integer id, final String dateFormat) {
		// Returns a one-element array built from the B row for id, with dateFormat echoed back as
		// the occurrence time; on any exception the array is returned empty.
		final JSONArray jArray = new JSONArray();
		try {
			// 从B表中查询闹铃详情
			final String selection = "id=?";
			final String[] selectionArgs = new String[] { id.toString() };
			final List<TAlarmB> alarmBs = TAlarmBDAO.getInstance(mContext)
					.getList(selection, selectionArgs, null, null, null, null);
			TAlarmB mTAlarmB = null;
			if (alarmBs != null && !alarmBs.isEmpty()) {
				// If several rows share the id, only the first is used.
				mTAlarmB = alarmBs.get(0); // 理论上来说只有一条
			}
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", mTAlarmB.getId());
			jsonObject.put("txt", mTAlarmB.getTxt());
			jsonObject.put("repeat", mTAlarmB.getRepeat());
			jsonObject.put("mode", mTAlarmB.getMode());
			jsonObject.put("dateFormat", dateFormat);
			// 如果是每周闹铃，得到每周星期几
			if (REPEAT_WEEK == mTAlarmB.getRepeat()) {
				// For weekly rules the fifth crontab field holds the weekday list, e.g. "1,3,5".
				String week = mTAlarmB.getRepeatAlarmTime().split(" ")[4];
				jsonObject.put("week", week);
			} else {
				jsonObject.put("week", "");
			}
			jsonObject.put("attach_pic", mTAlarmB.getAttachPic());
			jsonObject.put("attach_voice", mTAlarmB.getAttachVoice());
			jsonObject.put("attach_voice_time", mTAlarmB.getAttachVoiceTime());
			jArray.put(jsonObject);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return jArray;
	}

	@Override
	public List<String> getMonthTasks(final String dateFormat) {
		// Returns three comma-separated day lists for the previous, given and next month of a
		// "yyyy-MM" input. On any exception all three are empty strings, so callers always get
		// three entries.
		final List<String> list = new ArrayList<String>();
		final UserLoginInfoSPUtil spUtil = new UserLoginInfoSPUtil(mContext);
		final int uid = spUtil.getUid();
		try {
			// 当前这个月
			final String tasks1 = getMonthTask(uid, dateFormat);
			// 上个月
			final String[] yearMonth = dateFormat.split("-");
			// Previous month: January wraps to December of the year before, and months below 10
			// are re-padded so, e.g., 10 becomes "09" and the result stays "yyyy-MM".
			String preDateFormat;
			if (yearMonth[1].equals("01")) {
				int preYear = Integer.parseInt(yearMonth[0]);
				--preYear;
				preDateFormat = String.valueOf(preYear) + "-12";
			} else {
				int month = Integer.parseInt(yearMonth[1]);
				--month;
				if (month < 10) {
					preDateFormat = yearMonth[0] + "-0" + String.valueOf(month);
				} else {
					preDateFormat = yearMonth[0] + "-" + String.valueOf(month);
				}
			}
			final String tasks0 = getMonthTask(uid, preDateFormat);
			// 下个月
			String nextDateFormat;
			// Next month: December wraps to January of the next year; e.g. 08 becomes "09" and 09
			// becomes "10".
			if (yearMonth[1].equals("12")) {
				int nexrYear = Integer.parseInt(yearMonth[0]);
				++nexrYear;
				nextDateFormat = String.valueOf(nexrYear) + "-01";
			} else {
				int month = Integer.parseInt(yearMonth[1]);
				++month;
				if (month < 10) {
					nextDateFormat = yearMonth[0] + "-0"
							+ String.valueOf(month);
				} else {
					nextDateFormat = yearMonth[0] + "-" + String.valueOf(month);
				}
			}
			final String tasks2 = getMonthTask(uid, nextDateFormat);
			// 依次为上个月、当前月、下个月
			list.add(tasks0);
			list.add(tasks1);
			list.add(tasks2);
		} catch (final Exception e) {
			e.printStackTrace();
			list.clear();
			list.add("");
			list.add("");
			list.add("");
		}
		return list;
	}

	/**
	 * 得到月的详情
	 */
	private String getMonthTask(final int uid, final String dateFormat) {
		// Compares the "yyyy-MM" month with the current one as strings. Past months list days from
		// D history; the current month merges D days, B-derived days after today, and today if C
		// has a row; future months come from B rules through getDays. Day numbers are unpadded and
		// kept in insertion order, not sorted.
		String strDays = "";
		final String nowYearMonth = DateUtil.getDateFormat(new Date(),
				"yyyy-MM"); // 得到当前日期的格式
		final String[] arrDateFormat = dateFormat.split("-");
		final String year = arrDateFormat[0];
		final int nMonth = Integer.parseInt(arrDateFormat[1]);
		final String month = String.valueOf(nMonth);
		final int rst = nowYearMonth.compareTo(dateFormat);
		// 比较两个日期的大小
		if (rst > 0) {
			// 早于当前月，从D表的历史记录中取数据
			final String selection = "alarm_time_format like ?";
			final String[] selectionArgs = new String[] { arrDateFormat[0]
					+ "-" + arrDateFormat[1] + "%" };
			final List<TAlarmD> mTAlarmDs = TAlarmDDAO.getInstance(mContext)
					.getList(selection, selectionArgs, null, null, null, null);
			final List<String> days = new ArrayList<String>();
			for (final TAlarmD mTAlarmD : mTAlarmDs) {
				// The day is parsed to int and back so "05" becomes "5", matching the unpadded
				// days from getDays and keeping the contains checks consistent.
				final String day = mTAlarmD.getAlarmTimeFormat().split(" ")[0]
						.split("-")[2];
				final int nDay = Integer.parseInt(day);
				if (!days.contains(String.valueOf(nDay))) {
					days.add(String.valueOf(nDay));
				}
			}
			for (final String day : days) {
				if (strDays.equals("")) {
					strDays = day;
				} else {
					strDays += "," + day;
				}
			}
		} else if (rst == 0) {
			// 当前月：从D表的历史记录中取一部分，今天以后的从B表计算
			final String nowYearMonthDay = DateUtil.getDateFormat(new Date(),
					"yyyy-MM-dd"); // 得到当前日期的格式
			final int nNowDay = Integer.parseInt(nowYearMonthDay.split("-")[2]);
			final String selection = "alarm_time_format like ?";
			final String[] selectionArgs = new String[] { arrDateFormat[0]
					+ "-" + arrDateFormat[1] + "%" };
			final List<TAlarmD> mTAlarmDs = TAlarmDDAO.getInstance(mContext)
					.getList(selection, selectionArgs, null, null, null, null);
			final List<String> lastDays = new ArrayList<String>();
			for (final TAlarmD mTAlarmD : mTAlarmDs) {
				final String day = mTAlarmD.getAlarmTimeFormat().split(" ")[0]
						.split("-")[2];
				final int nDay = Integer.parseInt(day);
				if (!lastDays.contains(String.valueOf(nDay))) {
					lastDays.add(String.valueOf(nDay));
				}
			}
			// getYearMonthDays supplies rule strings that getDays splits into fields, turning them
			// into day numbers for this month.
			final List<String> nowDays = TAlarmBDAO.getInstance(mContext)
					.getYearMonthDays(year, month);
			final String strNowDays = getDays(dateFormat, nowDays);
			final List<String> days = new ArrayList<String>();
			for (final String lastDay : lastDays) {
				if (!days.contains(lastDay)) {
					days.add(lastDay);
				}
			}
			final String[] arrNowDays = strNowDays.split(",");
			for (String betillDay : arrNowDays) {
				betillDay = betillDay.trim();
				if (!betillDay.equals("")) {
					// 只添加今天以后的天数，今天单独从C表中检查
					if (Integer.parseInt(betillDay) > nNowDay
							&& !days.contains(betillDay)) {
						days.add(betillDay);
					}
				}
			}
			for (final String day : days) {
				if (strDays.equals("")) {
					strDays = day;
				} else {
					strDays += "," + day;
				}
			}
			// Today is added if C holds any row whose alarm_time_format starts with today's date,
			// whatever its state.
			if (!days.contains(String.valueOf(nNowDay))) {
				// 今天尚未包含时，查看C表中今天是否有闹铃
				String selection1 = "alarm_time_format like ?";
				String[] selectionArgs1 = new String[] { nowYearMonthDay + "%" };
				List<TAlarmC> list = TAlarmCDAO.getInstance(mContext).getList(
						selection1, selectionArgs1, null, null, null, null);
				if (list != null && !list.isEmpty()) {
					if (strDays.equals("")) {
						strDays += nNowDay;
					} else {
						strDays += "," + nNowDay;
					}
				}

			}
		} else if (rst < 0) {
			// 晚于当前月，从B表中计算
			final List<String> alarmTimes = TAlarmBDAO.getInstance(mContext)
					.getYearMonthDays(year, month);
			strDays = getDays(dateFormat, alarmTimes);
		}
		return strDays;
	}

	/**
	 * Turns B rule strings into a comma-separated list of days in the month given as "yyyy-MM".
	 * Fields 2, 3 and 4 are day, month and weekday in the layout setAlarmTime builds. Each day
	 * appears once, in the order first found.
	 */
	private String getDays(final String dateFormat,
			final List<String> alarmTimes) {
		final List<String> days = new ArrayList<String>();
		String day;
		String month;
		String week;
		String strDays = "";
		for (final String alarmTime : alarmTimes) {
			day = alarmTime.split(" ")[2];
			month = alarmTime.split(" ")[3];
			week = alarmTime.split(" ")[4];
			// A daily rule covers every day, so the method returns 1..N at once and drops days
			// gathered from other rules; e.g. a 30-day month gives "1,2,...,30".
			if (day.equals("*") && month.equals("*") && week.equals("*")) {
				// 该月的每一天
				strDays = "";
				final int allDays = DateUtil.callDayByYearAndMonth(dateFormat);
				for (int i = 1; i <= allDays; i++) {
					if (strDays.equals("")) {
						strDays = "" + i;
					} else {
						strDays = strDays + "," + i;
					}
				}
				return strDays;
			} else {
				// A rule with no "*" at all is a one-time rule, and only its day field is used.
				if (!alarmTime.contains("*")) {
					// 日 月 星期都固定了
					if (!days.contains(day)) {
						days.add(day);// 只看日期即可
					}
				} else if ((!day.equals("*") && week.equals("*"))) {
					// 如果日不是*，那么只看日
					if (!days.contains(day)) {
						days.add(day);// 只看日期即可
					}
				}
				// 0 0 * * 1,2,3 1
				else if (day.equals("*") && month.equals("*")
						&& !week.equals("*")) {
					// 日 月 是每天，星期每周几天，那么就要循环了
					final int allDays = DateUtil.callDayByYearAndMonth(dateFormat);
					for (int i = 1; i <= allDays; i++) {
						String ymdFormat;
						if (allDays < 10) {
							ymdFormat = dateFormat + "-0" + i;
						} else {
							ymdFormat = dateFormat + "-" + i;
						}
						final long time_stamp_int = DateUtil.getTimeMillis(
								ymdFormat, "yyyy-MM-dd");
						final List<Integer> arr = ParseCrontab
								.get_struct_time(time_stamp_int);
						// 得到年月日，周
						if (week.contains(String.valueOf(arr.get(4)))) {
							if (!days.contains(String.valueOf(i))) {
								days.add(String.valueOf(i));
							}
						}
					}
				}
			}
		}

		for (final String d : days) {
			if (strDays.equals("")) {
				strDays = d;
			} else {
				strDays = strDays + "," + d;
			}
		}

		return strDays;
	}

	/**
	 * 下载附件
	 */
	private void downloadAttach(final Context context,
			final String attach_pic, final String attach_voice) {
		// When offline, only the no-internet notice is shown. Each attachment is downloaded only
		// if its string is non-empty and contains "http", as a separate HttpAsync task on the
		// shared HttpAsync.executorService, tagged with the picture or voice command code.
		if (CheckNetStateUtil.getNetState(mContext) == CheckNetStateUtil.NO_INTERNET_STATE) {
			UIHelper.showNotInternet(mContext);
		} else {
			if (!attach_pic.equals("") && attach_pic.contains("http")) {
				final HttpAsync async_attach_pic = new HttpAsync(context);
				async_attach_pic.executeOnExecutor(HttpAsync.executorService,
						new String[] {
								String.valueOf(HttpAsync.DOWNLOAD_ATTACH_PIC_PHP),
								attach_pic });
			}
			if (!attach_voice.equals("") && attach_voice.contains("http")) {
				final HttpAsync async_attach_voice = new HttpAsync(context);
				async_attach_voice.executeOnExecutor(HttpAsync.executorService,
						new String[] {
								String.valueOf(HttpAsync.DOWNLOAD_ATTACH_VOICE_PHP),
								attach_voice });
			}
		}
	}

	/**
	 * 如果今天需要响铃，立即添加闹铃到C中
	 */
	private void addCurdateAlarmToC(final String dateFormat,
			final String stopTime, final String nowDateFormat,
			final List<Integer> res, final TAlarmB mTAlarmB, final int uid) {
		// Inserts today's C occurrence right away instead of leaving it to the B-to-C refresh. The
		// outer test needs the start after now, the stop after now, and the rule matching today's
		// day, month, weekday and year, passed as get_struct_time indices 2 to 5.
		final List<Integer> curDate = ParseCrontab.get_struct_time(System
				.currentTimeMillis());
		if (nowDateFormat.compareTo(dateFormat) < 0
				&& nowDateFormat.compareTo(stopTime) < 0
				&& ParseCrontab.date_match_crontab(
						mTAlarmB.getRepeatAlarmTime(), curDate.get(2),
						curDate.get(3), curDate.get(4), curDate.get(5))) {
			final String nowDate = nowDateFormat.split(" ")[0];
			final String nowTime = nowDateFormat.split(" ")[1];
			final String beginDate = dateFormat.split(" ")[0];
			final String beginTime = dateFormat.split(" ")[1];

			// With the start already after now, this passes only when the start date is today,
			// e.g. now 09:00 and start 11:00 on the same day; a start on a later date fails here
			// and nothing is inserted.
			if (nowDate.compareTo(beginDate) > 0
					|| (nowDate.compareTo(beginDate) == 0 && nowTime
							.compareTo(beginTime) < 0)) {
				// 判断当前日期是否大于开始日期，或等于开始日期但时间小于设定时间
				String hourMinute;
				// Ring time is today's date plus the rule's hour and minute, keyed in epoch
				// seconds floored to the minute as in disableAlarm.
				hourMinute = DateUtil.getTime(mTAlarmB.getRepeatAlarmTime());
				final String alarmTimeFormat = nowDate + " " + hourMinute;
				final int alarmTime = (int) (DateUtil.getTimeMillis(
						alarmTimeFormat, "yyyy-MM-dd HH:mm") / 1000 / 60 * 60);
				final TAlarmC mTAlarmC = new TAlarmC();
				mTAlarmC.setId(mTAlarmB.getId());
				mTAlarmC.setAlarmTime(alarmTime);
				mTAlarmC.setMode(mTAlarmB.getMode());
				mTAlarmC.setVoice(mTAlarmB.getVoice());
				mTAlarmC.setTxt(mTAlarmB.getTxt());
				mTAlarmC.setAttachPic(mTAlarmB.getAttachPic());
				mTAlarmC.setAttachVoice(mTAlarmB.getAttachVoice());
				mTAlarmC.setAttachVoiceTime(mTAlarmB.getAttachVoiceTime());
				// State 0 means enabled, matching enableAlarm.
				mTAlarmC.setState(0);
				mTAlarmC.setFromUid(mTAlarmB.getFromUid());
				mTAlarmC.setType(mTAlarmB.getType());
				mTAlarmC.setAlarmTimeFormat(alarmTimeFormat);
				// Minutes until ringing decide the lead time: ringing at 10:30 with now at 10:15
				// gives 15 > 10, so beforehand is 600 seconds; with now at 10:25 the gap is 5 and
				// beforehand is 0.
				final int nowMinutes = (int) (System.currentTimeMillis() / 1000 / 60);
				final int alarmMinutes = alarmTime / 60;
				// 距离现在大于10分钟才提前10分钟，否则不提前
				if ((alarmMinutes - nowMinutes) > 10) {
					mTAlarmC.setBeforehand(60 * 10);
				} else {
					mTAlarmC.setBeforehand(0);
				}

				mTAlarmC.setExtend("");
				final long insertRst = TAlarmCDAO.getInstance(mContext).insert(
						mTAlarmC);
				if (insertRst >= 0) {
					// Inside WSCService the foreground call is made directly; elsewhere the
					// command goes through ServiceForBroadcastTools.iService.
					final Context context = mContext;
					if (context instanceof WSCService) {
						ServiceForBroadcast.startForeground();
					} else {
						communicateWithWSCService();
					}
					// 通知刷新今天的定时表格
					final SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
							mContext);
					spUtil.setRefreshTodayTimeAlarm(1);
				}
			}
		}
	}

	/**
	 * 通过ServiceForBroadcastTools.iService发送com=4的指令
	 */
	private void communicateWithWSCService() {
		// Sends {"com":4} to ServiceForBroadcastTools.iService. When iService is null the message
		// is dropped without error, and JSON or call failures are only printed.
		try {
			final JSONObject json = new JSONObject();
			json.put("com", 4);
			if (ServiceForBroadcastTools.iService != null) {
				ServiceForBroadcastTools.iService.onCommunicate(json.toString());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过ServiceForBroadcastTools.iService发送com=4的指令
	 */
	private void communicateWithServiceForBroadcastStartForeground() {
		// Sends the same {"com":4} message through the same static iService; called after B rows
		// are added or deleted.
		try {
			final JSONObject json = new JSONObject();
			json.put("com", 4);
			if (ServiceForBroadcastTools.iService != null) {
				ServiceForBroadcastTools.iService.onCommunicate(json.toString());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * crontab 合成规则(分，时，日，月，周，年)
	 */
	private String setAlarmTime(final Integer repeat, final String week,
			final List<Integer> res) {
		// Builds the six-field rule, minute hour day month weekday year, from the begin time's
		// fields and puts "*" in each field the repeat type leaves open. With minute 30, hour 7
		// and weekdays "1,3,5": one-time keeps all six values, daily gives "30 7 * * * *", weekly
		// gives "30 7 * * 1,3,5 *". week is inserted as given, and an unknown repeat code yields
		// an empty string.
		String alarm_time = "";
		switch (repeat) {
		case REPEAT_ONLY_ONE:
			alarm_time = String.valueOf(res.get(0)) + " "
					+ String.valueOf(res.get(1)) + " "
					+ String.valueOf(res.get(2)) + " "
					+ String.valueOf(res.get(3)) + " "
					+ String.valueOf(res.get(4)) + " "
					+ String.valueOf(res.get(5));
			break;
		case REPEAT_EVERY_DAY:
			alarm_time = String.valueOf(res.get(0)) + " "
					+ String.valueOf(res.get(1)) + " " + "*" + " " + "*" + " "
					+ "*" + " " + "*";
			break;
		case REPEAT_EVERY_MONTH:
			alarm_time = String.valueOf(res.get(0)) + " "
					+ String.valueOf(res.get(1)) + " "
					+ String.valueOf(res.get(2)) + " " + "*" + " " + "*" + " "
					+ "*";
			break;
		case REPEAT_EVERY_YEAR:
			alarm_time = String.valueOf(res.get(0)) + " "
					+ String.valueOf(res.get(1)) + " "
					+ String.valueOf(res.get(2)) + " "
					+ String.valueOf(res.get(3)) + " " + "*" + " " + "*";
			break;
		case REPEAT_WEEK:
			alarm_time = String.valueOf(res.get(0)) + " "
					+ String.valueOf(res.get(1)) + " " + "*" + " " + "*" + " "
					+ week + " " + "*";
			break;
		}
		return alarm_time;
	}

	/**
	 * 得到历史记录的闹铃数组
	 */
	private JSONArray getHistoryFromAlarmD(final String dateFormat)
			throws JSONException {
		// Lists D records from 00:00 to 23:59 of the given "yyyy-MM-dd" day, each with its HH:mm,
		// text, state, sender uid and the sender's display name from getFriendRemark.
		final JSONArray jArray = new JSONArray();
		final List<TAlarmD> alarmDs = TAlarmDDAO.getInstance(mContext)
				.getDateList(dateFormat + " 00:00", dateFormat + " 23:59");
		if (alarmDs != null && !alarmDs.isEmpty()) {
			for (final TAlarmD mTAlarmD : alarmDs) {
				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", mTAlarmD.getId());
				jsonObject.put("alarm_time",
						mTAlarmD.getAlarmTimeFormat().split(" ")[1]);
				jsonObject.put("txt", mTAlarmD.getTxt());
				jsonObject.put("state", mTAlarmD.getState());
				jsonObject.put(CallMsg.FROM_UID, mTAlarmD.getFromUid());
				jsonObject.put("fromRemark",
						getFriendRemark(mTAlarmD.getFromUid()));
				jArray.put(jsonObject);
			}
		}
		return jArray;
	}

	/**
	 * 得到今天的闹铃数组：已过去的从D表取，未到的从C表取
	 */
	private JSONArray getCurrentAlarms(final String dateFormat)
			throws JSONException {
		// Splits today at the current HH:mm: occurrences already past come from D and those still
		// ahead come from C, with past entries placed before upcoming ones in the array.
		final JSONArray jArray = new JSONArray();
		final String nowTime = DateUtil
				.getDateFormat(new Date(), "HH:mm"); // 得到当前时间的格式
		final List<TAlarmD> alarmDs = TAlarmDDAO.getInstance(mContext)
				.getDateList(dateFormat + " 00:00", dateFormat + " " + nowTime);
		final List<TAlarmC> alarmCs = TAlarmCDAO.getInstance(mContext)
				.getDateList(dateFormat + " " + nowTime, dateFormat + " 23:59");

		for (final TAlarmD mTAlarmD : alarmDs) {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", mTAlarmD.getId());
			jsonObject.put("alarm_time",
					mTAlarmD.getAlarmTimeFormat().split(" ")[1]);
			jsonObject.put("txt", mTAlarmD.getTxt());
			jsonObject.put("state", mTAlarmD.getState());
			jsonObject.put(CallMsg.FROM_UID, mTAlarmD.getFromUid());
			jsonObject.put("fromRemark", getFriendRemark(mTAlarmD.getFromUid()));
			jArray.put(jsonObject);
		}
		for (final TAlarmC mTAlarmC : alarmCs) {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", mTAlarmC.getId());
			jsonObject.put("alarm_time",
					mTAlarmC.getAlarmTimeFormat().split(" ")[1]);
			jsonObject.put("txt", mTAlarmC.getTxt());
			jsonObject.put("state", mTAlarmC.getState());
			jsonObject.put(CallMsg.FROM_UID, mTAlarmC.getFromUid());
			jsonObject.put("fromRemark", getFriendRemark(mTAlarmC.getFromUid()));
			jArray.put(jsonObject);
		}

		return jArray;
	}

	/**
	 * 得到未来的闹铃记录
	 */
	private JSONArray getFutureAlarmRecords(final String dateFormat)
			throws JSONException {
		final JSONArray jArray = new JSONArray();
		// Future days read only C, so they show the rows that alarmBToAlarmC left for that date.
		final List<TAlarmC> alarmCs = TAlarmCDAO.getInstance(mContext)
				.getDateList(dateFormat + " 00:00", dateFormat + " 23:59");
		for (final TAlarmC mTAlarmC : alarmCs) {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", mTAlarmC.getId());
			jsonObject.put("alarm_time",
					mTAlarmC.getAlarmTimeFormat().split(" ")[1]);
			jsonObject.put("txt", mTAlarmC.getTxt());
			jsonObject.put("state", mTAlarmC.getState());
			jsonObject.put(CallMsg.FROM_UID, mTAlarmC.getFromUid());
			jsonObject.put("fromRemark", getFriendRemark(mTAlarmC.getFromUid()));
			jArray.put(jsonObject);
		}
		return jArray;
	}

	/**
	 * 得到好友的备注，传入好友的id，查询本地数据库
	 * 
	 * @param fid
	 *            好友的id
	 * @return 备注的字符串
	 */
	private String getFriendRemark(final Integer fid) {
		// Looks up the friend row for the logged-in user and this sender. The remark is used
		// first, a null or empty remark falls back to the nickname, and a missing friend or a null
		// nickname falls back to the generic friend string resource.
		String fromRemark = null;
		final UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		final String selection = "uid=? and fid=?";
		final String[] selectionArgs = new String[] { String.valueOf(userInfo
				.getUid()), fid.toString() };
		final List<Friend> friends = FriendDao.getInstance(mContext).getFriends(
				selection, selectionArgs, null);
		if (friends.size() > 0) {
			fromRemark = friends.get(0).getRemark();
			if (fromRemark == null || fromRemark.equals("")) {
				fromRemark = friends.get(0).getNickname();
			}
		}
		if (fromRemark == null) {
			fromRemark = mContext.getResources().getString(R.string.friend);
		}
		return fromRemark;
	}

}
