/*
 * Turns accelerometer events into shake messages: when any axis exceeds 17 in absolute value, a
 * Message with arg1 = 1 goes to the given handler, at most once per 1000 ms.
 */
package com.lantelor.bbcall.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

public class ShakeListener implements SensorEventListener {
	private Handler handler;
	private Activity context;
	private long lastTime = 0;
	public ShakeListener(Activity context,Handler handler){
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float data [] = event.values;
		if(sensorType == Sensor.TYPE_ACCELEROMETER){
			//数值越小越灵敏
	    	float defaultValue = 17;
			if(Math.abs(data[0]) > defaultValue || Math.abs(data[1]) > defaultValue || Math.abs(data[2]) > defaultValue){
				long nowTime = System.currentTimeMillis();
				// lastTime starts at 0, so the first shake always passes; a shake 500 ms after a
				// sent message is dropped.
				if((nowTime-lastTime)>1000){
					this.lastTime = nowTime;
					Message m = Message.obtain();
					m.arg1 = 1;
					handler.sendMessage(m);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
