/*
 * Runs the forgot-password screen: it sends an SMS verification code to a mobile number, then
 * resets the password using that code and a new password. Both actions validate their input on the
 * main thread first, check for a network connection, and then start an HttpAsync request whose
 * result comes back through onHttpCallBackResult. Sending a code starts a 60-second countdown on
 * the request button, driven by a Timer that posts to mHandler; the timer is stopped when the
 * countdown ends, when the number is reported as missing, or in onDestroy. A successful reset
 * returns the phone number and password to LoginActivity and closes the screen.
 */
package com.lantelor.bbcall.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.StatusBarTool;
import com.lantelor.bbcall.util.UIHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @Description: 忘记密码Activity
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener, HttpAsync.OnHttpCallBackListener {

	private Button btn_back, btn_get_verification_code, btn_confirm;
	private EditText et_phonenumber, et_verification_code, et_pwd, et_pwd_again;
	/**
	 * The Timer is shared by Countdown, mHandler, the send-code callback and onDestroy; it is null
	 * until the first countdown starts.
	 */
	private Timer timer = null;
	/**
	 * Seconds left on the countdown; Countdown resets it to 60 before each run.
	 */
	private int mTimer = 60;
	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
	 * and may change the button, although the ticks come from the Timer thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The label is set before the zero check, so the final tick shows "(0)" and then at
			// once falls back to the normal label.
			btn_get_verification_code.setText("(" + mTimer + ")");
			if(mTimer == 0){
				if (timer != null) {
					timer.cancel();
				}
				btn_get_verification_code.setText(R.string.get_verification_code);
				btn_get_verification_code.setClickable(true); 
			}
			// The decrement comes after display, so the ticks show 60, 59, …, 0, which is 61 ticks
			// one second apart.
			mTimer--;
		};
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTool.setStatusBarBg(this);
		setContentView(R.layout.forget_password_activity);
		init();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.forget_pwd_btn_back);
		et_phonenumber = (EditText) findViewById(R.id.forget_pwd_et_phonenumber);
		et_verification_code = (EditText) findViewById(R.id.forget_pwd_et_verification_code);
		btn_get_verification_code = (Button) findViewById(R.id.forget_pwd_btn_get_verification_code);
		et_pwd = (EditText) findViewById(R.id.forget_pwd_et_password);
		et_pwd_again = (EditText) findViewById(R.id.forget_pwd_et_password_again);
		btn_confirm = (Button) findViewById(R.id.forget_pwd_btn_confirm);

		btn_back.setOnClickListener(this);
		btn_get_verification_code.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd_btn_back:
			if (!CommonUtils.isFastDoubleClick(1000)) {
				finish();
			}
			break;
		case R.id.forget_pwd_btn_get_verification_code:
			if (!CommonUtils.isFastDoubleClick(1000)) {
				sendCheckCodePhp();
			}
			break;
		case R.id.forget_pwd_btn_confirm:
			if (!CommonUtils.isFastDoubleClick(1000)) {
				resetpwd();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void resetpwd() {
		String phonemunber = et_phonenumber.getText().toString().trim();
		String check = et_verification_code.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		String pwd_again = et_pwd_again.getText().toString().trim();
		// Checks run in a fixed order (phone, then empty code, empty password, length, match), and
		// only the first failure is shown to the user.
		if (validatePhoneNumber(phonemunber)) {
			if (check.equals("")) {
				UIHelper.showMsg(this, getResources().getString(R.string.verification_code_can_not_be_empty));
			} else if (pwd.equals("")){
				UIHelper.showMsg(this, getResources().getString(R.string.password_can_not_be_empty));
			} else if (!isPwdLength(pwd)){
				UIHelper.showMsg(this, getResources().getString(R.string.password_must_be_6_12_bit));
			}else if (!pwd.equals(pwd_again)){
				UIHelper.showMsg(this, getResources().getString(R.string.passwords_are_not_the_same));
			} else {
				if (CheckNetStateUtil.getNetState(this) == CheckNetStateUtil.NO_INTERNET_STATE){
					UIHelper.showNotInternet(this);
				} else {
					HttpAsync httpAsync = new HttpAsync(this);
					httpAsync.addOnHttpCallBackListener(this);
					// Arguments are positional: request type, phone, new password, verification
					// code.
					httpAsync.executeOnExecutor(HttpAsync.executorService,
							String.valueOf(HttpAsync.RESETPWD_PHP),
							phonemunber,
							pwd,
							check);
				}
			}
		}
	}

	/**
	 * 发送验证码短信
	 */
	private void sendCheckCodePhp() {
		String phonemunber = et_phonenumber.getText().toString().trim();
		if (validatePhoneNumber(phonemunber)) {
			if (CheckNetStateUtil.getNetState(this) == CheckNetStateUtil.NO_INTERNET_STATE){
				UIHelper.showNotInternet(this);
			} else {
				// The countdown starts before the request is sent, so the button is disabled at
				// once and a second request cannot be made during the 60 seconds.
				Countdown();
				HttpAsync httpAsync = new HttpAsync(this);
				httpAsync.addOnHttpCallBackListener(this);
				httpAsync.executeOnExecutor(HttpAsync.executorService,
						String.valueOf(HttpAsync.SEND_CHECK_CODE_PHP),
						phonemunber);
			}
		}
	}

	/**
	 * 验证手机号码
	 * @param phonemunber
	 * @return
	 */
	private boolean validatePhoneNumber(String phonemunber) {
		boolean state = false;
		// Empty input gets its own message; a non-empty number that fails isMobileNO gets the
		// format message.
		if (phonemunber.equals("")) {
			UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_can_not_be_empty));
		} else if (!isMobileNO(phonemunber)) {
			UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_format_is_not_correct));
		} else {
			state = true;
		}
		return state ;
	}

	/**
	 * 是否为手机号码
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits whose first three are 13x, 15x with x any digit but 4, or 18x.
		// For example, 13812345678 matches and 15412345678 does not.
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
		// Bounds are inclusive and apply to the trimmed text: "abcdef" (6) and a 12-character
		// password pass, 5 or 13 characters fail.
		if (password.length() >= 6 && password.length() <= 12) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * 获取验证码的倒计时
	 */
	private void Countdown() {
		btn_get_verification_code.setClickable(false); 	
		mTimer = 60;
		// A new Timer is created on each call; the send-code guard keeps calls apart because the
		// button stays unclickable until the countdown ends or is cancelled.
		timer = new Timer();
		// First run after 0 ms and then every 1000 ms; each run only posts a message, so all UI
		// work stays in mHandler.
		timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            	Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
	}

	public void onHttpCallBackResult(Object... results) {
		// results[0] is the request type sent as a string, and results[1] is the server result
		// code: 1 for success, -1 for failure with an error number in results[2], and -1000 for a
		// server exception.
		int type = Integer.parseInt((String) results[0]);
		if (HttpAsync.SEND_CHECK_CODE_PHP == type) { 
			//发送验证码
			int rst = Integer.parseInt((String) results[1]);
			if (1 == rst) {
				UIHelper.showMsg(this, getResources().getString(R.string.send_success));
			} else if (-1 == rst){
				int errno = Integer.parseInt((String) results[2]);
				// For error 106 the countdown is stopped and the button restored at once, so the
				// user can fix the number and retry without waiting.
				if (106 == errno) {
					UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_does_not_exist));
					if (timer != null) {
						timer.cancel();
					}
					btn_get_verification_code.setText(R.string.get_verification_code);
					btn_get_verification_code.setClickable(true);
				}
			} else if (-1000 == rst){
				UIHelper.showServerException(this);
			}
		} else if (HttpAsync.RESETPWD_PHP == type) {
			//重置密码
			int rst = Integer.parseInt((String) results[1]);
			if (1 == rst) {
				onResult();
			} else if (-1 == rst){
				// Reset errors map to separate messages, and any unlisted error number falls back
				// to the generic update-failure message.
				int errno = Integer.parseInt((String) results[2]);
				if (106 == errno) {
					UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_does_not_exist));
				} else if (103 == errno) {
					UIHelper.showMsg(this, getResources().getString(R.string.password_is_not_standardized));
				} else if (156 == errno) {
					UIHelper.showMsg(this, getResources().getString(R.string.verification_code_is_not_correct));
				} else {
					UIHelper.showMsg(this, getResources().getString(R.string.update_failure));
				}
			} else if (-1000 == rst){
				UIHelper.showServerException(this);
			}
		}
	}

	private void onResult() {
		String phonenumber = et_phonenumber.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		Bundle data = new Bundle();
		// The keys "acc" and "pwd" must match what LoginActivity.onActivityResult reads.
		data.putString("acc", phonenumber);
		data.putString("pwd", pwd);
		Intent intent = new Intent();
		intent.putExtras(data);
		// LoginActivity.RESULT_CODE, together with its REQUEST_CODE, is the pair LoginActivity
		// checks before it fills in the fields and logs in.
		setResult(LoginActivity.RESULT_CODE, intent);
		finish();
	}
}
