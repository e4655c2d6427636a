package com.lantelor.bbcall.activity.start;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.util.ShellToH5Tool;

/**
 * 首次运行的新手引导（预置闹钟引导）：
 * 首页提示点中间按钮添加闹钟 → 添加闹钟页提示按住说话 → 说出闹钟内容后引导完成，
 * 记下完成标记（config.txt第4行），以后不再显示。
 */
public class NoviceGuideDlg implements View.OnClickListener {

	private Activity mContext;
	/** 当前显示的提示框 **/
	public Dialog dialog = null;

	public NoviceGuideDlg(Activity context) {
		this.mContext = context;
	}

	/** 首页：引导点击中间按钮添加第一个闹钟 **/
	public void addAlarmGuide() {
		show(R.string.novice_guide_add_alarm);
	}

	/** 添加闹钟页：引导按住按钮说话 **/
	public void longClickSpeak() {
		show(R.string.novice_guide_long_click_speak);
	}

	/** 说话得到新闹钟后：引导完成，不再显示预置闹钟引导 **/
	public void confrimAddAlarmComplete(Activity activity) {
		dismiss();
		ShellToH5Tool.setShowPresetClock(1);
		Toast.makeText(activity, R.string.novice_guide_complete, Toast.LENGTH_LONG).show();
	}

	private void show(int tipResId) {
		dismiss();
		dialog = new Dialog(mContext, R.style.dialog_style_trans);
		View diaView = View.inflate(mContext, R.layout.novice_guide_dlg, null);
		TextView tv_tip = (TextView) diaView.findViewById(R.id.novice_guide_dlg_tv_tip);
		tv_tip.setText(tipResId);
		diaView.findViewById(R.id.novice_guide_dlg_btn_ok).setOnClickListener(this);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = dialog.getWindow();
		// 提示框以外的触摸交给下面的页面，用户可以照提示直接操作（如按住说话）
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
