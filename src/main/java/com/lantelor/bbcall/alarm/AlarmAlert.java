package com.lantelor.bbcall.alarm;

/**
 * 点击闹钟通知打开的提醒页面：与全屏提醒（AlarmAlertFullScreen）逻辑相同，
 * 只是以对话框形式显示（清单中使用对话框主题），不是全屏弹出。
 */
public class AlarmAlert extends AlarmAlertFullScreen {
}
