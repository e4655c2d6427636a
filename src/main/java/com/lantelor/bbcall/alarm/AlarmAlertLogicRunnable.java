/*
 * Saves a batch of fired time-alarm records on the shared HttpAsync executor, then passes control
 * back to the thread that built the object to reschedule alarms and refresh the service. Each
 * TAlarmC is copied into a new TAlarmD row unless a row with the same id and alarm_time already
 * exists. Only when that insert returns a positive row id is the matching TAlarmB looked up; its
 * tmp flag is reset, and it is copied into TAlarmA if no TAlarmA row with that id exists yet. The
 * follow-up handler message is sent only for a non-empty input list.
 */
package com.lantelor.bbcall.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lantelor.bbcall.db.dao.TAlarmADAO;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmDDAO;
import com.lantelor.bbcall.db.model.common.TAlarmA;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmC;
import com.lantelor.bbcall.db.model.common.TAlarmD;
import com.lantelor.bbcall.http.HttpAsync;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟提醒实时记录执行流程
 *
 */
public class AlarmAlertLogicRunnable{
	/**
	 * Passed to each DAO getInstance call, which runs on the worker thread.
	 */
	private Context mContext;
	/**
	 * Iterated on the worker thread after start returns, so the caller should not change the list
	 * afterwards; a null or empty list makes start do nothing, not even post the handler message.
	 */
	private ArrayList<TAlarmC> alarmCs;
	
	public AlarmAlertLogicRunnable(Context mContext, ArrayList<TAlarmC> alarmCs) {
		super();
		this.mContext = mContext;
		this.alarmCs = alarmCs;
	}

	/**
	 * Returns at once; all database work runs on HttpAsync.executorService, and the only
	 * completion signal is the message sent to handler.
	 */
	public void start() {
		HttpAsync.executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				//1.保存闹钟提醒记录
				if(alarmCs != null && !alarmCs.isEmpty()) {
					for (TAlarmC mTAlarmC : alarmCs) {
						//判断是否已经存在
						String selection = "id=? and alarm_time=?";
						// Id and alarm time together form the duplicate key, so the same alarm
						// firing at another time gets its own TAlarmD row; getId and getAlarmTime
						// must be non-null here.
						String[] selectionArgs = {mTAlarmC.getId().toString(), mTAlarmC.getAlarmTime().toString()};
						
						List<TAlarmD> list = TAlarmDDAO.getInstance(mContext).getList(selection,selectionArgs, null, null, null, null);		
						// An existing row skips the whole item, including the TAlarmB and TAlarmA
						// steps.
						if(list != null && !list.isEmpty()) 
							continue;
						
						//把TAlarmC实例复制到TAlarmD实例中
						TAlarmD mTAlarmD = new TAlarmD();
						mTAlarmD.setId(mTAlarmC.getId());
						mTAlarmD.setAlarmTime(mTAlarmC.getAlarmTime());
						mTAlarmD.setMode(mTAlarmC.getMode());
						mTAlarmD.setVoice(mTAlarmC.getVoice());
						mTAlarmD.setTxt(mTAlarmC.getTxt());
						mTAlarmD.setAttachVoice(mTAlarmC.getAttachVoice());
						mTAlarmD.setAttachVoiceTime(mTAlarmC.getAttachVoiceTime());
						mTAlarmD.setAttachPic(mTAlarmC.getAttachPic());
						mTAlarmD.setState(mTAlarmC.getState());
						// New records start as not yet synced to the server (0).
						mTAlarmD.setIsSynServer(0);
						mTAlarmD.setFromUid(mTAlarmC.getFromUid());
						mTAlarmD.setType(mTAlarmC.getType());
						mTAlarmD.setAlarmTimeFormat(mTAlarmC.getAlarmTimeFormat());
						mTAlarmD.setExtend(mTAlarmC.getExtend());
						long id = TAlarmDDAO.getInstance(mContext).insert(mTAlarmD);
						
						//2.保存闹钟提醒历史记录
						if(id > 0) {
							String selections = "id=?";
							String[] selectionsArgs = {mTAlarmC.getId().toString()};
							List<TAlarmB> tb = TAlarmBDAO.getInstance(mContext).getList(selections, selectionsArgs, null, null, null, null);
							if(tb != null && !tb.isEmpty()) {
								// Only the first matching TAlarmB is used.
								TAlarmB mTAlarmB = tb.get(0);
								// tmp is forced to 0 when it is null or 1; any other value is left
								// as it is.
								if(mTAlarmB.getTmp() == null || mTAlarmB.getTmp().equals("") || 1 == mTAlarmB.getTmp()) {
									String where = "id=?";
									String[] whereArguments = new String[]{mTAlarmC.getId().toString()};
									
									ContentValues valuesTmp = new ContentValues(1);
									valuesTmp.put("tmp", 0);
									TAlarmBDAO.getInstance(mContext).update(valuesTmp, where, whereArguments);
								}
								
								//判断是否已经存在
								String mWhere = "id=?";
								String[] mWhereArguments = {mTAlarmB.getId().toString()};
								// TAlarmA rows are keyed by the TAlarmB id, so an existing row
								// means this history entry was already copied.
								List<TAlarmA> listTa = TAlarmADAO.getInstance(mContext).getList(mWhere,mWhereArguments, null, null, null, null);		
								if(listTa != null && !listTa.isEmpty()) 
									continue;
								
								//把TAlarmB实例复制到TAlarmA实例中
								TAlarmA mTAlarmA = new TAlarmA();
								mTAlarmA.setId(mTAlarmB.getId());
								// The new history row starts with sid 0.
								mTAlarmA.setSid(0);
								mTAlarmA.setRepeatAlarmTime(mTAlarmB.getRepeatAlarmTime());
								mTAlarmA.setRepeat(mTAlarmB.getRepeat());
								mTAlarmA.setMode(mTAlarmB.getMode());
								mTAlarmA.setVoice(mTAlarmB.getVoice());
								mTAlarmA.setTxt(mTAlarmB.getTxt());
								mTAlarmA.setAttachPic(mTAlarmB.getAttachPic());
								mTAlarmA.setAttachVoice(mTAlarmB.getAttachVoice());
								mTAlarmA.setAttachVoiceTime(mTAlarmB.getAttachVoiceTime());
								mTAlarmA.setCreateTime(mTAlarmB.getCreateTime());
								mTAlarmA.setBeginTime(mTAlarmB.getBeginTime());
								mTAlarmA.setStopTime(mTAlarmB.getStopTime());
								mTAlarmA.setFromUid(mTAlarmB.getFromUid());
								mTAlarmA.setType(mTAlarmB.getType());
								mTAlarmA.setExtend(mTAlarmB.getExtend());
								TAlarmADAO.getInstance(mContext).insert(mTAlarmA);
							}
						}
					}
					
					// Sent once per batch, after every item is processed, so the follow-up runs on
					// handler's thread rather than the executor.
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					
				}
			}
		});
	}
	
	/**
	 * Built with the no-argument constructor while the object is constructed, so it binds to the
	 * Looper of the constructing thread, which must have one; AlarmReceiver creates this object
	 * inside onReceive. It calls setNextAlarmB first, then startForeground.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//设置下一个历史闹钟提醒
			ServiceForBroadcast.setNextAlarmB();
			//持久服务更新UI
			ServiceForBroadcast.startForeground();
		};
	};
}
