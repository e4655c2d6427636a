/*
 * Forwards each recording and playback call to the AudioUtil instance for the application context
 * and returns its result unchanged.
 */
package com.lantelor.bbcall.js.api;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.util.AudioUtil;

public class AudioAPI implements IAudioAPI {
	public int start(String output){
		return AudioUtil.getInstance(AppContext.getInstance()).start(output);
	}
	
	public int stop() {
		return AudioUtil.getInstance(AppContext.getInstance()).stop();
	}
	
	/**
	 * The listener goes straight to AudioUtil; this class keeps no state of its own.
	 */
	public int play(String file, AudioUtil.OnPlayCallBackListener onPlayCallBackListener) {
		return AudioUtil.getInstance(AppContext.getInstance()).play(file, onPlayCallBackListener);
	}
	
	public void stopAudio() {
		AudioUtil.getInstance(AppContext.getInstance()).stopAudio();
	}
}
