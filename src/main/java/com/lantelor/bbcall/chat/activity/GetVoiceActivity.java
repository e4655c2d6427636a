package com.lantelor.bbcall.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.util.AudioUtil;

/**
 * 闹钟语音附件：按住按钮录音（AMR，最长15秒，存到当前用户的附件目录），可试听、删除，
 * 以 VOICE_RESULT_CODE 返回文件名和时长（删除时返回空串和0）。
 */
@SuppressLint("ClickableViewAccessibility")
public class GetVoiceActivity extends Activity implements View.OnClickListener {

	/** 语音文件名（String） **/
	public static final String ATTACH_VOICE_PARAM = "attach_voice_param";
	/** 已有语音的时长，秒（int） **/
	public static final String VOICE_TIME = "voice_time";
	/** 是否已有语音附件（int，1有，0没有） **/
	public static final String HAS_ATTACH_VOICE = "has_attach_voice";

	private String attach_voice;
	private int voiceTime;
	private boolean recording = false;
	private AudioUtil audioUtil;
	private TextView tv_time;
	private Button btn_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_voice_activity);

		attach_voice = getIntent().getStringExtra(ATTACH_VOICE_PARAM);
		voiceTime = getIntent().getIntExtra(HAS_ATTACH_VOICE, 0) == 1 ? getIntent().getIntExtra(VOICE_TIME, 0) : 0;
		audioUtil = AudioUtil.getInstance(AppContext.getInstance());

		tv_time = (TextView) findViewById(R.id.get_voice_tv_time);
		btn_record = (Button) findViewById(R.id.get_voice_btn_record);
		findViewById(R.id.get_voice_btn_play).setOnClickListener(this);
		findViewById(R.id.get_voice_btn_delete).setOnClickListener(this);
		findViewById(R.id.get_voice_btn_confirm).setOnClickListener(this);
		showTime();

		btn_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				}
				return false;
			}
		});
	}

	private void startRecord() {
		audioUtil.stopAudio();
		int state = audioUtil.start(attach_voice);
		if (1 == state) {
			recording = true;
			btn_record.setText(R.string.get_voice_release_to_stop);
		} else {
			Toast.makeText(this, 0 == state ? R.string.SD_card_is_not_inserted : R.string.get_voice_record_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		if (recording) {
			recording = false;
			voiceTime = audioUtil.stop();
			btn_record.setText(R.string.get_voice_hold_to_record);
			showTime();
		}
	}

	private void showTime() {
		if (voiceTime > 0) {
			tv_time.setText(voiceTime + "\"");
		} else {
			tv_time.setText(R.string.get_voice_tip);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_voice_btn_play:
			if (voiceTime > 0) {
				audioUtil.play(attach_voice, null);
			}
			break;
		case R.id.get_voice_btn_delete:
			returnResult("", 0);
			break;
		case R.id.get_voice_btn_confirm:
			returnResult(voiceTime > 0 ? attach_voice : "", voiceTime);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开页面时停止录音和播放
		stopRecord();
		audioUtil.stopAudio();
	}

	private void returnResult(String voice, int time) {
		Intent data = new Intent();
		data.putExtra(ChatMainActivity.ATTACH_VOICE, voice);
		data.putExtra(ChatMainActivity.ATTACH_VOICE_TIME, time);
		setResult(ChatMainActivity.VOICE_RESULT_CODE, data);
		finish();
	}
}
