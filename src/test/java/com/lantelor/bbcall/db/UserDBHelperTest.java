package com.lantelor.bbcall.db;

import static org.junit.Assert.assertEquals;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The per-user alarm database creates its tables and gives back a rule it stored. */
@RunWith(RobolectricTestRunner.class)
public class UserDBHelperTest {

	@Test
	public void storesAndReadsAlarmRule() {
		TAlarmBDAO dao = TAlarmBDAO.getInstance(AppContext.getInstance());
		TAlarmB b = new TAlarmB();
		b.setRepeatAlarmTime("30 8 * * * *");
		b.setRepeat(1);
		b.setMode(3);
		b.setTxt("起床");
		b.setBeginTime("2026-12-17 08:00");
		b.setStopTime("");
		int id = dao.insert(b);

		List<TAlarmB> rows = dao.getList("id=?", new String[] { String.valueOf(id) }, null, null, null, null);
		assertEquals(1, rows.size());
		assertEquals("30 8 * * * *", rows.get(0).getRepeatAlarmTime());
		assertEquals("起床", rows.get(0).getTxt());
	}
}
