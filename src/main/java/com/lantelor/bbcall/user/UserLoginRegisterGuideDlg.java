/*
 * Shows a full-height, bottom-anchored dialog that guides a first-time user, built in two variants
 * from one layout. loginRegisterGuide shows the login panel and forgetPwdGuide shows the
 * forgot-password panel, hiding the other each time. The screen width is measured once in the
 * constructor and used as the dialog width. Every tappable view in either panel goes to onClick,
 * which closes the dialog and clears the matching first-run flag in SharedPreferencesUtil. Because
 * the dialog is not cancelable, tapping one of these views is the way to close it.
 */
package com.lantelor.bbcall.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

public class UserLoginRegisterGuideDlg implements View.OnClickListener{
    private Context mContext;
    /**
     * Holds the most recently shown dialog; showing a second guide replaces the reference, so
     * dismiss closes only the newer one.
     */
    private Dialog dialog = null;

    /**
     * Screen width in pixels, measured once in the constructor.
     */
    private int display_width;


    /**
     * An Activity is needed because its WindowManager supplies the display metrics.
     */
    public UserLoginRegisterGuideDlg(Activity mContext) {
        this.mContext = mContext;
        getScreenWidthHeight(mContext);
    }

    public void loginRegisterGuide() {
        dialog = new Dialog(mContext, R.style.dialog_style_trans);
        final View diaView = View.inflate(mContext, R.layout.user_login_register_guide_dlg, null);

        RelativeLayout rl_login = (RelativeLayout)diaView.findViewById(R.id.rl_login);
        RelativeLayout rl_forget_pwd = (RelativeLayout)diaView.findViewById(R.id.rl_forget_pwd);

        // Both panels live in the same layout, and their visibility picks which guide is shown.
        rl_login.setVisibility(View.VISIBLE);
        rl_forget_pwd.setVisibility(View.GONE);


        ImageView iv_desc = (ImageView)diaView.findViewById(R.id.iv_desc);
        TextView tv_phone = (TextView)diaView.findViewById(R.id.tv_phone);
        TextView tv_skip = (TextView)diaView.findViewById(R.id.tv_skip);

        iv_desc.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_skip.setOnClickListener(this);


        // setFlags replaces every paint flag with UNDERLINE_TEXT_FLAG alone rather than adding to
        // the existing flags.
        tv_skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        dialog.setContentView(diaView);
        // With cancelable set to false, neither the back key nor a tap outside closes the dialog.
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window sits at the bottom with zero offsets, the full screen width, the parent's
        // height and full opacity.
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        lp.width = display_width;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    public void forgetPwdGuide() {
        dialog = new Dialog(mContext, R.style.dialog_style_trans);
        final View diaView = View.inflate(mContext, R.layout.user_login_register_guide_dlg, null);

        RelativeLayout rl_login = (RelativeLayout)diaView.findViewById(R.id.rl_login);
        RelativeLayout rl_forget_pwd = (RelativeLayout)diaView.findViewById(R.id.rl_forget_pwd);

        rl_login.setVisibility(View.GONE);
        rl_forget_pwd.setVisibility(View.VISIBLE);


        ImageView iv_forget_pwd_desc = (ImageView)diaView.findViewById(R.id.iv_forget_pwd_desc);
        Button btn_forget_pwd = (Button)diaView.findViewById(R.id.btn_forget_pwd);
        TextView tv_forget_pwd_skip = (TextView)diaView.findViewById(R.id.tv_forget_pwd_skip);


        iv_forget_pwd_desc.setOnClickListener(this);
        btn_forget_pwd.setOnClickListener(this);
        tv_forget_pwd_skip.setOnClickListener(this);

        // A question mark is appended to the forget_pwd string resource for the button label.
        btn_forget_pwd.setText(mContext.getResources().getString(R.string.forget_pwd) + "?");

        tv_forget_pwd_skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        dialog.setContentView(diaView);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        lp.width = display_width;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    private void getScreenWidthHeight(Activity mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        display_width = dm.widthPixels;
    }


    @Override
    public void onClick(View v) {
        // Login-panel ids clear the first-run login flag and forgot-password ids clear the first
        // forgot-password flag. Any other id only closes the dialog.
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);
        switch (v.getId()) {
            case R.id.iv_desc:
            case R.id.tv_phone:
            case R.id.tv_skip:
                dismiss();
                spUtil.setFirstRunLogin(false);
                break;

            case R.id.tv_forget_pwd_skip:
            case R.id.btn_forget_pwd:
            case R.id.iv_forget_pwd_desc:
                dismiss();
                spUtil.setFirstForgetPwd(false);
                break;
            default:
                dismiss();
                break;
        }
    }


    /**
     * Guards against a click arriving before any guide has created the dialog.
     */
    private void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
