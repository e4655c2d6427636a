/*
 * Shows a date and time picker dialog at the bottom of a ChatMainActivity and writes the chosen
 * time back into it. init opens the dialog at the activity's default_alarm_time and hides date
 * columns according to the repeat type. Confirming formats the picked values as "yyyy-MM-dd
 * HH:mm", stores them in default_alarm_time and refreshes the alarm time row. The dialog lives in
 * a static field, so only one is open at a time. The confirm button, the dismiss listener and
 * every key event each clear that field through dismiss().
 */
package com.lantelor.bbcall.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.picker.DatePicker;
import com.lantelor.bbcall.picker.TimePicker;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.SoundPoolTool;

import java.util.Calendar;

/**
 * 日期时间选择控件
 */
public class DateTimerPickDialogUtil {
	private ChatMainActivity mContext;
	/**
	 * This field is static, so all instances share one dialog. init does nothing while a dialog is
	 * open. The field goes back to null in dismiss(), or in init when the dialog belongs to another
	 * activity, and only then can the next init build a new one.
	 */
	private static Dialog dialog = null;
	
	public DateTimerPickDialogUtil(ChatMainActivity mContext) {
		this.mContext = mContext;

	}

	/**
	 * 日期时间弹出选择框
	 * @param repeat  重复类型
	 */
	public void init(int repeat) {

		// A dialog left over from a different activity is dropped here without being dismissed, so
		// this activity gets a fresh one.
		if (dialog != null && dialog.getOwnerActivity() != mContext) {
			dialog = null;
		}
		// While the field is still non-null, calling init again shows nothing new.
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.dialog_style_trans);
			dialog.setOwnerActivity(mContext);
			View diaView = View.inflate(mContext, R.layout.common_datetime,
					null);
			final DatePicker datePicker = (DatePicker) diaView
					.findViewById(R.id.datepicker);
			final TimePicker timePicker = (TimePicker) diaView
					.findViewById(R.id.timepicker);

			Button btn_confirm = (Button) diaView
					.findViewById(R.id.btn_confrim);

			// 设置时间采用24小时制
			timePicker.setIs24Hour(true);

			// java日历对象 设置时间
			// 提示闹钟的时间
			String alarm_time = mContext.default_alarm_time;
			// Repeat type 2 shows only the day column, so getAlarmTime forces the month to
			// January. For example, "2015-02-19 18:07" opens as "2015-01-19 18:07". January has 31
			// days, so any stored day stays in range.
			if (2 == repeat) {
				alarm_time = getAlarmTime(alarm_time);
			}

			// default_alarm_time must be in "yyyy-MM-dd HH:mm" form. Both pickers are set from the
			// same Calendar.
			Calendar cal = DateUtil.formatDate(alarm_time,
					"yyyy-MM-dd HH:mm");
			datePicker.setCalendar(cal);
			timePicker.setCalendar(cal);
			
			//根据重复参数，设置显示部分
			setDatePickerVisibility(datePicker, repeat);
			
			dialog.setContentView(diaView);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog_animation);//动画
			
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			lp.x = 0; // 新位置X坐标        
			lp.y = 0; // 新位置Y坐标        
			lp.width = mContext.display_width; // 宽度        
			// The height is half the screen height after subtracting the top and bottom bars. For
			// example, (1920 - 150 - 150) / 2 = 810.
			lp.height = (mContext.display_height - mContext.ll_layout_bottom_height - mContext.ll_top_layout_height)/2; // 高度        
			lp.alpha = 1.0f; // 透明度        
			dialogWindow.setAttributes(lp);
			
			dialog.show();

			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 防止快速重复点击
					if (!CommonUtils.isFastDoubleClick(500)) {
						// The static field is cleared before the activity is updated, so a later
						// init can build a new dialog.
						dismiss();	
						if (mContext.spUtil.isButtonSound()) {
							SoundPoolTool.playOk();
						}

						 // Seconds and milliseconds keep the current time's values, but the
						 // "yyyy-MM-dd HH:mm" format drops them.
						 Calendar c = Calendar.getInstance();
						 
						 c.set(Calendar.YEAR, datePicker.getYear());
						 c.set(Calendar.MONTH, datePicker.getMonth());
						 c.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
						 c.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
						 c.set(Calendar.MINUTE, timePicker.getMinute());
		
						String dateTime = DateUtil.getDateFormat(c.getTime(), "yyyy-MM-dd HH:mm");
						
						// The next init opens the picker at this newly stored value.
						mContext.default_alarm_time = dateTime;
						
						String alarmTimeDes = mContext.mChatMainTool.getAlarmTimeDes(mContext.alarmB.getRepeat(), mContext.nWeek, mContext.default_alarm_time);
						//显示时间选项
						mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, alarmTimeDes);
					}
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// A close by the back key or an outside touch also goes through dismiss(), so
					// the static field does not keep pointing at a closed dialog.
					dismiss();
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					// Every key event, down or up and of any key, closes the dialog. Returning
					// false leaves the event to the dialog's normal key handling.
					dismiss();
					return false;
				}
			});

		}
	}

	/**
	 * 
	 * @param alarm_time 2015-02-19 18:07
	 * @return 2015-01-19 18:07
	 */
	private String getAlarmTime(String alarm_time) {
		// The input must contain a space and a "-"-separated date. Fewer parts throw an
		// ArrayIndexOutOfBoundsException.
		String[] arrDateTime = alarm_time.split(" ");
		String date = arrDateTime[0]; //2015-02-19
		String time = arrDateTime[1]; //18:07
		String[] arrDate = date.split("-");
		String year = arrDate[0]; //2015
		String day = arrDate[2];  //19
		
		return year + "-01-" + day + " " + time;
	}
	
	/**
	 * 根据重复选项来显示不同的日期控件
	 * @param datePicker
	 * @param repeat 重复类型
	 */
	private void setDatePickerVisibility(DatePicker datePicker, int repeat) {
		// Repeat types 1 and 4 hide all date columns, so only the time is picked. Any value
		// outside 0 to 4 leaves the columns as the layout defines them.
		switch (repeat) {
		case 0:
			datePicker.setYearVisibility(View.VISIBLE);
			datePicker.setMonthVisibility(View.VISIBLE);
			datePicker.setDayVisibility(View.VISIBLE);
			break;
		case 1:
			datePicker.setYearVisibility(View.GONE);
			datePicker.setMonthVisibility(View.GONE);
			datePicker.setDayVisibility(View.GONE);
			break;
		case 2:
			datePicker.setYearVisibility(View.GONE);
			datePicker.setMonthVisibility(View.GONE);
			datePicker.setDayVisibility(View.VISIBLE);
			break;
		case 3:
			datePicker.setYearVisibility(View.GONE);
			datePicker.setMonthVisibility(View.VISIBLE);
			datePicker.setDayVisibility(View.VISIBLE);
			break;
		case 4:
			datePicker.setYearVisibility(View.GONE);
			datePicker.setMonthVisibility(View.GONE);
			datePicker.setDayVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Calling this a second time does nothing, because the field is already null.
	 */
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
