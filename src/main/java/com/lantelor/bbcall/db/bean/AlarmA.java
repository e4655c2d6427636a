/*
 * Holds one alarm record and moves it between Android components as a Parcelable. writeToParcel
 * and CREATOR.createFromParcel must handle the twenty fields in the same order and with the same
 * read/write type, because a Parcel carries no field names; a new field must go in at the same
 * position in both. Integer fields are written as 0 when null, so a round trip turns null into 0,
 * while String fields pass null through. The string constants give one key per field and are not
 * used within this class.
 */
package com.lantelor.bbcall.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmA implements Parcelable{

//新闹钟
	public static final String ID = "id";
	public static final String SID = "sid";
	public static final String ALARM_TIME = "alarm_time";
	public static final String REPEAT = "repeat";
	public static final String TMP = "tmp";
	public static final String MODE = "mode";
	public static final String VOICE = "voice";
	public static final String TXT = "txt";
	public static final String ATTACH_VOICE = "attach_voice";
	public static final String ATTACH_PIC = "attach_pic";
	public static final String CREATEOR = "creator";
	public static final String CREATE_TIME = "createtime";
	public static final String STOP_TIME = "stoptime";
	public static final String IS_SYN_SERVER = "isSynServer";
	public static final String ATTACH_VOICE_TIME = "attach_voice_time";//语音时间，自定义中有该字段
	public static final String REMARK = "remark";//备注
	public static final String BEGIN_TIME = "beginTime";//开始时间  只有自定义才有
	public static final String FROM_UID = "fromUid";// 用户自己创建的为自己uid 好友传递的则为好友uid  对于服务器传送者为服务器时为"-1"  创建和修改时为空
	public static final String FROM_REMARK = "fromRemark";// 用户自己创建的为"" 好友传递的则为好友备注
	public static final String TYPE = "type";// 1 默认 2标准 3自定义  创建和修改时为空

	/**
	 * Fields are declared in a different order from the parcel order; remark is declared first but
	 * travels seventeenth, so the declaration order is no guide when editing the parcel code.
	 */
	private String remark;
	private Integer id;
	private Integer sid;
	private String alarmTime;//fflx10:00
	private Integer repeat;//0不重复，1工作日，2周末，3每周，4每月
	private Integer tmp;//今日创建 1个，永久2个，暂时3个 创建闹钟需要关闭其他所有闹钟 永久闹钟关闭掉暂时的 并删除服务中数据
	private Integer mode;//3自定义，0是默认
	private String voice;//设置的语音
	private String txt;//设置的文字
	private String attachVoice;//设置的附件voice
	private String attachPic;//设置的附件pic
	private String creator;//是否是主人 暂时未用
	private String createTime;//创建时间 暂时未用
	private String stopTime;//删除时间 永久和定时未到删除 以及彻底删除时存在
	private Integer isSynServer;//是否同步到服务器 0未操作 1上传服务器 2服务器删除
	private Integer attachVoiceTime;// 语音时间，暂时不用
	private String beginTime;//  只有自定义才有 周期闹钟的开始时间
	private String fromUid;//   用户自己创建的为自己uid 好友传递的则为好友uid  对于服务器传送者为服务器时为"-1"  创建和修改时为空
	private String fromRemark;//  用户自己创建的为"" 好友传递的则为好友备注
	private Integer type;/*
	 * 1 默认
	 * 2标准
	 * 3自定义
	 */

	public AlarmA() {
		 
	}
	/**
	 * Rebuilds an alarm with the empty constructor and setters, reading values in the exact write
	 * order; readInt returns primitives, so every Integer field comes back non-null.
	 */
	public static final Creator<AlarmA> CREATOR = new Creator<AlarmA>() {
		public AlarmA createFromParcel(Parcel source) { 
			AlarmA mAlarm = new AlarmA();
			mAlarm.setId(source.readInt());
			mAlarm.setSid(source.readInt());
			mAlarm.setAlarmTime(source.readString());
			mAlarm.setRepeat(source.readInt());
			mAlarm.setTmp(source.readInt());
			mAlarm.setMode(source.readInt());
			mAlarm.setVoice(source.readString());
			mAlarm.setTxt(source.readString());
			mAlarm.setAttachVoice(source.readString());
			mAlarm.setAttachPic(source.readString());
			mAlarm.setCreator(source.readString());
			mAlarm.setCreateTime(source.readString());
			// beginTime is read before stopTime to match writeToParcel, which writes them in that
			// order even though the fields are declared the other way round.
			mAlarm.setBeginTime(source.readString());
			mAlarm.setStopTime(source.readString());
			mAlarm.setIsSynServer(source.readInt());
			mAlarm.setAttachVoiceTime(source.readInt());
			mAlarm.setRemark(source.readString());
			mAlarm.setFromUid(source.readString());
			mAlarm.setFromRemark(source.readString());
			mAlarm.setType(source.readInt());
			return mAlarm;
		}
 
		// Called by the framework to size arrays for parcelled lists; every slot starts null.
		public AlarmA[] newArray(int size) { 
			return new AlarmA[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each null Integer is written as 0: an alarm with id null and type 3 writes 0 first and 3
		// last, and reads back with id 0 and type 3, so a reader cannot tell 0 from unset.
		dest.writeInt(id == null ? 0 : id);
		dest.writeInt(sid == null ? 0 : sid);
		dest.writeString(alarmTime);
		dest.writeInt(repeat == null ? 0 : repeat);
		dest.writeInt(tmp == null ? 0 : tmp);
		dest.writeInt(mode == null ? 0 : mode);
		dest.writeString(voice);
		dest.writeString(txt);
		dest.writeString(attachVoice);
		dest.writeString(attachPic);
		dest.writeString(creator);
		dest.writeString(createTime);
		dest.writeString(beginTime);
		dest.writeString(stopTime);
		dest.writeInt(isSynServer == null ? 0 : isSynServer);
		dest.writeInt(attachVoiceTime == null ? 0 : attachVoiceTime);
		dest.writeString(remark);
		dest.writeString(fromUid);
		dest.writeString(fromRemark);
		// type gets the same null-to-0 treatment as the Integer fields above, written out as an
		// if/else.
		if(type==null){
			dest.writeInt(0);
		}else{
			dest.writeInt(type);
		}
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	} 
	
	/**
	 * Any Integer getter may return null on a freshly constructed alarm, but never on one built by
	 * CREATOR.
	 */
	public Integer getId() { 
		return id;
	}
	public void setId(Integer id) { 
		this.id = id;
	}
	public Integer getSid() { 
		return sid;
	}
	public void setSid(Integer sid) { 
		this.sid = sid;
	}
	public String getAlarmTime() { 
		return alarmTime;
	}
	public void setAlarmTime(String alarmTime) { 
		this.alarmTime = alarmTime;
	}
	public Integer getRepeat() { 
		return repeat;
	}
	public void setRepeat(Integer repeat) { 
		this.repeat = repeat;
	}
	public Integer getTmp() { 
		return tmp;
	}
	public void setTmp(Integer tmp) { 
		this.tmp = tmp;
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
	public String getAttachVoice() { 
		return attachVoice;
	}
	public void setAttachVoice(String attachVoice) { 
		this.attachVoice = attachVoice;
	}
	public String getAttachPic() { 
		return attachPic;
	}
	public void setAttachPic(String attachPic) { 
		this.attachPic = attachPic;
	}
	public String getCreator() { 
		return creator;
	}
	public void setCreator(String creator) { 
		this.creator = creator;
	}
	public String getCreateTime() { 
		return createTime;
	}
	public void setCreateTime(String createTime) { 
		this.createTime = createTime;
	}
	
	public String getStopTime() {
		return stopTime;
	}
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
	public Integer getIsSynServer() { 
		return isSynServer;
	}
	public void setIsSynServer(Integer isSynServer) { 
		this.isSynServer = isSynServer;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Integer getAttachVoiceTime() {
		return attachVoiceTime;
	}
	public void setAttachVoiceTime(Integer attachVoiceTime) {
		this.attachVoiceTime = attachVoiceTime;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getFromUid() {
		return fromUid;
	}
	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}
	/**
	 * After a round trip, a type that was null comes back as 0, which lies outside the 1 to 3
	 * values listed on the field.
	 */
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getFromRemark() {
		return fromRemark;
	}
	public void setFromRemark(String fromRemark) {
		this.fromRemark = fromRemark;
	}
}
