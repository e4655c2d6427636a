/*
 * Runs the login screen: it validates the mobile number and password, sends a login request
 * through HttpAsync, and routes the numeric result to onResult. A result asking for registration
 * opens a confirm dialog; confirming calls autoRegister, and a successful registration calls login
 * again with the same fields. Field labels slide up above their EditText while the field has focus
 * or text, using a TranslateAnimation of 0.8 times the field height. The forgot-password flow is
 * started for a result, and the returned phone number and password are filled in and submitted at
 * once. The login button is disabled from the start of a login or registration until its outcome
 * is handled.
 */
package com.lantelor.bbcall.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.StatusBarTool;
import com.lantelor.bbcall.util.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @Description: 登录注册Activity
 */
public class LoginActivity extends Activity implements View.OnClickListener, HttpAsync.OnHttpCallBackListener {

	/**
	 * REQUEST_CODE and RESULT_CODE together identify the ForgetPwdActivity reply, and
	 * ForgetPwdActivity sets RESULT_CODE on success.
	 */
	private static final int REQUEST_CODE = 1;
	public static final int RESULT_CODE = 2;
	private Button btn_login, btn_pro, btn_forget_pwd;
	private TextView lbl_acc, lbl_pwd;
	private EditText et_acc,et_pwd;
	/**
	 * The progress dialog for the request in flight; it is null when no login request is pending.
	 */
	private ProgressDialog pd = null;
	
	private UserLoginInfoSPUtil loginInfo = null;
	
