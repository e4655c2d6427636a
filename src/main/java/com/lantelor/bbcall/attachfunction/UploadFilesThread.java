/*
 * Uploads the current user's alarm attachment files in the background. start runs a worker thread
 * that pauses 200 ms and goes on only when the sync switch reads 1 and CheckNetStateUtil reports
 * 2. uploadFiles then queries both DAOs for the user's attachment paths and posts one message per
 * file. handler receives those messages on the Looper of the thread that built this object and
 * starts an AttachFileUploadTools thread for each one, with arguments chosen by the message code.
 */
package com.lantelor.bbcall.attachfunction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.db.dao.AlarmBDao;
import com.lantelor.bbcall.db.dao.WifiAlarmDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AttachFileUploadTools;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import java.util.List;

/**
 * <strong>Summary:</strong><br>
 * <dl>
 * <dt><strong>UploadFilesThread:</strong>
 * <dd>上传闹铃附件</dd>
 * 1.开启新的线程检查同步开关和WIFI网络状态，再从数据库查询当前用户需要上传的媒体文件<br>
 * 2.发送消息告知handler有任务<br>
 * 3.在handler中启动处理上传文件的线程
 * </dt>
 * </dl>
 */

public class UploadFilesThread {

	private Context mContext;
	private final int TIME_ALARM_UPLOAD_IMG =1;
	private final int TIME_ALARM_UPLOAD_AUDIO =2;
	private final int WIFI_ALARM_UPLOAD_IMG =3;
	private final int WIFI_ALARM_UPLOAD_AUDIO =4;
	
	/**
	 * Built with the no-argument Handler constructor, so this object must be constructed on a
	 * thread that has a Looper; handleMessage runs there, not on the worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//开线程上传
			String attach = (String) msg.obj;
			switch (msg.what) {
			case TIME_ALARM_UPLOAD_IMG:
				// The first argument is 1 for AlarmBDao paths and 2 for WifiAlarmDao paths; the
				// second is 1 for paths ending in "jpg" and 2 for paths ending in "arm".
				AttachFileUploadTools upTimeImageTool = new AttachFileUploadTools(mContext, 1, 1, attach);
				upTimeImageTool.start();
				break;
			case TIME_ALARM_UPLOAD_AUDIO:
				AttachFileUploadTools upTimeAudioTool = new AttachFileUploadTools(mContext, 1, 2, attach);
				upTimeAudioTool.start();
				break;
			case WIFI_ALARM_UPLOAD_IMG:
				AttachFileUploadTools upWifiImageTool = new AttachFileUploadTools(mContext, 2, 1, attach);
				upWifiImageTool.start();
				break;
			case WIFI_ALARM_UPLOAD_AUDIO:
				AttachFileUploadTools upWifiAudioTool = new AttachFileUploadTools(mContext, 2, 2, attach);
				upWifiAudioTool.start();
				break;
			}
		}
	};
	
	public UploadFilesThread(Context context){
		this.mContext = context;
	}

	public void start(){
		new Thread(){

			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int i = new SharedPreferencesUtil(mContext).getWifiSyncDataSwtich();
				
				//同步开关打开且处于WIFI网络时才上传
				if(1 == i){
					int j = CheckNetStateUtil.getNetState(AppContext.getInstance());
					if(2 == j ){
						uploadFiles();
					}
				}
			}
			
		}.start();
	

		
	}
	
	/**
	 * 查询当前用户需要上传的文件，逐个通过handler启动上传
	 * <dl>
	 *<dd>定时闹铃的附件之间休眠200毫秒再发送下一条消息</dd>
	 * </dl>
	 */
	private void uploadFiles() {
		Integer uid =new UserLoginInfoSPUtil(mContext).getUid();
		// A uid of 0 skips both queries.
		if(uid!=0){
			AlarmBDao alarmBDao = new AlarmBDao(mContext);
			List<String> attachs= alarmBDao.getAttachPicOrVoice(uid);
			if(attachs!=null&&!attachs.isEmpty()){
				for (String attach : attachs) {
					// Only paths ending in "jpg" or "arm" are posted; any other path is skipped.
					if(attach.endsWith("jpg")){
						Message msg = new Message();
						msg.what= TIME_ALARM_UPLOAD_IMG;
						msg.obj = attach;
						handler.sendMessage(msg);
					}else if(attach.endsWith("arm")){
						Message msg = new Message();
						msg.what= TIME_ALARM_UPLOAD_AUDIO;
						msg.obj = attach;
						handler.sendMessage(msg);
					}
					try {
						// Spaces the posts from this list 200 ms apart so their upload threads
						// start staggered; the WifiAlarmDao loop below posts without a pause.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			//WIFI闹铃的附件
			WifiAlarmDao wifiAlarmDao = new WifiAlarmDao(mContext);
			List<String> wifi_attachs = wifiAlarmDao.getAttachPicOrVoice(uid);
			if(wifi_attachs!=null&&!wifi_attachs.isEmpty()){
				for (String attach : wifi_attachs) {
					if(attach.endsWith("jpg")){
						Message msg = new Message();
						msg.what= WIFI_ALARM_UPLOAD_IMG;
						msg.obj = attach;
						handler.sendMessage(msg);
					}else if(attach.endsWith("arm")){
						Message msg = new Message();
						msg.what= WIFI_ALARM_UPLOAD_AUDIO;
						msg.obj = attach;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
	

}
