package com.lantelor.bbcall.util;

import android.content.Context;
import android.media.MediaRecorder;

import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音：MediaRecorder，AMR格式，文件放在当前用户的附件目录 /bbcall/<uid>/attachment/
 */
public class AudioRecorder {

	private Context mContext;
	private MediaRecorder recorder = null;
	private String path = null;

	public AudioRecorder(Context context) {
		mContext = context;
	}

	/**
	 * 设置录音文件名，返回完整路径；没有SD卡时返回null
	 */
	public String setPath(String fileName) {
		String sdPath = SDCardPathUtil.getExistSDCardPath();
		if (sdPath == null) {
			return null;
		}
		int uid = new UserLoginInfoSPUtil(mContext).getUid();
		File dir = new File(sdPath + "/bbcall/" + uid + "/attachment/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		path = new File(dir, fileName).getPath();
		return path;
	}

	/**
	 * 开始录音，麦克风不可用等失败也以IOException报告
	 */
	public void start() throws IOException {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			recorder.release();
			recorder = null;
			throw new IOException(e);
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	/**
	 * 停止录音并释放；录音太短没有数据时以IOException报告
	 */
	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 上次取值以来的最大振幅（0~32767），没在录音时为0
	 */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		return recorder.getMaxAmplitude();
	}
}