	private UserLoginRegisterGuideDlg mUserLoginRegisterGuideDlg = null;
	private SharedPreferencesUtil spUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTool.setStatusBarBg(this);
		setContentView(R.layout.login_activity);
		initComponent();
	}

	private void initComponent() {
		et_acc = (EditText) findViewById(R.id.login_et_acc);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		btn_login = (Button) findViewById(R.id.login_btn_login);
		lbl_acc = (TextView) findViewById(R.id.login_tv_phonenumber);
		lbl_pwd = (TextView) findViewById(R.id.login_tv_password);
		btn_pro = (Button) findViewById(R.id.login_btn_pro);
		btn_forget_pwd = (Button) findViewById(R.id.login_btn_forget_pwd);
		
		et_acc.setOnFocusChangeListener(mOnFocusChangeListener);
		et_pwd.setOnFocusChangeListener(mOnFocusChangeListener);
		
		btn_login.setOnClickListener(this);
		btn_pro.setOnClickListener(this);
		btn_forget_pwd.setOnClickListener(this);
		btn_forget_pwd.setText(getResources().getString(R.string.forget_pwd) + "?");
		btn_pro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		loginInfo = new UserLoginInfoSPUtil(this);
		mUserLoginRegisterGuideDlg = new UserLoginRegisterGuideDlg(this);
		spUtil = new SharedPreferencesUtil(this);
		checkIsFirstInLoginpage();
		
		// The view is not laid out yet in onCreate, so getHeight would be 0; measuring with
		// UNSPECIFIED specs gives a usable height for the offset.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		et_acc.measure(w, h);	
		// A negative Y delta moves the label up. For example, a measured height of 50 px gives an
		// offset of -40 px.
		float height = (float)(-0.8 * et_acc.getMeasuredHeight());
		// A saved account is pre-filled, and its label is raised now because the field will not
		// gain focus while empty.
		if (!loginInfo.getAcc().equals("")){
			et_acc.setText(loginInfo.getAcc());
			translateAnimation(lbl_acc, 0, 0, 0, height);
		}
	}
	
	private void checkIsFirstInLoginpage() {
		// The guide is skipped only when both Constant.VERSION and Constant.getLanguage() equal 1;
		// otherwise it shows once, gated by the first-run flag.
		if (Constant.VERSION != 1 || Constant.getLanguage() != 1){
			if (spUtil.isFirstRunLogin()) {
				mUserLoginRegisterGuideDlg.loginRegisterGuide();
			}
		}
	}
	
	private void checkIsFirstInputForgetPwd() {
		if (Constant.VERSION != 1 || Constant.getLanguage() != 1){
			if (spUtil.isFirstForgetPwd()) {
				mUserLoginRegisterGuideDlg.forgetPwdGuide();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			// The exit animation must be set right after finish so it applies to this closing
			// transition.
			this.overridePendingTransition(0,R.anim.slide_activity_out_from_bottom);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			if (!CommonUtils.isFastDoubleClick(1000)) {
				login();
			}
			break;
		case R.id.login_btn_pro:
			if (!CommonUtils.isFastDoubleClick(1000)) {
				UIHelper.jump(this, UserProtocolActivity.class);
			}
			break;
		case R.id.login_btn_forget_pwd:
			if (!CommonUtils.isFastDoubleClick(1000)) {
				UIHelper.jumpForResult(this, ForgetPwdActivity.class, REQUEST_CODE);
			}
			break;

		default:
			break;
		}
	}

	private void login() {
		// The button is disabled before validation so a repeat press cannot start a second
		// request; on the failing path it is re-enabled below, and on the request path it is
		// re-enabled in onResult or the register callback.
		CommonUtils.setClickdisable(btn_login);
		if (validate()) {
			String acc = et_acc.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			
			pd = ProgressDialog.show(this, getResources().getString(R.string.login_tip),
					getResources().getString(R.string.loginning));
			HttpAsync httpAsync = new HttpAsync(this);
			httpAsync.addOnHttpCallBackListener(this);
			// Arguments are positional: request type, account, password, and a fixed "0".
			httpAsync.executeOnExecutor(HttpAsync.executorService,
					String.valueOf(HttpAsync.LOGIN_PHP),
					acc,
					pwd,
					String.valueOf(0));
		} else {
			CommonUtils.setClickabled(btn_login);
		}
		
	}
	private boolean validate() {
		boolean flag = false;
		String acc = et_acc.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		// Emptiness is checked for both fields before either format rule, and only the first
		// failed check's message is shown.
		if (acc.equals("")) {
			UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_can_not_be_empty));
		} else if (pwd.equals("")) {
			UIHelper.showMsg(this, getResources().getString(R.string.password_can_not_be_empty));
		} else if (!isMobileNO(acc)) {
			UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_format_is_not_correct));
		} else if (!isPwdLength(pwd)){
			UIHelper.showMsg(this, getResources().getString(R.string.password_must_be_6_12_bit));
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Called only from the register-confirm dialog; it reuses the already validated account and
	 * password still in the fields.
	 */
	protected void autoRegister() {
		CommonUtils.setClickdisable(btn_login);
		pd = ProgressDialog.show(this, getResources().getString(R.string.login_tip),
				getResources().getString(R.string.registering));
		String acc = et_acc.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		HttpAsync httpAsync = new HttpAsync(this);
		httpAsync.addOnHttpCallBackListener(this);
		httpAsync.executeOnExecutor(HttpAsync.executorService,
				String.valueOf(HttpAsync.REGISTER_PHP),
				acc,
				pwd);
	}
	
	/**
	 * @param fromXDelta   这个参数表示动画开始的点离当前View X坐标上的差值
	 * @param toXDelta     这个参数表示动画结束的点离当前View X坐标上的差值
	 * @param fromYDelta   这个参数表示动画开始的点离当前View Y坐标上的差值
	 * @param toYDelta     这个参数表示动画结束的点离当前View Y坐标上的差值
	 */
	private void translateAnimation(TextView v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta){    
        Animation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        // Without fillAfter the label would snap back to its start position when the 500 ms
        // animation ends.
        translateAnimation.setFillAfter(true);//设置是否应用动画结束后的位置，true：表示保持动画结束时的位置
        translateAnimation.setRepeatCount(0);//设置动画重复的次数
        translateAnimation.setStartOffset(0);//设置动画开始前的延迟
        translateAnimation.setDuration(500);//设置动画的执行时间，单位是毫秒
        v.startAnimation(translateAnimation);
    }  
	
	/**
	 * 更新CreatorID
	 * @param uid
	 */
	private void updateCreator(Integer uid) {
		UidRecordTransTool mUidRecordTransTool = new UidRecordTransTool(this);
		// Creates the transfer tool and runs its trans method; the uid argument is not passed on
		// to it.
		mUidRecordTransTool.trans();
	}
	
	/**
	 * 登陆成功跳转
	 */
	public void loginSuccessJump() {
		//更新creatorID
		updateCreator(new UserLoginInfoSPUtil(this).getUid());
		//登陆成功 上报到服务器
		loginSucTask();
		//主界面刷新
		HttpAsync httpAsync = new HttpAsync(this);
		// The friends-list request reports to MainActivity.instance, not to this activity, so that
		// screen refreshes after this one finishes.
		httpAsync.addOnHttpCallBackListener(MainActivity.instance);
		httpAsync.executeOnExecutor(HttpAsync.executorService,String.valueOf(HttpAsync.FRIENDS_PHP));
		
		if (MainActivity.webView!=null){
			MainActivity.reload();
		}
		finish();
	}
	
	/**
	 * 登陆成功 上报到服务器
	 */
	private void loginSucTask(){
		HttpAsync httpAsync = new HttpAsync(this);
		httpAsync.executeOnExecutor(HttpAsync.executorService,String.valueOf(HttpAsync.LOGIN_SUC_REPORT));
	}

	/**
	 * 验证手机号
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileNO(String mobiles) {
		// Same rule as ForgetPwdActivity: 11 digits starting 13x, 15x with x other than 4, or 18x.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * 密码为6到12位
	 * @param password
	 * @return
	 */
	private boolean isPwdLength(String password) {
		// Length is measured on the trimmed password, and both bounds are inclusive.
		if (password.length() >= 6 && password.length() <= 12) {
			return true;
		} else {
			return false;
		}
	}
	
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText) v;
			// The offset uses the laid-out height here, because focus changes happen after layout.
			float height = (float)(-0.8 * v.getHeight());
			if (hasFocus){
				switch (et.getId()) {
				case R.id.login_et_acc:
					// The label only moves when the field is empty, because a filled field keeps
					// its label raised. It goes up on gaining focus (0 to height) and back down on
					// losing it (height to 0).
					if (et_acc.getText().toString().trim().equals("")){
						translateAnimation(lbl_acc, 0, 0, 0, height);	
					}
					break;
				case R.id.login_et_pwd:
					if (et_pwd.getText().toString().trim().equals("")){
						translateAnimation(lbl_pwd, 0, 0, 0, height);
					}
					break;
				default:
					break;
				}
			} else {
				switch (et.getId()) {
				case R.id.login_et_acc:
					if (et_acc.getText().toString().trim().equals("")){
						translateAnimation(lbl_acc, 0, 0, height, 0);	
					}
					break;
				case R.id.login_et_pwd:
					if (et_pwd.getText().toString().trim().equals("")){
						translateAnimation(lbl_pwd, 0, 0, height, 0);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	public void onResult(int resultcode){
		// This runs for every login outcome, so the button and progress dialog are always reset
		// before the outcome is handled.
		CommonUtils.setClickabled(btn_login);
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		
		switch (resultcode) {
		//1登陆成功 0未连接互联网  -1登陆失败(账号或密码错误) 2账号不存在 -2服务器异常
		case UserLoginRunnable.HANDLER_SERVER_EXCEPTION:
			UIHelper.showServerException(this);
			break;
		case UserLoginRunnable.HANDLER_LOGIN_FAILURE:
			// A failed login may first show the one-time forgot-password guide, then shows the
			// error message.
			checkIsFirstInputForgetPwd();
			UIHelper.showMsg(this, getResources().getString(R.string.phone_number_or_password_error));
			break;
		case UserLoginRunnable.HANDLER_NOT_INTERNET:
			UIHelper.showNotInternet(this);
			break;
		case UserLoginRunnable.HANDLER_LOGIN_SUC:
			RestoreUserDataTool mRestoreUserDataTool = new RestoreUserDataTool(this);
			
			// When the restore tool reports data to restore, downloadDB is started instead of
			// loginSuccessJump, so this branch does not jump to the main screen itself.
			if(mRestoreUserDataTool.isRestoreData()){
				
				mRestoreUserDataTool.downloadDB();
			}else{
				
				loginSuccessJump();
			}
			break;
		case UserLoginRunnable.HANDLER_LOGIN_REGISTER:
			
			openRegisterTipsDlg();
			break;
		default:
			break;
		}
		
	}
	
	private void openRegisterTipsDlg() {
		View diaView = View.inflate(this, R.layout.upgrade_dlg, null);
		TextView tv_title = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_title);
		TextView tv_tips_msg = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_msg);
		Button btn_confirm = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_confirm);
		Button btn_cancel = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_cancel);

		tv_title.setText(getResources().getString(R.string.login_tip));
		btn_confirm.setText(getResources().getString(R.string.confirm));
		btn_cancel.setText(getResources().getString(R.string.cancel));
		tv_tips_msg.setText(getResources().getString(R.string.confirm_register));
		
		// The dialog is not cancelable, so only its two buttons close it; confirm also starts
		// registration.
		final Dialog dialog = new Dialog(this, R.style.dialog_style_trans);
		dialog.setContentView(diaView);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOwnerActivity(this);
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				autoRegister();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onHttpCallBackResult(Object... results) {
		// results[0] is the request type as a string; for login, results[1] is one of the
		// UserLoginRunnable HANDLER codes handled in onResult.
		int type = Integer.parseInt((String) results[0]);
		if (HttpAsync.LOGIN_PHP == type) {
			//登录
			int resultcode = Integer.parseInt((String) results[1]);
			onResult(resultcode);
		} else if (HttpAsync.REGISTER_PHP == type) {
			//自动注册
			CommonUtils.setClickabled(btn_login);
			if (pd != null) {
				pd.dismiss();
			}
			
			int rst = Integer.parseInt((String) results[1]);
			// After registration succeeds (1), login runs again with the same fields; -1 and -1000
			// show their messages, and other codes are ignored.
			if (rst == 1){
				login();
			} else if (rst == -1){
				UIHelper.showMsg(this, getResources().getString(R.string.registration_failure));
			} else if (rst == -1000){
				UIHelper.showServerException(this);
			}
		}
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE == requestCode && RESULT_CODE == resultCode) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String phonenumber = data.getExtras().getString("acc");
					String pwd = data.getExtras().getString("pwd");
					// Both values must be present and non-empty; otherwise the fields are left
					// unchanged and no login starts.
					if (phonenumber == null || pwd == null || phonenumber.equals("") || pwd.equals("")){
					} else {
						et_acc.setFocusable(true);
						et_acc.setFocusableInTouchMode(true);
						// Focus is requested before setText while the field may still be empty, so
						// the focus listener raises the label. When et_pwd takes focus next,
						// et_acc already has text and its label stays up.
						et_acc.requestFocus();
						et_acc.setText(phonenumber);
						et_pwd.setFocusable(true);
						et_pwd.setFocusableInTouchMode(true);
						et_pwd.requestFocus();
						et_pwd.setText(pwd);
						// The returned credentials are submitted right away, going through the
						// same validation and request as a manual login.
						login();
					}
					
				}
			}
		}
	}

}
