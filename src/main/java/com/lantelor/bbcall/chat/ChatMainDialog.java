/*
 * Opens the alarm-setup dialogs and the friend picker for a ChatMainActivity. It reads the
 * activity's public fields (alarmB, nWeek, toFriends and the picker and list helpers) to preset
 * each one.
 */
package com.lantelor.bbcall.chat;

import android.os.Bundle;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.friend.SelectFriendActivity;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.UIHelper;

public class ChatMainDialog {

    private ChatMainActivity mContext;

    public ChatMainDialog(ChatMainActivity mContext) {
        this.mContext = mContext;
    }

    //程序对话框-设置闹钟之时间设置
    public void openDateTimerPickDialog() {
        // The date/time picker is preset with the alarm's current repeat value.
        mContext.dateTimerPickDialogUtil.init(mContext.alarmB.getRepeat());
    }

    //程序对话框-设置闹钟选择设备
    public void openWifiDialog() {
        SetAlarmWifiDlg setAlarmWifiDlg = new SetAlarmWifiDlg(mContext);
        setAlarmWifiDlg.init();
    }

    //程序对话框-选择要bb的好友
    public void openFriendDlg() {
        Bundle data = new Bundle();
        String fids = "";
        // When the recipients label equals the myself string, only the logged-in user's uid is
        // passed. Otherwise the fids of toFriends are joined with commas: fids 12 and 34 give
        // "12,34", and an empty list gives "".
        String strFriend = mContext.setAlarmListviewUtil.getSelTouidsStr(mContext);
        if (strFriend.equals(mContext.getResources().getString(R.string.myself))) {
            UserLoginInfoSPUtil spUtil = new UserLoginInfoSPUtil(mContext);
            int uid = spUtil.getUid();
            fids = String.valueOf(uid);
        } else {
            for (Friend friend : mContext.toFriends) {
                if (fids.equals("")) fids = friend.getFid();
                else fids = fids + "," + friend.getFid();
            }
        }
        data.putString(SelectFriendActivity.REQUEST_PARAM_FIDS, fids);
        data.putInt(SelectFriendActivity.REQUEST_PARAM_TYPE, 1);
        // The picker is launched with SelectFriendActivity.REQUEST_CODE as its request code and
        // slides in from the bottom.
        UIHelper.jumpForResult(mContext, SelectFriendActivity.class, data, SelectFriendActivity.REQUEST_CODE);
        mContext.overridePendingTransition(R.anim.slide_activity_in_from_bottom, 0);
    }

    //程序对话框-设置闹钟之重复设置
    public void openRepeatDlg() {
        // SetEnRepeatDlg is used only when Constant.VERSION and Constant.getLanguage() both equal
        // 1. Both dialogs receive the same repeat value and nWeek.
        if (Constant.VERSION == 1 && Constant.getLanguage() == 1) {
            SetEnRepeatDlg setEnRepeatDlg = new SetEnRepeatDlg(mContext);
            setEnRepeatDlg.init(mContext.alarmB.getRepeat(), mContext.nWeek);
        } else {
            SetAlarmRepeatDlg setAlarmRepeatDlg = new SetAlarmRepeatDlg(mContext);
            setAlarmRepeatDlg.init(mContext.alarmB.getRepeat(), mContext.nWeek);
        }
    }

}
