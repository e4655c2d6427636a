/*
 * Runs the app's start screen as a full-screen dialog that cannot be cancelled. A looping frame
 * animation and a 3-second fade play while an upgrade check runs and, when the check asks for it,
 * a web file list is downloaded. Three paths can call jump: the end of the fade, the upgrade
 * callback and the end of the web list step. Each one first checks the shared flags
 * isAnimationEnd, isUpgrade, isApkMustUpgrade and isWebLoaded. jump opens the guide dialog or the
 * chat screen, then dismiss stops the timer and closes the dialog. The object must be built on a
 * thread with a Looper, and init must then be called with an Activity context.
 */
package com.lantelor.bbcall.activity.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.util.ApplicationUpgrade;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.UIHelper;
import com.lantelor.bbcall.util.WebZipTool;
import com.lantelor.bbcall.util.WebflistFileUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeDialog {

	/**
	 * 上下文（Activity）
	 */
	private Context mContext;

	/**
	 * 定义 欢迎界面的 Dialog
	 */
	private Dialog dialog;

	private ImageView img;
	private ImageView welcome_wenzi;

	// 动画是否结束，控制界面什么时候进行跳转
	private boolean isAnimationEnd = false;

	// 判断版本是否升级
	private TextView tv_tips;// 升级版本的提示信息
	/**
	 * Set by the upgrade callback. A value of 0 allows a jump, and 1 allows it only when the
	 * upgrade is not forced. A value of 2 waits for the web list. While the value is still -1 the
	 * end of the fade cannot jump, so the callback does the jump later.
	 */
	private int isUpgrade = -1;// -1表示还没有获取到这些信息
	private boolean isApkMustUpgrade = false;// Apk是否强制升级

	// web_flist.txt文件是否处理完毕
	private boolean isWebLoaded = false;

	// PlayStart是否加载完毕
	private boolean isPlayStartComplete = true;

	//应用宝
	private ImageView iv_yingyongbao;
	// 创建定时器
	private Timer timer = null;
	private Bundle data = null;

	// 获取启动图片
	private Integer[] mRes = { R.drawable.snail_00000, R.drawable.snail_00001,
			R.drawable.snail_00002, R.drawable.snail_00003,
			R.drawable.snail_00004, R.drawable.snail_00005,
			R.drawable.snail_00006, R.drawable.snail_00007,
			R.drawable.snail_00008, R.drawable.snail_00009,
			R.drawable.snail_00010, R.drawable.snail_00011,
	};

	/**
	 * Advanced by the timer thread and never reset, so it is wrapped with a modulo when a frame is
	 * drawn.
	 */
	private int index = 0;

	/**
	 * snail转圈的handler
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Maps the running count onto the 12 frames. For example, index 25 gives 25 % 12 = 1,
			// which is the second frame.
			int i = index % mRes.length;
			img.setImageResource(mRes[i]);
		}
	};

	/**
	 * 处理web_flist.txt下载结果的Handler
	 */
	private Handler handler = new Handler() {

		// Receives what 0 (the list download failed, or the listed files are finished) and what 1
		// (the list text). Both come from the network thread or the download callback. The handler
		// is created with the no-argument constructor, so it runs on the constructing thread's
		// Looper, and the flags and jump are touched only there.
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;

			switch (what) {

			// A failed download still counts as loaded so the splash is not held forever; so does the
			// end of the listed files' download (updateWebflist).
			case 0:// web_flist.txt文件下载失败
				webLoaded();
				break;
			case 1:// web_flist.txt文件下载成功
				String responseString = (String) msg.obj;
				updateWebflist(responseString);
				break;
			}
		};
	};

	public WelcomeDialog(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Shows the dialog and starts both animations before any check, so the screen appears first.
	 * data is kept for the chat screen; when it is null, jump only closes the splash. The cast to
	 * Activity below needs an Activity context.
	 */
	public void init(Bundle data) {
		this.data = data;
		View diaView = View.inflate(this.mContext,
				R.layout.welcome_activity, null);
		img = (ImageView) diaView.findViewById(R.id.welcome_img);
		welcome_wenzi = (ImageView) diaView.findViewById(R.id.welcome_wenzi);
		tv_tips = (TextView) diaView.findViewById(R.id.welcome_tv_tip);
		iv_yingyongbao = (ImageView) diaView.findViewById(R.id.welcome_iv_yingyongbao);
		// 加载主题
		dialog = new Dialog(this.mContext, R.style.welcome_guide_dlg);
		dialog.setContentView(diaView);
		dialog.setCancelable(false);
		// 获取屏幕宽和高
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int display_width = dm.widthPixels;
		int screen_height = dm.heightPixels;
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		// Sizing the window to the display's pixel width and height makes the dialog cover the
		// whole screen.
		lp.width = display_width; // 宽度
		lp.height = screen_height; // 高度
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		iv_yingyongbao.setVisibility(View.GONE);

		// 根据版本和语言替换启动图的文字
		setWenziImg();

		alphaAnimation();

		rotationImg();

		// 屏蔽时不检查版本更新，只检查Web资源
		if (!isShieldCheckVersion()) {
			// When the check is shielded, no upgrade callback ever arrives, so only the end of the
			// fade triggers the jump. The web resource check in the else branch does not hold it
			// back.
			checkVersion();
		} else {
			WebZipTool webZipTool = new WebZipTool(this.mContext);
			webZipTool.checkWebRes();
		}

	}

	/**
	 * 根据版本和语言替换启动图的文字
	 */
	private void setWenziImg() {

		// Uses the same condition as isShieldCheckVersion, so the English text image appears
		// exactly when the upgrade check is skipped.
		if (1 == Constant.VERSION
				&& 1 == Constant.getLanguage()) {
			welcome_wenzi.setImageResource(R.drawable.snailwenzi_english);
		}

	}

	/**
	 * 启动动画
	 */
	private void alphaAnimation() {
		AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
		alpha.setDuration(3000);
		
		alpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Outside the shielded case, the flag is set before the test below. That lets the
				// upgrade path or the web-list path jump if its result arrives after the fade has
				// ended.
				if (true == isShieldCheckVersion()) {
					jump();
				} else {
					isAnimationEnd = true;
					// 如果是强制升级，当弹出升级对话框的时候就不需要在这做跳转的动作了
					if (isAnimationEnd
							&& isPlayStartComplete
							&& (isUpgrade == 0
									|| (1 == isUpgrade && !isApkMustUpgrade) || (2 == isUpgrade && isWebLoaded))) {

						jump();
					}
				}
			}
		});
		img.setAnimation(alpha);

	}

	/**
	 * 图片动画
	 */
	private void rotationImg() {

		// 创建定时器
		timer = new Timer();
		// 将任务添加到定时器中 周期性的执行
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				// 发消息
				mHandler.sendEmptyMessage(0);
				index++;
			}
		};
		// Starts at once and fires every 100 ms, so one loop of 12 frames takes 1.2 s. The timer
		// runs until dismiss cancels it.
		timer.schedule(task, 0, 100);// 开启定时器

	}

	/**
	 * 屏蔽检查版本升级
	 * 
	 * @return true选择屏蔽 false不屏蔽
	 */
	private boolean isShieldCheckVersion() {

		boolean isShield = false;

		if (1 == Constant.VERSION
				&& 1 == Constant.getLanguage()) {

			isShield = true;
		}
		return isShield;
	}

	/**
	 * 判断版本更新
	 */
	private void checkVersion() {

		ApplicationUpgrade applicationUpgrade = new ApplicationUpgrade(
				this.mContext, tv_tips);

		applicationUpgrade
				.setOnCallBackListener(new ApplicationUpgrade.OnCallBackListener() {

					@Override
					public void onResult(Object... params) {

						// params[0] must be an Integer and params[1] a Boolean, or these casts
						// throw.
						isUpgrade = (int) params[0];
						isApkMustUpgrade = (boolean) params[1];

						if (isUpgrade == 0) {
							if (isAnimationEnd && isPlayStartComplete) {
								jump();
							}
						} else if (1 == isUpgrade) {
							// 如果是apk强制升级那就不需要跳转了
							// 如果不是强制升级，并且UI已经展示
							if (!isApkMustUpgrade && isAnimationEnd
									&& isPlayStartComplete) {
								jump();
							}
						} else if (2 == isUpgrade) {
							// With no network there is nothing to fetch, so the web list step is
							// treated as finished right away.
							if (CheckNetStateUtil.getNetState(mContext) != CheckNetStateUtil.NO_INTERNET_STATE) {
								upgradeWeblist();
							} else {
								webLoaded();
							}
						}
					}
				});

		/**
		 * 执行检查检查Apk升级。
		 */
		applicationUpgrade.CheckAppEdtion();
	}

	/**
	 * Stops the frame timer as well as closing the dialog. Without the cancel, the timer would
	 * keep posting frames after the splash is gone.
	 */
	private void dismiss() {
		if (timer != null) {
			timer.cancel();// 关闭定时器
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 从启动页跳转到引导页或聊天主界面
	 */
	/** The web list is done with, whatever its result: jumps now if the animation has ended. */
	private void webLoaded() {
		isWebLoaded = true;
		if (isAnimationEnd && isPlayStartComplete) {
			jump();
		}
	}

	private void jump() {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);
		// The guide dialog takes over when the preference asks for it. Otherwise the chat screen
		// opens only if init received a non-null Bundle. In every case the splash is closed.
		if (spUtil.isShowGuideImg()) {
			// 显示引导图片界面
			GuideImgDialog dialog = new GuideImgDialog(mContext);
			dialog.init();
		} else {
			if(data != null){
				UIHelper.jump(mContext, ChatMainActivity.class, data);
			}
		}
		this.dismiss();
	}

	/**
	 * 执行web版本升级
	 * 
	 */
	private void upgradeWeblist() {

		/**
		 * 下载远程的web_flist.txt文件
		 */
		downloadWebflistTxt();

	}

	private void downloadWebflistTxt() {

		// Runs the blocking GET on the shared executor so the UI thread is not held. The result is
		// passed back to handler as a Message.
		HttpAsync.executorService.execute(new Runnable() {

			@Override
			public void run() {

				try {
					// 1.同步获取web_flist.txt的内容
					String responseString = OkHttpUtil.get(Constant
							.getBaseUrl_80()
							+ "web/web_flist.txt");

					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					msg.obj = responseString;
					handler.sendMessage(msg);

				} catch (IOException e) {

					// An IOException is reported as what 0, which ends the web step as if it had
					// loaded.
					android.os.Message msg = new android.os.Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		});

	}

	private void updateWebflist(String responseString) {
		/**
		 * 下载更新文件到本地
		 */
		if (responseString != null && !responseString.equals("")) {
			WebflistFileUtil webflistFileUtil = new WebflistFileUtil();
			webflistFileUtil
					.setOnDownloadCallBackListener(new WebflistFileUtil.OnDownloadCallBackListener() {

						@Override
						public void onResult(Object... params) {

							// 1:下载成功，第二个参数为weblist的内容。
							Integer result = (Integer) params[0];
							SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
									mContext);
							// Only result 1 stores the list and marks it for upload. Any other
							// result is dropped, but the step still ends below.
							if (1 == result) {

								String weblist = (String) params[1];
								spUtil.setWeblist(weblist);
								spUtil.setUploadWebList(1);
							}

							// Set only after the download callback, whatever its result, on the main thread.
							handler.sendEmptyMessage(0);

						}
					});

			webflistFileUtil.downloadWebflist(responseString);
		} else {
			webLoaded();
		}
	}
}
