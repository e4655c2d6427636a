/*
 * Static helpers for starting activities, showing centered toasts and showing a forced-logout
 * dialog. Each start method builds an explicit Intent for the target class and sets its flags to
 * FLAG_ACTIVITY_SINGLE_TOP. It can also copy in a Bundle of extras, then starts the target with or
 * without a request code.
 */
package com.lantelor.bbcall.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;

public class UIHelper {

    public static void jump(Context mContext, Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        // setFlags replaces all flags with SINGLE_TOP, so a target already on top of the task
        // receives onNewIntent instead of a new instance. No NEW_TASK flag is set, so mContext is
        // expected to be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    public static void jumpForResult(Activity activity, Class<?> cls, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result is delivered to activity.onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void jump(Context mContext, Class<?> cls, Bundle data) {
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        mContext.startActivity(intent);
    }

    public static void jumpForResult(Activity activity, Class<?> cls, Bundle data, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void showMsg(Context mContext, String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        // Centers the toast rather than using the default bottom position; the fixed-message
        // toasts below do the same with LENGTH_LONG.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showNotInternet(Context mContext) {
        Toast toast = Toast.makeText(mContext, "网络已断开，请检查网络状态是否可用！", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showLoginFailure(Context mContext) {
        Toast toast = Toast.makeText(mContext, "登陆失效！", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showServerException(Context mContext) {
        Toast toast = Toast.makeText(mContext, "服务器出现异常，请联系管理员！", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showGetoutDlg(Context mContext) {
        // Reuses the upgrade dialog layout with new text for a forced logout. The cancel button is
        // hidden and setCancelable(false) blocks the back key, so confirm is the only way to close
        // it.
        View diaView = View.inflate(mContext, R.layout.upgrade_dlg, null);
        TextView tv_title = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_title);
        TextView tv_tips_msg = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_msg);
        Button btn_confirm = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_confirm);
        Button btn_cancel = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_cancel);

        tv_title.setText("提示");
        btn_confirm.setText("确定");
        btn_cancel.setText("取消");
        btn_cancel.setVisibility(View.GONE);
        tv_tips_msg.setText("账户已在其他设备登录，被迫下线！");

        final Dialog dialog = new Dialog(mContext, R.style.dialog_style_trans);
        dialog.setContentView(diaView);
        dialog.setCancelable(false);
        dialog.show();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // After dismissal, reloads MainActivity's static WebView if one exists; otherwise
                // only the dialog closes.
                if (MainActivity.webView != null) {
                    MainActivity.webView.reload();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



}
