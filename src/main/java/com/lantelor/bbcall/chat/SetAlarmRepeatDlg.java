/*
 * Runs a dialog, anchored to the bottom of the screen, for choosing how an alarm repeats. It
 * offers six preset options plus seven weekday toggles. init builds the dialog from a layout,
 * sizes it against the owning ChatMainActivity, and seeds the selection from a repeat code and a
 * week string. Each tap then runs one of the set*View methods. These recolor the options, store a
 * 0/1 selection tag on each view, and update repeat, nWeek and repeatStr together. Nothing reaches
 * the activity until the confirm button copies those three values into it and closes the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.SoundPoolTool;

public class SetAlarmRepeatDlg implements View.OnClickListener {

	/**
	 * Static, so every instance shares it. While one dialog is open, init on any instance does
	 * nothing. Only dismiss() clearing it, or init finding it held for another activity, lets the
	 * next init build a new one.
	 */
	private static Dialog dialog;

	private Button btn_confirm;
	private TextView tv_single;
	private TextView tv_daily;
	private TextView tv_workingday;
	private TextView tv_weekend;
	private TextView tv_monthly;
	private TextView tv_annual;
	private TextView tv_sunday;
	private TextView tv_monday;
	private TextView tv_tuesday;
	private TextView tv_wednessday;
	private TextView tv_thursday;
	private TextView tv_friday;
	private TextView tv_saturday;
	private View v_line;
	private LinearLayout ll_week;
	/**
	 * Repeat code written on confirm. The set*View methods give it 0, 1, 2, 3 or 4, and 4 means
	 * the days are listed in nWeek. It stays -1 until one of those methods runs.
	 */
	private int repeat = -1;
	/**
	 * Comma-separated day digits 0 to 6 in ascending order, for example "0,6". It is empty for
	 * codes 0 to 3.
	 */
	private String nWeek = "";
	/**
	 * Display label built from mContext.repeatNames or mContext.weekNames.
	 */
	private String repeatStr = "";
	/**
	 * Unselected and selected text colors. They stay 0 until initComponentVal loads them, so no
	 * set*View method should run before that.
	 */
	private int c_nor = 0;
	private int c_sel = 0;
	private ChatMainActivity mContext;

	/**
	 * Only stores the activity. No views exist until init runs.
	 */
	public SetAlarmRepeatDlg(ChatMainActivity mContext) {
		this.mContext = mContext;
	}

	/**
	 * If a dialog is already open for this same activity, the call does nothing, and mRepeat and
	 * mWeek are ignored.
	 */
	public void init(int mRepeat, String mWeek) {
		// A dialog left over from another activity is only forgotten here, so the block below
		// builds a fresh one for mContext.
		if (dialog != null && dialog.getOwnerActivity() != mContext) {
			dialog = null;
		}
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.dialog_style_trans);
			dialog.setOwnerActivity(mContext);
			View diaView = View.inflate(mContext, R.layout.set_alarm_repeat_dlg, null);
			tv_single = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_single);
			tv_daily = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_daily);
			tv_workingday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_workingday);
			tv_weekend = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_weekend);
			tv_monthly = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_monthly);
			tv_annual = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_annual);
			v_line = diaView.findViewById(R.id.set_alarm_repeat_view_line);
			ll_week = (LinearLayout) diaView.findViewById(R.id.set_alarm_repeat_ll_week);
			tv_sunday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_sunday);
			tv_monday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_monday);
			tv_tuesday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_tuesday);
			tv_wednessday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_wednessday);
			tv_thursday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_thursday);
			tv_friday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_friday);
			tv_saturday = (TextView) diaView.findViewById(R.id.set_alarm_repeat_tv_saturday);
			btn_confirm = (Button) diaView.findViewById(R.id.set_alarm_repeat_btn_confrim);
			// Layout: full display width, gravity at the bottom, and a height equal to half the
			// space between the activity's top and bottom layouts. Example: display_height 1920,
			// bottom 160, top 120 gives (1920 - 160 - 120) / 2 = 820.
			dialog.setContentView(diaView);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialog_animation);// 添加动画
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			lp.x = 0;
			lp.y = 0;
			lp.width = mContext.display_width;
			lp.height = (mContext.display_height - mContext.ll_layout_bottom_height - mContext.ll_top_layout_height) / 2;
			lp.alpha = 1.0f; // 设置本身透明度
			dialogWindow.setAttributes(lp);
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Routes every close through dismiss(), which clears the static reference so
					// the next init builds a new dialog.
					dismiss();
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Any key event closes the dialog. Returning false leaves the event
					// unconsumed, so default key handling still runs.
					dismiss();
					return false;
				}
			});
			tv_single.setOnClickListener(this);
			tv_daily.setOnClickListener(this);
			tv_workingday.setOnClickListener(this);
			tv_weekend.setOnClickListener(this);
			tv_monthly.setOnClickListener(this);
			tv_annual.setOnClickListener(this);
			tv_sunday.setOnClickListener(this);
			tv_monday.setOnClickListener(this);
			tv_tuesday.setOnClickListener(this);
			tv_wednessday.setOnClickListener(this);
			tv_thursday.setOnClickListener(this);
			tv_friday.setOnClickListener(this);
			tv_saturday.setOnClickListener(this);
			btn_confirm.setOnClickListener(this);
			// Runs last, because it needs all the views above looked up before it can set their
			// colors and tags.
			initComponentVal(mRepeat, mWeek);
		}
	}

	/**
	 * The null check makes a second call harmless. Clearing the static field is what lets init
	 * build again.
	 */
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Loads both colors before any set*View method uses them.
	 */
	private void initComponentVal(int mRepeat, String mWeek) {
		c_nor = mContext.getResources().getColor(R.color.c_abb0cf);
		c_sel = mContext.getResources().getColor(R.color.c_e5c079);
		initComponentTagAndTextcolor(mRepeat, mWeek);
	}

	/**
	 * Codes 0, 1, 2 and 3 map directly to the single, daily, monthly and annual setters, and each
	 * of those sets every tag. Code 4 tags each weekday from mWeek and lets setCustomView classify
	 * the result. With any other code nothing is selected and repeat stays -1.
	 */
	private void initComponentTagAndTextcolor(int mRepeat, String mWeek) {
		if (mRepeat == 0) {
			setSingleView();
		} else if (1 == mRepeat) {
			setDailyView();
		} else if (2 == mRepeat) {
			setMonthlyView();
		} else if (3 == mRepeat) {
			setAnnualView();
		} else if (4 == mRepeat) {
			// contains checks one digit character. So "0,6" tags Sunday and Saturday, and
			// "1,2,3,4,5" tags Monday to Friday.
			if (mWeek.contains("0")) {
				tv_sunday.setTag(1);
			} else {
				tv_sunday.setTag(0);
			}
			if (mWeek.contains("1")) {
				tv_monday.setTag(1);
			} else {
				tv_monday.setTag(0);
			}
			if (mWeek.contains("2")) {
				tv_tuesday.setTag(1);
			} else {
				tv_tuesday.setTag(0);
			}
			if (mWeek.contains("3")) {
				tv_wednessday.setTag(1);
			} else {
				tv_wednessday.setTag(0);
			}
			if (mWeek.contains("4")) {
				tv_thursday.setTag(1);
			} else {
				tv_thursday.setTag(0);
			}
			if (mWeek.contains("5")) {
				tv_friday.setTag(1);
			} else {
				tv_friday.setTag(0);
			}
			if (mWeek.contains("6")) {
				tv_saturday.setTag(1);
			} else {
				tv_saturday.setTag(0);
			}
			// Reclassifies the tags. "0,6" ends up shown as the weekend option, "1,2,3,4,5" as the
			// working-day option, and any other set as a custom list.
			setCustomView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_alarm_repeat_tv_single:
			setSingleView();
			break;
		case R.id.set_alarm_repeat_tv_daily:
			setDailyView();
			break;
		case R.id.set_alarm_repeat_tv_workingday:
			setWorkingdayView();
			break;
		case R.id.set_alarm_repeat_tv_weekend:
			setWeekendView();
			break;
		case R.id.set_alarm_repeat_tv_monthly:
			setMonthlyView();
			break;
		case R.id.set_alarm_repeat_tv_annual:
			setAnnualView();
			break;
		case R.id.set_alarm_repeat_tv_sunday:
			setSundayView();
			break;
		case R.id.set_alarm_repeat_tv_monday:
			setMondayView();
			break;
		case R.id.set_alarm_repeat_tv_tuesday:
			setTuesdayView();
			break;
		case R.id.set_alarm_repeat_tv_wednessday:
			setWednessdayView();
			break;
		case R.id.set_alarm_repeat_tv_thursday:
			setThursdayView();
			break;
		case R.id.set_alarm_repeat_tv_friday:
			setFridayView();
			break;
		case R.id.set_alarm_repeat_tv_saturday:
			setSaturdayView();
			break;
		case R.id.set_alarm_repeat_btn_confrim:
			// 防止重复点击
			if(CommonUtils.isFastDoubleClick(500L)){
				break;
			}
			//播放按键声音
			if(mContext.spUtil.isButtonSound()){
				SoundPoolTool.playOk();
			}
			// Closing the dialog any other way discards the choice, since nothing was written
			// before this point.
			setValue();
			break;
		default:
			break;
		}
	}

	/**
	 * setRepeat must come first, because the description on the last line reads the repeat back
	 * through alarmB.getRepeat(). nWeek is assigned before that same call reads mContext.nWeek.
	 * Dismissing at the end clears the static dialog.
	 */
	private void setValue() {
		mContext.alarmB.setRepeat(repeat);
		mContext.nWeek = nWeek;
		mContext.setAlarmListviewUtil.setRepeatStr(mContext, repeatStr);
		mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, mContext.mChatMainTool.getAlarmTimeDes(
				mContext.alarmB.getRepeat(), mContext.nWeek, mContext.default_alarm_time));
		dismiss();
	}

	/**
	 * Every setter calls this and nothing hides these views, so the weekday row is visible in
	 * every mode.
	 */
	private void showLineAndWeekView() {
		v_line.setVisibility(View.VISIBLE);
		ll_week.setVisibility(View.VISIBLE);
	}

	/**
	 * Code 0 with every day cleared and no days in nWeek.
	 */
	private void setSingleView() {
		tv_single.setTextColor(c_sel);
		tv_daily.setTextColor(c_nor);
		tv_workingday.setTextColor(c_nor);
		tv_weekend.setTextColor(c_nor);
		tv_monthly.setTextColor(c_nor);
		tv_annual.setTextColor(c_nor);
		tv_sunday.setTextColor(c_nor);
		tv_monday.setTextColor(c_nor);
		tv_tuesday.setTextColor(c_nor);
		tv_wednessday.setTextColor(c_nor);
		tv_thursday.setTextColor(c_nor);
		tv_friday.setTextColor(c_nor);
		tv_saturday.setTextColor(c_nor);
		tv_single.setTag(1);
		tv_daily.setTag(0);
		tv_workingday.setTag(0);
		tv_weekend.setTag(0);
		tv_monthly.setTag(0);
		tv_annual.setTag(0);
		tv_sunday.setTag(0);
		tv_monday.setTag(0);
		tv_tuesday.setTag(0);
		tv_wednessday.setTag(0);
		tv_thursday.setTag(0);
		tv_friday.setTag(0);
		tv_saturday.setTag(0);
		showLineAndWeekView();
		repeat = 0;
		nWeek = "";
		repeatStr = mContext.repeatNames[0];
	}

	/**
	 * All seven days are tagged and highlighted, but repeat is 1 and nWeek stays empty, so the day
	 * tags here only drive display and later toggles. Example: tapping Sunday next clears Sunday's
	 * tag, and setCustomView turns Monday to Saturday into the custom list "1,2,3,4,5,6".
	 */
	private void setDailyView() {
		tv_single.setTextColor(c_nor);
		tv_daily.setTextColor(c_sel);
		tv_workingday.setTextColor(c_nor);
		tv_weekend.setTextColor(c_nor);
		tv_monthly.setTextColor(c_nor);
		tv_annual.setTextColor(c_nor);
		tv_sunday.setTextColor(c_sel);
		tv_monday.setTextColor(c_sel);
		tv_tuesday.setTextColor(c_sel);
		tv_wednessday.setTextColor(c_sel);
		tv_thursday.setTextColor(c_sel);
		tv_friday.setTextColor(c_sel);
		tv_saturday.setTextColor(c_sel);
		tv_single.setTag(0);
		tv_daily.setTag(1);
		tv_workingday.setTag(0);
		tv_weekend.setTag(0);
		tv_monthly.setTag(0);
		tv_annual.setTag(0);
		tv_sunday.setTag(1);
		tv_monday.setTag(1);
		tv_tuesday.setTag(1);
		tv_wednessday.setTag(1);
		tv_thursday.setTag(1);
		tv_friday.setTag(1);
		tv_saturday.setTag(1);
		showLineAndWeekView();
		repeat = 1;
		nWeek = "";
		repeatStr = mContext.repeatNames[1];
	}

	/**
	 * Code 4 with Monday to Friday. The label comes from repeatNames[2], so label indexes do not
	 * equal repeat codes.
	 */
	private void setWorkingdayView() {
		tv_single.setTextColor(c_nor);
		tv_daily.setTextColor(c_nor);
		tv_workingday.setTextColor(c_sel);
		tv_weekend.setTextColor(c_nor);
		tv_monthly.setTextColor(c_nor);
		tv_annual.setTextColor(c_nor);
		tv_sunday.setTextColor(c_nor);
		tv_monday.setTextColor(c_sel);
		tv_tuesday.setTextColor(c_sel);
		tv_wednessday.setTextColor(c_sel);
		tv_thursday.setTextColor(c_sel);
		tv_friday.setTextColor(c_sel);
		tv_saturday.setTextColor(c_nor);
		tv_single.setTag(0);
		tv_daily.setTag(0);
		tv_workingday.setTag(1);
		tv_weekend.setTag(0);
		tv_monthly.setTag(0);
		tv_annual.setTag(0);
		tv_sunday.setTag(0);
		tv_monday.setTag(1);
		tv_tuesday.setTag(1);
		tv_wednessday.setTag(1);
		tv_thursday.setTag(1);
		tv_friday.setTag(1);
		tv_saturday.setTag(0);
		showLineAndWeekView();
		repeat = 4;
		nWeek = "1,2,3,4,5";
		repeatStr = mContext.repeatNames[2];
	}

	/**
	 * Code 4 with Sunday and Saturday, labelled repeatNames[3].
	 */
	private void setWeekendView() {
		tv_single.setTextColor(c_nor);
		tv_daily.setTextColor(c_nor);
		tv_workingday.setTextColor(c_nor);
		tv_weekend.setTextColor(c_sel);
		tv_monthly.setTextColor(c_nor);
		tv_annual.setTextColor(c_nor);
		tv_sunday.setTextColor(c_sel);
		tv_monday.setTextColor(c_nor);
		tv_tuesday.setTextColor(c_nor);
		tv_wednessday.setTextColor(c_nor);
		tv_thursday.setTextColor(c_nor);
		tv_friday.setTextColor(c_nor);
		tv_saturday.setTextColor(c_sel);
		tv_single.setTag(0);
		tv_daily.setTag(0);
		tv_workingday.setTag(0);
		tv_weekend.setTag(1);
		tv_monthly.setTag(0);
		tv_annual.setTag(0);
		tv_sunday.setTag(1);
		tv_monday.setTag(0);
		tv_tuesday.setTag(0);
		tv_wednessday.setTag(0);
		tv_thursday.setTag(0);
		tv_friday.setTag(0);
		tv_saturday.setTag(1);
		showLineAndWeekView();
		repeat = 4;
		nWeek = "0,6";
		repeatStr = mContext.repeatNames[3];
	}

	/**
	 * Code 2, labelled repeatNames[4]. No day is tagged, so a later weekday tap starts a custom
	 * list from that single day.
	 */
	private void setMonthlyView() {
		tv_single.setTextColor(c_nor);
		tv_daily.setTextColor(c_nor);
		tv_workingday.setTextColor(c_nor);
		tv_weekend.setTextColor(c_nor);
		tv_monthly.setTextColor(c_sel);
		tv_annual.setTextColor(c_nor);
		tv_sunday.setTextColor(c_nor);
		tv_monday.setTextColor(c_nor);
		tv_tuesday.setTextColor(c_nor);
		tv_wednessday.setTextColor(c_nor);
		tv_thursday.setTextColor(c_nor);
		tv_friday.setTextColor(c_nor);
		tv_saturday.setTextColor(c_nor);
		tv_single.setTag(0);
		tv_daily.setTag(0);
		tv_workingday.setTag(0);
		tv_weekend.setTag(0);
		tv_monthly.setTag(1);
		tv_annual.setTag(0);
		tv_sunday.setTag(0);
		tv_monday.setTag(0);
		tv_tuesday.setTag(0);
		tv_wednessday.setTag(0);
		tv_thursday.setTag(0);
		tv_friday.setTag(0);
		tv_saturday.setTag(0);
		showLineAndWeekView();
		repeat = 2;
		nWeek = "";
		repeatStr = mContext.repeatNames[4];
	}

	/**
	 * Code 3, labelled repeatNames[5].
	 */
	private void setAnnualView() {
		tv_single.setTextColor(c_nor);
		tv_daily.setTextColor(c_nor);
		tv_workingday.setTextColor(c_nor);
		tv_weekend.setTextColor(c_nor);
		tv_monthly.setTextColor(c_nor);
		tv_annual.setTextColor(c_sel);
		tv_sunday.setTextColor(c_nor);
		tv_monday.setTextColor(c_nor);
		tv_tuesday.setTextColor(c_nor);
		tv_wednessday.setTextColor(c_nor);
		tv_thursday.setTextColor(c_nor);
		tv_friday.setTextColor(c_nor);
		tv_saturday.setTextColor(c_nor);
		tv_single.setTag(0);
		tv_daily.setTag(0);
		tv_workingday.setTag(0);
		tv_weekend.setTag(0);
		tv_monthly.setTag(0);
		tv_annual.setTag(1);
		tv_sunday.setTag(0);
		tv_monday.setTag(0);
		tv_tuesday.setTag(0);
		tv_wednessday.setTag(0);
		tv_thursday.setTag(0);
		tv_friday.setTag(0);
		tv_saturday.setTag(0);
		showLineAndWeekView();
		repeat = 3;
		nWeek = "";
		repeatStr = mContext.repeatNames[5];
	}

	/**
	 * Each weekday handler passes its own view to the shared toggle in setWeekView.
	 */
	private void setSundayView() {
		setWeekView(tv_sunday);
	}

	private void setMondayView() {
		setWeekView(tv_monday);
	}

	private void setTuesdayView() {
		setWeekView(tv_tuesday);
	}

	private void setWednessdayView() {
		setWeekView(tv_wednessday);
	}

	private void setThursdayView() {
		setWeekView(tv_thursday);
	}

	private void setFridayView() {
		setWeekView(tv_friday);
	}

	private void setSaturdayView() {
		setWeekView(tv_saturday);
	}

	/**
	 * Flips the tapped day's tag and color. If that leaves no day selected, it puts the day back.
	 * In either case setCustomView recomputes the mode from all seven tags. Example: with only
	 * Monday selected, tapping Monday flips it off, finds nothing selected, restores it, and the
	 * result stays the custom list "1".
	 */
	private void setWeekView(TextView tv) {
		// Tags are Integer 0 or 1, placed by the set*View methods or by
		// initComponentTagAndTextcolor.
		int tag = (Integer) tv.getTag();
		if (tag == 0) {
			tv.setTextColor(c_sel);
			tv.setTag(1);
		} else {
			tv.setTextColor(c_nor);
			tv.setTag(0);
		}
		// at least one weekday must stay selected
		if (notSel()) {
			tv.setTextColor(c_sel);
			tv.setTag(1);
			setCustomView();
		} else {
			setCustomView();
		}
	}

	/**
	 * True only when all seven weekday tags are 0.
	 */
	private boolean notSel() {
		return ((Integer) tv_sunday.getTag()) == 0 && ((Integer) tv_saturday.getTag()) == 0
				&& ((Integer) tv_monday.getTag()) == 0 && ((Integer) tv_tuesday.getTag()) == 0
				&& ((Integer) tv_wednessday.getTag()) == 0 && ((Integer) tv_thursday.getTag()) == 0
				&& ((Integer) tv_friday.getTag()) == 0;
	}

	/**
	 * Checks patterns in this order: exactly Sunday and Saturday gives weekend, and exactly Monday
	 * to Friday gives working day. All seven days marks both of those options. Any other set
	 * becomes a custom list.
	 */
	private void setCustomView() {
		if (1 == ((Integer) tv_sunday.getTag()) && 1 == ((Integer) tv_saturday.getTag())
				&& ((Integer) tv_monday.getTag()) == 0 && ((Integer) tv_tuesday.getTag()) == 0
				&& ((Integer) tv_wednessday.getTag()) == 0 && ((Integer) tv_thursday.getTag()) == 0
				&& ((Integer) tv_friday.getTag()) == 0) {
			setWeekendView();
		} else if (((Integer) tv_sunday.getTag()) == 0 && ((Integer) tv_saturday.getTag()) == 0
				&& 1 == ((Integer) tv_monday.getTag()) && 1 == ((Integer) tv_tuesday.getTag())
				&& 1 == ((Integer) tv_wednessday.getTag()) && 1 == ((Integer) tv_thursday.getTag())
				&& 1 == ((Integer) tv_friday.getTag())) {
			setWorkingdayView();
		} else if (1 == ((Integer) tv_sunday.getTag()) && 1 == ((Integer) tv_saturday.getTag())
				&& 1 == ((Integer) tv_monday.getTag()) && 1 == ((Integer) tv_tuesday.getTag())
				&& 1 == ((Integer) tv_wednessday.getTag()) && 1 == ((Integer) tv_thursday.getTag())
				&& 1 == ((Integer) tv_friday.getTag())) {
			// All seven days stay code 4, not the daily code 1. Both the working-day and weekend
			// options are highlighted, and their two names are joined with "、".
			tv_single.setTextColor(c_nor);
			tv_daily.setTextColor(c_nor);
			tv_workingday.setTextColor(c_sel);
			tv_weekend.setTextColor(c_sel);
			tv_monthly.setTextColor(c_nor);
			tv_annual.setTextColor(c_nor);
			tv_single.setTag(0);
			tv_daily.setTag(0);
			tv_workingday.setTag(1);
			tv_weekend.setTag(1);
			tv_monthly.setTag(0);
			tv_annual.setTag(0);
			tv_sunday.setTextColor(c_sel);
			tv_monday.setTextColor(c_sel);
			tv_tuesday.setTextColor(c_sel);
			tv_wednessday.setTextColor(c_sel);
			tv_thursday.setTextColor(c_sel);
			tv_friday.setTextColor(c_sel);
			tv_saturday.setTextColor(c_sel);
			tv_sunday.setTag(1);
			tv_monday.setTag(1);
			tv_tuesday.setTag(1);
			tv_wednessday.setTag(1);
			tv_thursday.setTag(1);
			tv_friday.setTag(1);
			tv_saturday.setTag(1);
			showLineAndWeekView();
			repeat = 4;
			nWeek = "0,1,2,3,4,5,6";
			repeatStr = mContext.repeatNames[2] + "、" + mContext.repeatNames[3];
		} else {
			tv_single.setTextColor(c_nor);
			tv_daily.setTextColor(c_nor);
			tv_workingday.setTextColor(c_nor);
			tv_weekend.setTextColor(c_nor);
			tv_monthly.setTextColor(c_nor);
			tv_annual.setTextColor(c_nor);
			tv_single.setTag(0);
			tv_daily.setTag(0);
			tv_workingday.setTag(0);
			tv_weekend.setTag(0);
			tv_monthly.setTag(0);
			tv_annual.setTag(0);

			// Custom case. The tag checks below walk from Sunday to Saturday, so nWeek digits
			// always come out ascending and comma-joined. The matching weekNames entries are
			// joined with "、". Example: Monday and Wednesday give "1,3" and weekNames[1] + "、" +
			// weekNames[3].
			repeat = 4;
			nWeek = "";
			repeatStr = "";
			// Each branch below rewrites the day's tag with the value it already has. Only the
			// text color actually changes, bringing it back in line with the tag.
			if (1 == ((Integer) tv_sunday.getTag())) {
				nWeek = "0";
				repeatStr = mContext.weekNames[0];
				tv_sunday.setTextColor(c_sel);
				tv_sunday.setTag(1);
			} else {
				tv_sunday.setTextColor(c_nor);
				tv_sunday.setTag(0);
			}
			if (1 == ((Integer) tv_monday.getTag())) {
				// The empty check decides whether a separator is needed. The first selected day
				// starts both strings without a leading comma or "、".
				if (nWeek.equals("")) {
					nWeek = "1";
					repeatStr = mContext.weekNames[1];
				} else {
					nWeek = nWeek + ",1";
					repeatStr = repeatStr + "、" + mContext.weekNames[1];
				}
				tv_monday.setTextColor(c_sel);
				tv_monday.setTag(1);
			} else {
				tv_monday.setTextColor(c_nor);
				tv_monday.setTag(0);
			}
			if (1 == ((Integer) tv_tuesday.getTag())) {
				if (nWeek.equals("")) {
					nWeek = "2";
					repeatStr = mContext.weekNames[2];
				} else {
					nWeek = nWeek + ",2";
					repeatStr = repeatStr + "、" + mContext.weekNames[2];
				}
				tv_tuesday.setTextColor(c_sel);
				tv_tuesday.setTag(1);
			} else {
				tv_tuesday.setTextColor(c_nor);
				tv_tuesday.setTag(0);
			}
			if (1 == ((Integer) tv_wednessday.getTag())) {
				if (nWeek.equals("")) {
					nWeek = "3";
					repeatStr = mContext.weekNames[3];
				} else {
					nWeek = nWeek + ",3";
					repeatStr = repeatStr + "、" + mContext.weekNames[3];
				}
				tv_wednessday.setTextColor(c_sel);
				tv_wednessday.setTag(1);
			} else {
				tv_wednessday.setTextColor(c_nor);
				tv_wednessday.setTag(0);
			}
			if (1 == ((Integer) tv_thursday.getTag())) {
				if (nWeek.equals("")) {
					nWeek = "4";
					repeatStr = mContext.weekNames[4];
				} else {
					nWeek = nWeek + ",4";
					repeatStr = repeatStr + "、" + mContext.weekNames[4];
				}
				tv_thursday.setTextColor(c_sel);
				tv_thursday.setTag(1);
			} else {
				tv_thursday.setTextColor(c_nor);
				tv_thursday.setTag(0);
			}
			if (1 == ((Integer) tv_friday.getTag())) {
				if (nWeek.equals("")) {
					nWeek = "5";
					repeatStr = mContext.weekNames[5];
				} else {
					nWeek = nWeek + ",5";
					repeatStr = repeatStr + "、" + mContext.weekNames[5];
				}
				tv_friday.setTextColor(c_sel);
				tv_friday.setTag(1);
			} else {
				tv_friday.setTextColor(c_nor);
				tv_friday.setTag(0);
			}
			if (1 == ((Integer) tv_saturday.getTag())) {
				if (nWeek.equals("")) {
					nWeek = "6";
					repeatStr = mContext.weekNames[6];
				} else {
					nWeek = nWeek + ",6";
					repeatStr = repeatStr + "、" + mContext.weekNames[6];
				}
				tv_saturday.setTextColor(c_sel);
				tv_saturday.setTag(1);
			} else {
				tv_saturday.setTextColor(c_nor);
				tv_saturday.setTag(0);
			}
			// Called here as in every other branch, so the weekday row stays shown after a custom
			// choice.
			showLineAndWeekView();
		}
	}
}
