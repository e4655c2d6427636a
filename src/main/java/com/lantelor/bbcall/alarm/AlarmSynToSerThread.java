/*
 * Uploads locally stored alarm records to the server when a network is present and the stored uid
 * is not 0. start first posts each A-table row whose sid is still 0 to record.php and, on errno 0,
 * saves the sid the server returns onto that row. It then posts each D-table row with
 * is_syn_server 0 to record_his.php and marks it synced on success. Each record is turned into
 * JSON, Base64-encoded and sent as the "info" form field together with the uid. A null or empty
 * response, a non-zero errno or a caught exception leaves the row unchanged, so the next start
 * sends it again.
 */
package com.lantelor.bbcall.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.db.dao.TAlarmADAO;
import com.lantelor.bbcall.db.dao.TAlarmDDAO;
import com.lantelor.bbcall.db.model.common.TAlarmA;
import com.lantelor.bbcall.db.model.common.TAlarmD;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSynToSerThread 
{
    /**
     * Created lazily by the first getInstance call, after which the context passed to later calls
     * is ignored.
     */
    private static AlarmSynToSerThread instance = null;
    private Context mContext;
    
    public static AlarmSynToSerThread getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AlarmSynToSerThread(context);
        }
        return instance;
    }
    
    private AlarmSynToSerThread(Context context)
    {
        this.mContext = context.getApplicationContext();
    }
    
    /**
     * 先上传A表没有SID的闹记
     * 然后再上传D表
     */
    public void start() 
    {
        //检查是否有网
        if(CheckNetStateUtil.getNetState(mContext)!= CheckNetStateUtil.NO_INTERNET_STATE)
        {
            //检查是否登录
            Integer uid = new UserLoginInfoSPUtil(mContext).getUid();
            // A uid of 0 skips both uploads.
            if(uid.intValue()!=0)
            {
                //将A表中sid为0的成员上传
                String selection = "sid=?";
                String[] selectionArgs = {"0"};
                List<TAlarmA> alarmAs = TAlarmADAO.getInstance(mContext).getList(
                        selection, selectionArgs, null, null, null, null);
                if(!alarmAs.isEmpty())
                {
                    for (TAlarmA alarmA : alarmAs) {
                        // All pending A rows are sent before any D row, one record per request.
                        AlarmASynToSer(alarmA);
                    }
                }
                //将D表中未同步的at call同步
                selection = "is_syn_server=?";
                String[] selectionArgs1 = {"0"};
                List<TAlarmD> alarmDs = TAlarmDDAO.getInstance(mContext).getList(
                        selection, selectionArgs1, null, null, null, null);
                if(!alarmDs.isEmpty())
                {
                    for (TAlarmD alarmD : alarmDs) {
                        AlarmDSynToService(alarmD);
                    }
                }
            }
        }
    }
    
    public void AlarmASynToSer(TAlarmA alarmA)
    {
        UserLoginInfoSPUtil sp = new UserLoginInfoSPUtil(mContext);
        Integer uid = sp.getUid();
        // The uid is checked again because this public method can also be called outside start.
        if(uid.intValue()!=0)
        {
            JSONObject infoJson = new JSONObject();
            try {
                infoJson.put("id", alarmA.getId());
                infoJson.put("sid", alarmA.getSid());
                infoJson.put("repeat_alarm_time", alarmA.getRepeatAlarmTime());
                infoJson.put("repeat", alarmA.getRepeat());
                infoJson.put("mode", alarmA.getMode());                    
                infoJson.put("voice", alarmA.getVoice());
                infoJson.put("txt", alarmA.getTxt());
                infoJson.put("attach_pic", alarmA.getAttachPic());
                infoJson.put("attach_voice", alarmA.getAttachVoice());
                infoJson.put("attach_voice_time", alarmA.getAttachVoiceTime());
                infoJson.put("create_time", alarmA.getCreateTime());
                infoJson.put("begin_time", alarmA.getBeginTime());
                infoJson.put("stop_time", alarmA.getStopTime());
                infoJson.put("from_uid", alarmA.getFromUid());
                infoJson.put("type", alarmA.getType());
                infoJson.put("extend", alarmA.getExtend());
                
                // Base64.DEFAULT wraps the output with newlines, including a trailing one. The
                // JSON bytes come from the platform default charset.
                String info=Base64.encodeToString(infoJson.toString().getBytes(),Base64.DEFAULT);
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid.toString());
                params.put("ssid", sp.getSSID());
                params.put("info", info);
                String responseText = OkHttpUtil.post(Constant.getBaseUrl_18080()+
                        "itf/call/record.php", params);
                // When the response is null or empty, nothing is written, so the row keeps sid 0
                // and is picked up again next time.
                if (responseText != null&&!responseText.equals("")){
                    try {
                        JSONObject jObject = new JSONObject(responseText);
                        int errCode = jObject.getInt("errno");
                        if(errCode == 0)
                        {
                            // Writing the server's sid onto the row, matched by local id, takes it
                            // out of the next sid=0 query. A missing errno or sid throws, and the
                            // broad catch skips the row.
                            String sid = jObject.getString("sid");
                            
                            String whereClause = "id=?";
                            String[] whereArgs = {alarmA.getId().toString()};
                            ContentValues values = new ContentValues(1);
                            values.put("sid", sid);
                            TAlarmADAO.getInstance(mContext).update(values, whereClause, whereArgs);
                        }
                    } catch (Exception e) {  
                        e.printStackTrace();
                    }
                }
              } catch (JSONException e) {
                // A JSON building failure or an IO error from the post abandons only this record,
                // and start goes on to the next one.
                e.printStackTrace();
              } catch (IOException e) {
                e.printStackTrace();
              }
        }
    }
    
    /**
     * 将D表中的闹记同步至服务器
     */
    protected void AlarmDSynToService(TAlarmD alarmD) 
    {
        UserLoginInfoSPUtil sp = new UserLoginInfoSPUtil(mContext);
        Integer uid = sp.getUid();
        if(uid.intValue()!=0)
        {
            JSONObject infoJson = new JSONObject();
            try {
                infoJson.put("id", alarmD.getId());
                infoJson.put("alarm_time", alarmD.getAlarmTime());
                infoJson.put("mode", alarmD.getMode());                    
                infoJson.put("voice", alarmD.getVoice());
                infoJson.put("txt", alarmD.getTxt());
                infoJson.put("attach_pic", alarmD.getAttachPic());
                infoJson.put("attach_voice", alarmD.getAttachVoice());
                infoJson.put("attach_voice_time", alarmD.getAttachVoiceTime());
                infoJson.put("state", alarmD.getState());
                infoJson.put("is_syn_server",alarmD.getIsSynServer());
                infoJson.put("from_uid", alarmD.getFromUid());
                infoJson.put("type", alarmD.getType());
                infoJson.put("alarm_time_format", alarmD.getAlarmTimeFormat());
                infoJson.put("extend", alarmD.getExtend());
                
                // Encoded the same way as A rows, with Base64.DEFAULT line wrapping.
                String info=Base64.encodeToString(infoJson.toString().getBytes(),Base64.DEFAULT);
                String type="";
                try {
                    // The fixed type label is encoded with the default charset and decoded as
                    // UTF-8. Since Android's default charset is UTF-8, the label comes out
                    // unchanged.
                    type=new String("其他".getBytes(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid.toString());
                params.put("type", type);
                // ringtime carries the entry's formatted alarm time next to the encoded record.
                params.put("ringtime", alarmD.getAlarmTimeFormat());
                params.put("info", info);
                String responseText = OkHttpUtil.post(Constant.getBaseUrl_18080()+
                        "itf/call/record_his.php", params);
                if (responseText != null&&!responseText.equals("")){
                    try {
                        JSONObject jObject = new JSONObject(responseText);
                        int errCode = jObject.getInt("errno");
                        if(errCode == 0)
                        {
                            // D rows are keyed by id together with alarm_time because one id can
                            // have rows for several times. Setting is_syn_server to 1 keeps this
                            // row out of the next unsynced query.
                            String whereClause = "id=? and alarm_time=?";
                            String[] whereArgs = {alarmD.getId().toString(),alarmD.getAlarmTime().toString()};
                            ContentValues values = new ContentValues(1);
                            values.put("is_syn_server", 1);
                            TAlarmDDAO.getInstance(mContext).update(values, whereClause, whereArgs);
                        }
                    } catch (Exception e) {  
                        e.printStackTrace();
                    }
                }
              } catch (JSONException e) {
                e.printStackTrace();
              } catch (IOException e) {
                e.printStackTrace();
              }
        }
    }
}
