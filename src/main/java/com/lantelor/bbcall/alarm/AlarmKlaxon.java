/*
 * A started service that sounds an alarm for the first entry in the delivered list: depending on
 * its mode, it loops the bundled clock sound on the alarm stream, vibrates, or both. Each new
 * start replaces whatever is ringing, after first broadcasting alarm_killed for the previous list.
 * Inside the service, ringing ends in three ways: a ten-minute timeout message, a change to a new
 * non-idle call state, or permanent audio focus loss. The first two broadcast alarm_killed and
 * stop the service, and onDestroy then releases the wake lock and listeners. Timeouts and focus
 * changes are routed through mHandler.
 */
package com.lantelor.bbcall.alarm;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lantelor.bbcall.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 闹铃服务
 * 1.启动闹铃
 * 2.停止闹铃
 * 3.只打开闹钟铃声
 * 4.只打开闹钟震动
 *
 */
public class AlarmKlaxon extends Service {
    private final String TAG = AlarmKlaxon.class.getSimpleName();

    /**
     * Full left and right volume, applied only when a call is in progress at play time.
     */
    private static final float IN_CALL_VOLUME = 1.0f;

    /**
     * 600 s; enableKiller turns this into 600000 ms.
     */
    private static final int ALARM_TIMEOUT_SECONDS = 10 * 60;

    /**
     * With repeat index 0 the pattern loops until cancel is called: 500 ms off, then 500 ms on.
     */
    private static final long[] sVibratePattern = new long[] { 500, 500 };

    /**
     * Set at the end of play; sendKillBroadcast measures ringing time from it.
     */
    private long mStartTime;
    /**
     * True from the end of play until stop, and set even for vibration-only alarms; stop releases
     * nothing while it is false.
     */
    private boolean mPlaying = false;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    private TelephonyManager mTelephonyManager;
    /**
     * The call state seen when the alarm started; the phone listener ignores a state equal to it.
     */
    private int mInitialCallState;

    //处理停止闹钟事件、打开电话和响闹钟同步问题
    private static final int KILLER = 1;
    /**
     * Message code for focus changes; arg1 carries the AudioManager focus value.
     */
    private static final int FOCUSCHANGE = 2;
    //当前响铃的闹钟
    private ArrayList<Alarm> mCurrentAlarms = null;
    //装载音乐声音管理器
    private AudioManager mAudioManager = null;
    //音乐是否在播放
    private boolean mCurrentStates = true;

    @Override
    public IBinder onBind(Intent intent) {
        // The service only supports being started; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Listen for incoming calls to kill the alarm.
        mTelephonyManager.listen(
                mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Keeps the CPU awake while the alarm rings; paired with releaseCpuLock in onDestroy.
        AlarmAlertWakeLock.acquireCpuWakeLock(this);
    }

    @Override
    public void onDestroy() {
        // Stopping first releases the player, the vibration and the pending timeout before the
        // listeners are detached.
        stop();

        // Stop listening for incoming calls.
        mTelephonyManager.listen(mPhoneStateListener, 0);
        AlarmAlertWakeLock.releaseCpuLock();

        //取消音乐焦点的监听器
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Early exits return START_NOT_STICKY, so the system does not recreate a service that has
        // nothing to play.
        int returnCode = START_NOT_STICKY;

        // A null intent, as on a sticky restart after the process was killed, carries no alarms.
        if (intent == null) {
            stopSelf();
            return returnCode;
        }

        final Bundle bundle = intent.getExtras();
        if(bundle == null) {
            stopSelf();
            return returnCode;
        }

        //获取传递闹钟对象信息
        ArrayList<Alarm> alarms = bundle.getParcelableArrayList("intent.extra.alarm");

        // Nothing to play
        if (alarms == null || alarms.isEmpty()) {
            stopSelf();
            return returnCode;
        }

        //1.get alarms stopping then send broadcast stopping to AlarmAlertFullScreen
        if (mCurrentAlarms != null)
            sendKillBroadcast(mCurrentAlarms);

        //2.start singing
        play(alarms);
        // Saved after play so that a later start, a focus regain or a call can refer to this list.
        mCurrentAlarms = alarms;

        // Read after playing starts, so a call already in progress does not end this alarm.
        mInitialCallState = mTelephonyManager.getCallState();

        // Sticky once ringing; a restart brings a null intent, which the first check turns into
        // stopSelf.
        returnCode = START_STICKY;
        return returnCode;
    }

    private void sendKillBroadcast(ArrayList<Alarm> alarms) {
        // Rounds the ringing time to whole minutes: 90000 ms gives 1.5, which rounds to 2. The
        // result is stored as a long extra.
        long millis = System.currentTimeMillis() - mStartTime;
        int minutes = (int) Math.round(millis / 60000.0);

        // Carries the stopped list under the same extra key used to deliver alarms.
        Intent alarmKilled = new Intent("com.lantelor.bbcall.alarm.alarm_killed");
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("intent.extra.alarm", alarms);
        bundle.putLong("alarm_killed_timeout", minutes);
        alarmKilled.putExtras(bundle);

        sendBroadcast(alarmKilled);
    }

    // Volume in Service 创建MediaPlayer对象时确定其音频类型,播放音乐时改动音频类型无效
    private void play(ArrayList<Alarm> alarms) {
        //获取闹钟声音的音频焦点
        mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Releases any earlier player and vibration and cancels its pending timeout, so only one
        // alarm sounds at a time.
        stop();//先停止播放

        // Only the first alarm's mode decides ring and vibration; the rest of the list is only
        // passed on in the broadcasts.
        final Alarm alarm = alarms.get(0);

        // 1: 铃声, 3: 铃声和震动
        if(1 == alarm.getMode().intValue() || 3 == alarm.getMode().intValue()) {
            Uri alarmNoise = null;

            if(alarmNoise == null) {
                alarmNoise = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }

            mMediaPlayer = new MediaPlayer();
            // On a player error the player is released and cleared, so stop and the focus handling
            // skip it.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.stop();
                    mp.release();
                    mMediaPlayer = null;
                    return true;
                }
            });

