/*
 * Records voice clips through AudioRecorder and plays local or remote audio through one shared
 * MediaPlayer, using a lazily created singleton. Recording state, elapsed time, amplitude, the
 * player and the playback flag are static, so they are shared across all callers. start sets
 * RECORD_ING and runs timeThread on HttpAsync's executor; every 200 ms it adds 0.2 to recodeTime
 * and reads the amplitude. When recodeTime reaches MAX_TIME, timeHandler stops the recorder. stop,
 * or that automatic stop, sets RECODE_ED, which ends the loop. play runs only when no playback is
 * active, and its listeners release the player and report through a Handler.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.http.HttpAsync;

import java.io.File;
import java.io.IOException;

public class AudioUtil {

	/**
	 * The first context passed to getInstance is kept; contexts passed on later calls are ignored.
	 */
	private static AudioUtil instance = null;
	private Context mContext;
	private AudioRecorder ar;
	private final int MAX_TIME = 15;
	private final int MIX_TIME = 1;
	/**
	 * Holds RECORD_NO, RECORD_ING or RECODE_ED and is read by both the timer thread and the
	 * handler.
	 */
	private static int RECODE_STATE = 0;
	private static float recodeTime = 0.0f;
	private static double voiceValue = 0.0;
	private static MediaPlayer mediaPlayer;
	private static boolean playState = false;

	private final int RECORD_NO = 0; // 不在录音
	private final int RECORD_ING = 1; // 正在录音
	private final int RECODE_ED = 2; // 完成录音

	private AudioUtil(Context context) {
		mContext = context;
	}

	public static AudioUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AudioUtil(context);
		}

		return instance;
	}

	/**
	 * Returns 1 when recording started, -1 when a recording is already running or ar.start throws,
	 * and 0 when setPath returns null. The state is set before ar.start so the timer loop sees
	 * RECORD_ING, and it is reset to RECORD_NO on failure.
	 */
	public int start(String filename) {
		int startState = 0;
		if (RECODE_STATE != RECORD_ING) {
			ar = new AudioRecorder(mContext);
			String path = ar.setPath(filename);
			if (path != null) {
				try {
					RECODE_STATE = RECORD_ING;
					ar.start();
					mythread();
					startState = 1;
				} catch (IOException e) {
					e.printStackTrace();
					RECODE_STATE = RECORD_NO;
					startState = -1;
				}
			}
		}else{
			startState = -1;
		}
		
		return startState;
	}

	/**
	 * Returns the recorded seconds truncated to int and raised to at least 1, e.g. 3.8 s gives 3
	 * and 0.6 s gives 1. When not recording, it returns the last value, e.g. 15 after an automatic
	 * stop at MAX_TIME.
	 */
	public int stop() {
		int stopState = 0;
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			try {
				ar.stop();

				voiceValue = 0.0;
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (recodeTime < MIX_TIME) {
				recodeTime = 1;
			}
			stopState = (int) recodeTime;
		} else {
			stopState = (int) recodeTime;
		}

		return stopState;
	}

	/**
	 * Returns 1 when playback started, and -1 when a play is active, the name is empty, the device
	 * is offline, the local file is missing, or setup throws. It returns 0 when the local path
	 * can't be resolved. The listener later receives 2 on completion or -1 on error.
	 */
	public int play(final String filename, final OnPlayCallBackListener onPlayCallBackListener) {
		// This local shadows the static flag, which is why the static one is always written as
		// AudioUtil.playState.
		int playState = -1;
		if (filename != null && !filename.equals("") && !AudioUtil.playState) {
			// The no-argument Handler binds to the calling thread's Looper, so onResult runs on
			// the thread that called play.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int state = (Integer) msg.obj;
					if (onPlayCallBackListener != null) {
						onPlayCallBackListener.onResult(state, filename);
					}
				}
			};

			AudioRecorder ar = new AudioRecorder(mContext);
			String path = null;
			// A "http" name is used directly as the data source, and connectivity is checked
			// first.
			if (filename.startsWith("http")) {
				// 网络附件
				path = filename;
				int nState = CheckNetStateUtil.getNetState(AppContext
						.getInstance());
				if (nState == CheckNetStateUtil.NO_INTERNET_STATE) {
					UIHelper.showMsg(AppContext.getInstance(),
							"\u4eb2\uff0c\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u64ad\u653e\u5931\u8d25!");
					return playState;
				}
			} else {
				// 本地附件
				path = ar.setPath(filename);
				if (path == null)
					return 0;
				File f = new File(path);
				if (!f.exists()) {
					UIHelper.showMsg(AppContext.getInstance(),
							"\u9644\u4ef6\u672a\u4e0b\u8f7d\u5b8c\uff0c\u64ad\u653e\u5931\u8d25!");
					return playState;
				}
			}

			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(path);
				// prepare() is synchronous, so for a network source the calling thread waits until
				// the stream is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();
				AudioUtil.playState = true;

				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The flag guards against stopping and releasing a player that
								// stopAudio has already released.
								if (AudioUtil.playState) {
									AudioUtil.mediaPlayer.stop();
									AudioUtil.mediaPlayer.release();
									AudioUtil.playState = false;
								}

								Message msg = new Message();
								msg.obj = 2;
								handler.sendMessage(msg);
							}
						});

				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (AudioUtil.playState) {
							AudioUtil.mediaPlayer.stop();
							AudioUtil.mediaPlayer.release();
							AudioUtil.playState = false;
						}

						Message msg = new Message();
						msg.obj = -1;
						handler.sendMessage(msg);
						// Returning false makes MediaPlayer also call the completion listener, so
						// after an error the callback receives -1 and then 2.
						return false;
					}
				});

				playState = 1;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On any setup failure the player is released and cleared, so no half-prepared
			// instance stays in the static field.
			if (playState != 1) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		return playState;
	}

	/**
	 * This only acts while the player reports isPlaying().
	 */
	public void stopAudio() {
		if (AudioUtil.playState && mediaPlayer != null
				&& mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			AudioUtil.playState = false;
			mediaPlayer = null;
		}
	}

	void mythread() {
		HttpAsync.executorService.execute(timeThread);

	}

	/**
	 * Runs off the main thread; the loop exits only when another path moves RECODE_STATE away from
	 * RECORD_ING.
	 */
	Runnable timeThread = new Runnable() {

		@Override
		public void run() {
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				// At MAX_TIME or above, message 0 is sent on every pass without sleeping, until
				// the handler changes the state.
				if (recodeTime >= MAX_TIME) {
					timeHandler.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						// Ten ticks take about 2 s, so recodeTime reaches about 2.0; float
						// rounding makes the value approximate.
						recodeTime += 0.2;
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = ar.getAmplitude();
							timeHandler.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// This is a field of the Runnable created with AudioUtil, so it binds to the constructing
		// thread's Looper. Message 1, the amplitude tick, falls to default and is ignored.
		Handler timeHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						try {
							ar.stop();
							voiceValue = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (recodeTime < MIX_TIME) {
							recodeTime = 1;
						}
					}
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * state is 2 on completion and -1 on error.
	 */
	public interface OnPlayCallBackListener {
		void onResult(int state, String filename);
	}
}
