package com.lantelor.bbcall.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmCDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

/**
 * The rules under the alarm jobs, for each repeat code (0 once, 1 daily, 2 monthly, 3 yearly, 4 weekly), week list,
 * begin and stop time: a rule's next time (the service's notification) and a day's occurrences (what rings).
 * Dates are relative to the real clock, which the code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

	private static final String FAR = "2099-12-31 23:59";

	@Test
	public void nextTimeOfEachRepeatCode() {
		assertEquals("2030-05-06 07:08", Alarms.getNextAlarmTime("8 7 6 5 1 2030", 0, "2030-05-06 07:08", FAR, "07:08"));

		assertEquals(day(1) + " 00:00", Alarms.getNextAlarmTime("0 0 * * * *", 1, "2020-01-01 00:00", FAR, "00:00"));
		assertEquals(day(5) + " 00:00", Alarms.getNextAlarmTime("0 0 * * * *", 1, day(5) + " 00:00", FAR, "00:00"));
		assertNull(Alarms.getNextAlarmTime("0 0 * * * *", 1, "2020-01-01 00:00", day(0) + " 23:59", "00:00"));

		// monthly on the 1st: next month's 1st, not next month's day of today; begun a year later: its begin date
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DATE, 1);
		first.add(Calendar.MONTH, 1);
		assertEquals(format(first) + " 00:00", Alarms.getNextAlarmTime("0 0 1 * * *", 2, "2020-01-01 00:00", FAR, "00:00"));
		first.add(Calendar.YEAR, 1);
		assertEquals(format(first) + " 00:00", Alarms.getNextAlarmTime("0 0 1 * * *", 2, format(first) + " 00:00", FAR, "00:00"));
		// monthly on the 31st, begun in April: May's 31st, as April has none
		assertEquals("2030-05-31 00:00", Alarms.getNextAlarmTime("0 0 31 * * *", 2, "2030-04-01 00:00", FAR, "00:00"));

		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals((year + 1) + "-01-01 00:00", Alarms.getNextAlarmTime("0 0 1 1 * *", 3, "2020-01-01 00:00", FAR, "00:00"));

		// weekly: the nearest day of its list; a list naming no day has none; nor has one stopped before that day
		String week = weekday(2) + "," + weekday(1);
		assertEquals(day(1) + " 00:00", Alarms.getNextAlarmTime("0 0 * * " + week + " *", 4, "2020-01-01 00:00", FAR, "00:00"));
		assertNull(Alarms.getNextAlarmTime("0 0 * *  *", 4, "2020-01-01 00:00", FAR, "00:00"));
		assertNull(Alarms.getNextAlarmTime("0 0 * * " + week + " *", 4, "2020-01-01 00:00", day(0) + " 23:59", "00:00"));
	}

	@Test
	public void dayOccurrencesOfEachRepeatCode() {
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DATE, 1);
		int d = t.get(Calendar.DATE), m = t.get(Calendar.MONTH) + 1, y = t.get(Calendar.YEAR);
		String tomorrow = day(1);
		rule("一次", "0 8 " + d + " " + m + " " + weekday(1) + " " + y, "2020-01-01 00:00", FAR);
		rule("后天一次", "0 8 " + dayOfMonth(2) + " " + month(2) + " " + weekday(2) + " " + year(2), "2020-01-01 00:00", FAR);
		rule("每天", "30 7 * * * *", "2020-01-01 00:00", FAR);
		rule("每月", "0 9 " + d + " * * *", "2020-01-01 00:00", FAR);
		rule("别的日子", "0 9 " + dayOfMonth(2) + " * * *", "2020-01-01 00:00", FAR);
		rule("每年", "0 10 " + d + " " + m + " * *", "2020-01-01 00:00", FAR);
		rule("每周", "0 11 * * " + weekday(3) + "," + weekday(1) + " *", "2020-01-01 00:00", FAR);
		rule("别的星期", "0 11 * * " + weekday(2) + "," + weekday(3) + " *", "2020-01-01 00:00", FAR);
		rule("已停", "30 7 * * * *", "2020-01-01 00:00", day(0) + " 23:59");
		rule("未开始", "30 7 * * * *", day(2) + " 07:30", FAR);

		assertEquals(5, AlarmService.getInstance(AppContext.getInstance()).alarmBToAlarmC(tomorrow));
		Set<String> rung = new TreeSet<String>();
		for (TAlarmC c : TAlarmCDAO.getInstance(AppContext.getInstance()).getDateList(tomorrow + " 00:00", tomorrow + " 23:59")) {
			rung.add(c.getAlarmTimeFormat() + " " + c.getTxt() + " " + c.getBeforehand());
		}
		Set<String> expected = new TreeSet<String>();
		for (String s : new String[] { "07:30 每天", "08:00 一次", "09:00 每月", "10:00 每年", "11:00 每周" }) {
			// more than ten minutes ahead: each rings ten minutes early
			expected.add(tomorrow + " " + s + " 600");
		}
		assertEquals(expected, rung);
	}

	private static void rule(String txt, String crontab, String begin, String stop) {
		TAlarmB b = new TAlarmB();
		b.setRepeatAlarmTime(crontab);
		b.setMode(3);
		b.setTxt(txt);
		b.setFromUid(0);
		b.setType(0);
		b.setBeginTime(begin);
		b.setStopTime(stop);
		TAlarmBDAO.getInstance(AppContext.getInstance()).insert(b);
	}

	private static Calendar in(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	private static String day(int days) {
		return format(in(days));
	}

	private static String format(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** 0 Sunday .. 6 Saturday, as the rules write it. */
	private static int weekday(int days) {
		return in(days).get(Calendar.DAY_OF_WEEK) - 1;
	}

	private static int dayOfMonth(int days) {
		return in(days).get(Calendar.DATE);
	}

	private static int month(int days) {
		return in(days).get(Calendar.MONTH) + 1;
	}

	private static int year(int days) {
		return in(days).get(Calendar.YEAR);
	}
}
