/*
 * Carries out MainActivity's lifecycle work. onCreate copies the offline web pages and may start
 * the preset alarm guide. It then shows the welcome dialog, records launch push extras and starts
 * the alarm and WebSocket services. Last, it checks the user's database file and sends the
 * first-run request when online. onResume registers the activity with WebSocketTools and refreshes
 * the web view's friend badge and list, and onPause unregisters it. onDestroy releases both
 * service bindings and reports the activity as stopped. pushJump copies push extras onto the
 * activity and, on an app switch, routes to the matching tab, list or link.
 */
package com.lantelor.bbcall.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.activity.LinkWebview;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.alarm.ServiceForBroadcastTools;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.ShellToH5Tool;
import com.lantelor.bbcall.util.WebZipTool;
import com.lantelor.bbcall.wsocket.WebSocketTools;

import java.io.File;
import java.util.List;

/**
 * MainActivity 初始化处理类
 * 
 *
 */
public class MainInit {
	
	private MainActivity mContext;
	
	public MainInit(MainActivity context){
		this.mContext = context;
	}
	
	public void onCreate(){
		//======将离线网页拷贝到SDcard====
		WebZipTool webZipTool = new WebZipTool(mContext);
		webZipTool.copyWebToSD();
		
		checkIsFirstRunApp();
		Intent intent = mContext.getIntent();
		startWelcomeDialog(intent);
		// With inType 1 this only stores pushType, url and msgId on the activity and resets
		// counters; no navigation happens at creation.
		pushJump(intent, 1);//初始化推送跳转（1）和切换跳转（2）
		
		//注册闹钟的后台服务
		ServiceForBroadcastTools.checkServiceIsRunning(mContext);
		//启动WebSocket长连接服务
		WebSocketTools.startWebSocketService(mContext);
		//启动后台任务
		startRun();
	}
	
	public void onResume(){
		//设置mainactivity程序处于运行状态
		WebSocketTools.sendMainActivityRunningStatus(1);
		WebSocketTools.addActivity(mContext);
		
		// A positive uid means a user is logged in; checkUidDB writes 0 when the user's database
		// file is missing.
		int uid = new UserLoginInfoSPUtil(mContext).getUid();
		if(uid > 0){
			String selection = "uid=? and flag=?";
			// Friend rows with flag 3 for this user drive the red dot; any match shows it and also
			// sends 4002 to the page when the web view exists.
			String[] selectionArgs = new String[] { String.valueOf(uid) , "3"};
			List<Friend> friends = FriendDao.getInstance(mContext).getFriends(selection, selectionArgs,null);
			if(friends.isEmpty()){
				MainActivity.hideFriendRed();
			}else{
				MainActivity.showFriendRed();
				if(MainActivity.webView != null){
					MainActivity.createJson("4002","");
				}
			}
		}
		SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
		//需要刷新h5页面的整体列表
		if(1 == sp.isUploadWebList()){
			if(MainActivity.webView != null){
				MainActivity.reload();
			}
			sp.setUploadWebList(0);
		}
		if(MainActivity.webView != null){
			MainActivity.createJson("6003","");
		}
	}
	
	public void onPause(){
		WebSocketTools.removeActivity(mContext);
	}
	
	public void onDestroy(){
		//结束闹钟的后台服务接口
		unbindService();
		//设置mainactivity程序处理结束状态
		WebSocketTools.sendMainActivityRunningStatus(0);
	}
	
	//检测app是否是第一次启动 如果是则加载默认的预置闹钟
	public void checkIsFirstRunApp(){
		// For VERSION 1 with language 1 no preset alarm guide is created.
		if(1 == Constant.VERSION && 1 == Constant.getLanguage()){
			
		}else{
			//是否是预制闹钟
			if(1 == ShellToH5Tool.isShowPresetClock()){
				NoviceGuideDlg mNoviceGuideDlg = new NoviceGuideDlg(mContext);
				mNoviceGuideDlg.addAlarmGuide();
			}
		}
	}
	
	//=== 启动欢迎界面===================================
	private void startWelcomeDialog(Intent intent){
		
		WelcomeDialog welcomeDialog = new WelcomeDialog(mContext);
		// init runs once: with the extras when com is 2000 or 3000, and with null otherwise.
		boolean hasLook = false;
		if(intent != null){
			Bundle data = intent.getExtras();
			if(data != null){
				String com = data.getString("com", null);
				if(com != null){
					if(com.equals("2000") || com.equals("3000")){
						welcomeDialog.init(data);
						hasLook = true;
					}
				}
			}
		}
		if(!hasLook)
			welcomeDialog.init(null);
	}
	//==== 启动欢迎界面end================================
	
