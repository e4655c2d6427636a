package com.lantelor.bbcall.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 日期选择控件：年、月、日三个滚轮，各部分可单独隐藏。
 * getMonth()与Calendar.MONTH一样从0开始。
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	private NumberPicker np_year, np_month, np_day;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		np_year = addPicker(context, 1970, 2100);
		np_month = addPicker(context, 1, 12);
		np_day = addPicker(context, 1, 31);
		setCalendar(null);
	}

	private NumberPicker addPicker(Context context, int min, int max) {
		NumberPicker np = new NumberPicker(context);
		np.setMinValue(min);
		np.setMaxValue(max);
		// 不弹出输入法
		np.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		np.setOnValueChangedListener(this);
		addView(np, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return np;
	}

	/**
	 * 设置显示的日期，null表示当前日期
	 */
	public void setCalendar(Calendar cal) {
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		np_year.setValue(cal.get(Calendar.YEAR));
		np_month.setValue(cal.get(Calendar.MONTH) + 1);
		updateDayRange();
		np_day.setValue(cal.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return np_year.getValue();
	}

	/** 月份，0表示一月 **/
	public int getMonth() {
		return np_month.getValue() - 1;
	}

	public int getDay() {
		return np_day.getValue();
	}

	public void setYearVisibility(int visibility) {
		np_year.setVisibility(visibility);
	}

	public void setMonthVisibility(int visibility) {
		np_month.setVisibility(visibility);
	}

	public void setDayVisibility(int visibility) {
		np_day.setVisibility(visibility);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker != np_day) {
			updateDayRange();
		}
	}

	/** 日的最大值随年月变化，如2月为28或29 **/
	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(getYear(), getMonth(), 1);
		np_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
