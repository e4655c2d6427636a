/*
 * On a background thread, after a 200 ms pause, uploads the logged-in user's stored picture and
 * voice attachments, but only when the Wi-Fi sync switch reads 1 and the network state is 2.
 * uploadFiles takes attachment paths first from AlarmBDao and then from WifiAlarmDao, passing each
 * one to a new AttachFileUploadTools and pausing 200 ms before each file.
 */
package com.lantelor.bbcall.attachfunction;

import android.content.Context;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.db.dao.AlarmBDao;
import com.lantelor.bbcall.db.dao.WifiAlarmDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AttachFileUploadTools;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import java.util.List;

public class UploadAttachPicVoiceThread
{
	/**
	 * The worker thread builds every preference, DAO and uploader helper from this context.
	 */
	private Context mContext; 
	
	public UploadAttachPicVoiceThread(Context context)
	{
		this.mContext = context;
	}
	
	public void start()
	{
		
		// start returns at once, while the sleep, the checks and all uploads run on this new
		// thread.
		new Thread(){
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(200);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(mContext);
				
				// Any switch value other than 1 skips uploading entirely.
				if ( 1 == sharedPreferencesUtil.getWifiSyncDataSwtich() ){
					
					int netType = CheckNetStateUtil.getNetState(AppContext.getInstance());
					
					// 2: connected over Wi-Fi
					if ( 2 == netType )
					{
						uploadFiles();
					}
				}
				
			}
		}.start();
	}

	private void uploadFiles()
	{
		UserLoginInfoSPUtil util = new UserLoginInfoSPUtil(mContext);
		Integer uid = util.getUid();
		// A uid of 0 returns before either DAO is queried.
		if (0 == uid)
		{
			return;
		}
		
		AlarmBDao alarmBDao = new AlarmBDao(mContext);
		List<String> attachs = alarmBDao.getAttachPicOrVoice(uid);
		
		if ( null != attachs && !attachs.isEmpty())
		{
			AttachFileUploadTools uploadTools = null;
			// Paths ending in neither "jpg" nor "arm" are skipped, and an interrupted sleep skips
			// only the current file because the catch sits inside the loop.
			for ( String attach : attachs )
			{
				try
				{
					Thread.sleep(200);
					if ( attach.endsWith("jpg") )
					{
						// The first constructor argument is 1 for every AlarmBDao entry and 2 for
						// every WifiAlarmDao entry, and the second is 1 for jpg and 2 for arm.
						uploadTools = new AttachFileUploadTools(mContext, 1, 1, attach);
						uploadTools.uploadFile();
					}else if ( attach.endsWith("arm") )
					{
						uploadTools = new AttachFileUploadTools(mContext, 1, 2, attach);
						uploadTools.uploadFile();
					}
					
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		
		// This list is processed even when the AlarmBDao list was null or empty.
		WifiAlarmDao wifiAlarmDao = new WifiAlarmDao(mContext);
		List<String> wifi_attachs = wifiAlarmDao.getAttachPicOrVoice(uid);
		
		if ( null != wifi_attachs && !wifi_attachs.isEmpty())
		{
			AttachFileUploadTools uploadTools = null;
			for ( String attach : wifi_attachs )
			{
				try
				{
					Thread.sleep(200);
					if ( attach.endsWith("jpg") )
					{
						uploadTools = new AttachFileUploadTools(mContext, 2, 1, attach);
						uploadTools.uploadFile();
					}else if ( attach.endsWith("arm") )
					{
						uploadTools = new AttachFileUploadTools(mContext, 2, 2, attach);
						uploadTools.uploadFile();
					}
					
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