            try {
                // Both branches use R.raw.clock; only the in-call branch sets full volume.
                if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.clock);

                } else {
                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.clock);
                }
                startAlarm(mMediaPlayer);
            } catch (Exception ex) {
                try {
                    // One retry after a reset; a second failure is swallowed, and vibration and
                    // the timeout still go ahead.
                    mMediaPlayer.reset();

                    setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.clock);
                    startAlarm(mMediaPlayer);
                } catch (Exception ex2) {
                }
            }
        }

        // 2: 震动, 3: 铃声和震动
        if (2 == alarm.getMode().intValue() || 3 == alarm.getMode().intValue()) {
            mVibrator.vibrate(sVibratePattern, 0);
        } else {
            // Ringtone-only mode cancels any vibration still running.
            mVibrator.cancel();
        }
        // Scheduled after stop has removed any earlier timeout, so each call to play restarts the
        // ten-minute count.
        enableKiller(alarms);
        mPlaying = true;
        mStartTime = System.currentTimeMillis();
    }

    // Do the common stuff when starting the alarm.
    private void startAlarm(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException {
        // With the alarm stream volume at 0 the player is left unprepared and silent, yet play
        // still marks the alarm as playing.
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // do not play alarms if stream volume is 0 (typically because ringer mode is silent).
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            // Stream type is set before prepare, because it has no effect once the player is
            // prepared.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
        }
    }

    private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            // Offset and length pick the raw resource out of the package file; the descriptor can
            // be closed once setDataSource returns.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * Stops alarm audio and vibration
     */
    public void stop() {
        // Stop audio playing
        if (mPlaying) {
            mPlaying = false;

            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mVibrator.cancel();
        }
        // The timeout is cancelled on every call, even when nothing was playing.
        disableKiller();
    }

    /**
     * Kills alarm audio after ALARM_TIMEOUT_SECONDS
     */
    private void enableKiller(ArrayList<Alarm> alarms) {
        // msg.obj holds the list passed here, and the timeout later reports that list.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER, alarms), ALARM_TIMEOUT_SECONDS * 1000);
    }

    private void disableKiller() {
        // Removes every pending KILLER message, whatever list it holds.
        mHandler.removeMessages(KILLER);
    }

    /**
     * Bound to the Looper of the thread that creates the service, and it handles both timeouts and
     * focus changes.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KILLER:
                    sendKillBroadcast((ArrayList<Alarm>) msg.obj);
                    // stopSelf leads to onDestroy, which calls stop and releases the wake lock.
                    stopSelf();
                    break;
                case FOCUSCHANGE:
                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // Permanent focus loss stops sound and vibration only when a player
                            // exists; a vibration-only alarm keeps vibrating.
                            if (mPlaying) {
                                if (mMediaPlayer != null) {
                                    stop();
                                }
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (mPlaying) {
                                if (mMediaPlayer != null) {
                                    // Transient loss pauses the audio and records this in
                                    // mCurrentStates; vibration continues.
                                    mMediaPlayer.pause();
                                    mCurrentStates = false;
                                }
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (mPlaying) {
                                if (!mCurrentStates) {
                                    // Regaining focus after a pause restarts through play, which
                                    // requests focus again, builds a new player and restarts the
                                    // ten-minute timeout.
                                    play(mCurrentAlarms);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
    };

    // Listen for incoming calls to kill the alarm.
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // The user might already be in a call when the alarm fires. When we register onCallStateChanged, we get the initial
            // in-call state of the device, but we only want to respond to changes that happen after we got the initial state.
            if (state != TelephonyManager.CALL_STATE_IDLE
                    && state != mInitialCallState) {
                sendKillBroadcast(mCurrentAlarms);
                stopSelf();
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Turns focus callbacks into FOCUSCHANGE messages, so they are handled on mHandler's
            // thread.
            mHandler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    };
}
