/*
 * Declares audio recording and playback control, with local playback reporting through a callback.
 */
package com.lantelor.bbcall.js.api;

import com.lantelor.bbcall.util.AudioUtil;

public interface IAudioAPI {
	
	/** 开始录音/播放 */
	public int start(String uid);
	
	/** 停止播放音频 */
	public void stopAudio();

	
	/** 停止 */
	public int stop();
	/**
	 *  本地播放音频
	 */
	public int play(String path, AudioUtil.OnPlayCallBackListener listener);
	
}
