package com.lantelor.bbcall.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 时间选择控件：时、分两个滚轮
 */
public class TimePicker extends LinearLayout {

	private NumberPicker np_hour, np_minute;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		np_hour = addPicker(context, 23);
		np_minute = addPicker(context, 59);
		setCalendar(null);
	}

	private NumberPicker addPicker(Context context, int max) {
		NumberPicker np = new NumberPicker(context);
		np.setMinValue(0);
		np.setMaxValue(max);
		np.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		np.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		addView(np, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return np;
	}

	/**
	 * 24小时制显示0~23
	 */
	public void setIs24Hour(boolean is24Hour) {
		np_hour.setDisplayedValues(null);
	}

	/**
	 * 设置显示的时间，null表示当前时间
	 */
	public void setCalendar(Calendar cal) {
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		np_hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
		np_minute.setValue(cal.get(Calendar.MINUTE));
	}

	public int getHourOfDay() {
		return np_hour.getValue();
	}

	public int getMinute() {
		return np_minute.getValue();
	}
}
