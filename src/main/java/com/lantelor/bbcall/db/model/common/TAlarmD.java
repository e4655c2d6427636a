/*
 * Holds one alarm row and moves it between Android components as a Parcelable. Column-name
 * constants sit beside matching fields. writeToParcel flattens the fields into a fixed sequence of
 * ints and strings, and CREATOR.createFromParcel reads them back in that same sequence. Null
 * Integers are written as defaults, so after unparcelling mode and state read 3 and the other
 * numbers read 0. The layout matches TAlarmC up to alarmTimeFormat, then carries isSynServer where
 * TAlarmC carries beforehand.
 */
package com.lantelor.bbcall.db.model.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 闹钟的模型类
 * 
 * @category 用来存放闹钟的数据
 *
 */
public class TAlarmD implements Parcelable{
	/******************** 以下的常量是数据表的字段 **********************/
	public static final String ID="id";
	public static final String ALARM_TIME="alarm_time";   
	public static final String MODE="mode";  
	public static final String VOICE="voice"; //语音闹钟
	public static final String STATE="state";
	public static final String TXT="txt";
	public static final String ATTACH_PIC="attach_pic";
	public static final String ATTACH_VOICE="attach_voice";
	public static final String ATTACH_VOICE_TIME="attach_voice_time";
	public static final String FROM_UID="from_uid";
	public static final String TYPE="type";
	public static final String ALARM_TIME_FORMAT="alarm_time_format";// 时间格式：yyyy-MM-dd HH:mm:ss
	public static final String IS_SYN_SERVER = "is_syn_server";
    public static final String EXTEND="extend";
    /** 发送用户备注 **/
    public static final String FROM_REMARK = "fromRemark";

	/******************* 成员变量定义 *************************/
    private Integer id;
    private Integer alarmTime;
    /**
     * A null mode is parcelled as 3, which is outside the 0 and 1 listed here.
     */
    private Integer mode;//闹钟类型:0钟声，1语音
    private String voice;
    private String txt;
    private String attachPic;
    private String attachVoice;
    private Integer attachVoiceTime;
    private Integer state;
    /** "0":本人,"1":他人呼给我,"2":服务器呼 **/
    private Integer fromUid;
    private Integer type;
 
    private String alarmTimeFormat;
    /**
     * Stored in the is_syn_server column; a null value goes over the parcel as 0.
     */
    private Integer isSynServer;
    private String extend;
    
    @Override
	public int describeContents() {
		 return 0;
	}
    
	/**
	 * Reading must follow writeToParcel value for value. Parcel stores no names, so changing the
	 * order on one side makes every later setter receive a neighbouring value.
	 */
	public static final Creator<TAlarmD> CREATOR = new Creator<TAlarmD>() {
		public TAlarmD createFromParcel(Parcel source) {
			TAlarmD mTAlarmD = new TAlarmD();
			mTAlarmD.setId(source.readInt());
			mTAlarmD.setAlarmTime(source.readInt());
			mTAlarmD.setMode(source.readInt());
			mTAlarmD.setVoice(source.readString());
			mTAlarmD.setTxt(source.readString());
			mTAlarmD.setAttachPic(source.readString());
			mTAlarmD.setAttachVoice(source.readString());
			// The voice length comes back as 0 when it was null on the sending side.
			mTAlarmD.setAttachVoiceTime(source.readInt());
			mTAlarmD.setState(source.readInt());
			mTAlarmD.setFromUid(source.readInt());
			mTAlarmD.setType(source.readInt());
			mTAlarmD.setAlarmTimeFormat(source.readString());
			// isSynServer is read after the time-format string and before extend, mirroring the
			// slot it is written to.
			mTAlarmD.setIsSynServer(source.readInt());
			mTAlarmD.setExtend(source.readString());
			return mTAlarmD;
		}

		// Used by Parcel to create a TAlarmD[] of the requested size when unparcelling arrays.
		public TAlarmD[] newArray(int size) {
			return new TAlarmD[size];
		}
	};
    
    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Each nullable Integer is checked before writeInt, since auto-unboxing null would throw
		// NullPointerException; id defaults to 0.
		if(this.id == null)
			dest.writeInt(0);
		else
			dest.writeInt(this.id);
		
		if(this.alarmTime == null)
			dest.writeInt(0);
		else
			dest.writeInt(this.alarmTime);
		
		// A null mode goes out as 3 rather than 0, so it comes back distinct from the chime and
		// voice values.
		if(this.mode == null)
			dest.writeInt(3);
		else
			dest.writeInt(this.mode);
		
		// Strings are written directly; a null string survives the round trip as null.
		dest.writeString(this.voice);
		dest.writeString(this.txt);
		dest.writeString(this.attachPic);
		dest.writeString(this.attachVoice);
		// A null voice length is sent as 0, so a receiver cannot tell a missing length from a zero
		// one.
		if(this.attachVoiceTime != null && !this.attachVoiceTime.equals(""))
			dest.writeInt(this.attachVoiceTime);
		else
			dest.writeInt(0);
		
		// A null state is sent as 3, matching the fallback for mode.
		if(this.state == null)
			dest.writeInt(3);
		else
			dest.writeInt(this.state);
		
		// fromUid and type fall back to 0, so after unparcelling a null sender reads the same as
		// the "0" value noted on the field.
		if(this.fromUid == null)
			dest.writeInt(0);
		else
			dest.writeInt(this.fromUid);
		
		if(this.type == null)
			dest.writeInt(0);
		else
			dest.writeInt(this.type);
		
		dest.writeString(this.alarmTimeFormat);
		
		if(this.isSynServer == null)
			dest.writeInt(0);
		else
			dest.writeInt(this.isSynServer);
		
		// extend closes the sequence and pairs with the last read in createFromParcel.
		dest.writeString(this.extend);
	}
	
	/********** 以下是成员变量的readder and writer****************/
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(Integer alarmTime) {
		this.alarmTime = alarmTime;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getAttachPic() {
		return attachPic;
	}

	public void setAttachPic(String attachPic) {
		this.attachPic = attachPic;
	}

	public String getAttachVoice() {
		return attachVoice;
	}

	public void setAttachVoice(String attachVoice) {
		this.attachVoice = attachVoice;
	}

	public Integer getAttachVoiceTime() {
		return attachVoiceTime;
	}

	public void setAttachVoiceTime(Integer attachVoiceTime) {
		this.attachVoiceTime = attachVoiceTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getFromUid() {
		return fromUid;
	}

	public void setFromUid(Integer fromUid) {
		this.fromUid = fromUid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getAlarmTimeFormat() {
		return alarmTimeFormat;
	}

	public void setAlarmTimeFormat(String alarmTimeFormat) {
		this.alarmTimeFormat = alarmTimeFormat;
	}
  
	public Integer getIsSynServer() {
		return isSynServer;
	}

	public void setIsSynServer(Integer isSynServer) {
		this.isSynServer = isSynServer;
	}
	
	public String getExtend() {
		return extend;
	}
	
	public void setExtend(String extend) {
		this.extend = extend;
	}
}
