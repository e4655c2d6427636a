/*
 * Starts and binds ServiceForBroadcast from any Context and keeps the resulting AIDL proxy in the
 * static iService. checkServiceIsRunning starts the service only when it is not already running
 * and then binds with the shared conn. On connect, conn sends an initial message and registers
 * mCallback.
 */
package com.lantelor.bbcall.alarm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lantelor.bbcall.aidl.CommunicateImpl;
import com.lantelor.bbcall.aidl.ICallback;
import com.lantelor.bbcall.util.ExplicitIntentUtil;

import org.json.JSONObject;

/**
 * ServiceForBroadcastTools 用于管理绑定ServiceForBroadcast服务
 */
public class ServiceForBroadcastTools{
	 
	/**
	 * ServiceConnection -- 服务连接 ；该对象需要实现两个方法
	 * onServiceConnected -- 服务连接成功执行的方法
	 * onServiceDisconnected -- 服务断开执行的方法
	 */
	public static CommunicateImpl iService = null;
	public static ServiceConnection conn = new ServiceConnection(){
		@Override
		public void onServiceConnected( ComponentName name, IBinder service ) {

			// 客户端得到的CommunicateImpl对象实际上是IBinder对象，这里服务器端 Stub.asInterface 进行类型转换，就能得到CommunicateImpl对象
			iService = CommunicateImpl.Stub.asInterface( service );
			// Any failure here, including RemoteException, is swallowed, so iService can be set
			// while mCallback is still unregistered.
			try {
				JSONObject json = new JSONObject();
				json.put( "com", -1 );
				iService.onCommunicate( json.toString() );
				iService.registerCallback( mCallback );
			} catch ( Exception e ) {}
		}
		@Override
		public void onServiceDisconnected( ComponentName name ) {}
	};
	
	/**
	 * The callback handed to the service. Its showResult ignores every result.
	 */
	public static ICallback.Stub mCallback = new ICallback.Stub() {
		@Override
		public void showResult(int what, String result) throws RemoteException {
		}
	};
	
	public static void checkServiceIsRunning( Context mContext ){
		boolean  isServiceForBroadcastRunning = false;
		ActivityManager myManager = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE ) ;
        // Integer.MAX_VALUE lifts the limit on how many running services are listed, and the match
        // is made on the full class name.
        for (RunningServiceInfo info : myManager.getRunningServices( Integer.MAX_VALUE )) {  
            if ("com.lantelor.bbcall.alarm.ServiceForBroadcast".equals(info.service.getClassName())) {  
            	isServiceForBroadcastRunning = true; 
            }  
        }
        
        Intent mIntent = new Intent(); 
        mIntent.setAction("com.lantelor.bbcall.serviceForBroadcast");
        Intent o = ExplicitIntentUtil.getExplicitIntent( mContext, mIntent );
		if( o != null ){
			Intent eintent = new Intent(o);
			// Starting before binding makes it a started service, so it keeps running after this
			// client unbinds.
			if ( !isServiceForBroadcastRunning ) {
				mContext.startService( eintent  );	
			}
			mContext.bindService( eintent, conn, Context.BIND_AUTO_CREATE );
		}else {
			// When no explicit intent could be resolved, binding falls back to the bare action
			// intent.
			mContext.bindService( mIntent, conn, Context.BIND_AUTO_CREATE );
		}
	}
	
}