	//启动开机执行任务
	private void startRun(){
		//检测用户的uid对应的数据库文件是否存在
		checkUidDB();
		// FirstRunInit.run checks the network again and shows a notice when offline; this check
		// keeps that notice from appearing at startup.
		if(CheckNetStateUtil.getNetState(mContext)!=CheckNetStateUtil.NO_INTERNET_STATE){
			FirstRunInit.getInstance(mContext).run();
		}
	}
	
	//释放服务
	private void unbindService(){
		// Each release is guarded separately, so a missing alarm binding does not stop the
		// WebSocket binding from being released; a RemoteException while unregistering is only
		// printed.
		if(ServiceForBroadcastTools.iService != null){
			try {
				ServiceForBroadcastTools.iService.unregisterCallback(ServiceForBroadcastTools.mCallback);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(ServiceForBroadcastTools.conn != null)
			mContext.unbindService(ServiceForBroadcastTools.conn);
		if(WebSocketTools.webSocketService != null){
			try {
				WebSocketTools.webSocketService.unregisterCallback(WebSocketTools.websocketComCallback);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(WebSocketTools.conn != null)
			mContext.unbindService(WebSocketTools.conn);
		
	}
	/**
	 * inType=1; MainActivity初始化推送消息到达
	 * inType=2; 推送消息跳转到对应的页面（ 个人页面，列表页面，h5页面）
	 */
	public void pushJump(Intent intent,int inType){
		
		// Missing keys default to pushType 0, an empty url and msgId 0.
		Bundle data = intent.getExtras();
		if(data != null){
			mContext.pushType = data.getInt("pushType", 0);
			mContext.pushUrl = data.getString("url", "");
			mContext.msgId = data.getInt("msgId", 0);
			//APP切换跳转，pushType为1时不跳转
			if(2 == inType && 1 != mContext.pushType){
				if(2 == mContext.pushType){
					//跳转到个人中心
					mContext.tab_btn3.performClick();
					MainActivity.createJson("6000", 2);
				}
				if(3 == mContext.pushType){
					if(mContext.msgId > 0){
						//是否是“查看所有信息”
						if(99999999 == mContext.msgId){
							//跳转到列表
							MainActivity.createJson("6004", "");
							return ;
						}
						//跳转到闹钟对话的详情
						mContext.tab_btn1.performClick();
						MainActivity.createJson("6002", mContext.msgId);
						
						return ;
					}
					
					if(!mContext.pushUrl.equals("")){
						Intent link = new Intent(mContext,LinkWebview.class);
						link.putExtra("link", mContext.pushUrl);
						mContext.startActivity(link);
						
						return;
					}
					
				}
			}
			
			//收到或取消的推送 
			if(1 == mContext.pushType){
				SharedPreferencesUtil spUtil = new SharedPreferencesUtil(AppContext.getInstance());
				spUtil.setRecvDynamicNum(0);
			}
			else if(2 == mContext.pushType){
				SharedPreferencesUtil spUtil = new SharedPreferencesUtil(AppContext.getInstance());
				spUtil.setRecvApplyFriendNum(0);
			}
		}
		
	}
	
	//检测用户的uid对应的数据库文件是否存在，不存在则清除登录信息
	private void checkUidDB(){
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		int uid = userInfo.getUid();
		if(uid > 0){
			String sdRoot = SDCardPathUtil.getExistSDCardPath();
			// When no SD card path is found, the stored login is kept unchanged.
			if(sdRoot != null){
				// For uid 42 the path is sdRoot/bbcall/42/42.db; if that file is absent, the saved
				// account, password, coins, database fields, nickname and uid are reset, which
				// logs the user out.
				String uidDir = sdRoot + "/bbcall/" + uid+"/"+uid+".db";
				File uidFileDir = new File(uidDir);
				if(!uidFileDir.exists()){
					userInfo.setAcc("");
					userInfo.setPwd("");
					userInfo.setCoin(0);
					userInfo.setDBFlag("");
					userInfo.setDBUpdatetime("");
					userInfo.setNickName("");
					userInfo.setUid(0);
				}
				
			}
		}
	}
}
