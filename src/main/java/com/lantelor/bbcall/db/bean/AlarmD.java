/*
 * Holds an alarm record as a mutable bean with a smaller field set than AlarmC, and passes it
 * between Android components as a Parcelable. It has a single alarm_time and no snooze time,
 * maximum count or rung flag. The string constants name a key per field, and the private fields
 * are reached through plain getters and setters. writeToParcel writes the sixteen fields in a
 * fixed order and CREATOR.createFromParcel reads them back in that same order, so a field added to
 * one list must be added at the same position in the other.
 */
package com.lantelor.bbcall.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmD implements Parcelable {
    public static final String ID = "id";// 自增ID
    /**
     * ALARM_TIME uses the same "alarm_time" key that AlarmC gives to REAL_ALARM_TIME. CREATORUID
     * maps to "creator" and not to a uid-named key.
     */
    public static final String ALARM_TIME = "alarm_time";// 设置过的闹铃时间
    public static final String MODE = "mode";// 0:ERROR
    // 1:开门老公模式，2：爱情早晚安，3：老公、老婆在线聊，4:老公、老婆分离，5：牵手模式，6：内部通信模式
    public static final String VOICE = "voice";// 闹铃默认语音铃声 可无
    public static final String TXT = "txt";// 闹铃默认文本
    public static final String ATTACH_VOICE = "attach_voice";// 附属语音 无，模式3，时
    public static final String ATTACH_PIC = "attach_pic";// 图片:无
    public static final String STATE = "state";// 是否启用这个Alarm，默认是0，1是启用
    public static final String IS_SYN_SERVER = "isSynServer";// 是否已经同步至服务器,true:1;false:0
    public static final String ATTACH_VOICE_TIME = "attach_voice_time";// 附属语音时间
    public static final String CREATORUID = "creator";// 创建者
    public static final String REMARK = "remark";// 备注
    public static final String ALARM_DATE_FORMAT = "alarmDateFormat";// 闹钟日期，格式yyyy/MM/dd
    // 例如　2013/07/27
    public static final String FROM_UID = "fromUid";// 该闹铃来源的外部用户ID（加密后）
    public static final String FROM_REMARK = "fromRemark";// 该闹铃来源的用户，在我这里的备注
    public static final String TYPE = "type";// 闹铃类型 0：闹铃时间已到，1：闹铃当天，2：闹铃非当天

    /**
     * Integer fields are null until set, but createFromParcel sets each of them from readInt, so a
     * rebuilt copy has none null.
     */
    private Integer id;// 自增ID
    private String alarm_time;// 后台的设置过的闹铃时间
    private Integer mode;// 0:ERROR
    // 1:开门老公模式，2：爱情早晚安，3：老公、老婆在线聊，4:老公、老婆分离，5：牵手模式，6：内部通信模式
    private String voice;// 闹铃默认语音铃声 可无
    private String txt;// 闹铃默认文本
    private String attach_voice;// 附属语音 无，模式3，时
    private String attach_pic;// 图片:无
    private Integer state;// 是否启用这个Alarm，默认是0，1是启用
    private Integer isSynServer;// 是否已经同步至服务器，true:1；false:0
    private Integer attachVoiceTime;// 附属语音时间
    private String creator;// 创建者
    private String remark;// 备注
    private String alarmDateFormat;// 闹钟日期，格式yyyy/MM/dd 例如　2013/07/27
    private String fromUid;// 该闹铃来源的外部用户ID（加密后）
    private String fromRemark;// 该闹铃来源的用户，在我这里的备注
    private Integer type; // 闹铃类型 0：闹铃时间已到，1：闹铃当天，2：闹铃非当天

    // Parcelable
    public static final Parcelable.Creator<AlarmD> CREATOR = new Creator<AlarmD>() {
        // Reads the sixteen values in the exact order writeToParcel wrote them. Parcel data is
        // positional, so inserting or dropping a read shifts every later field onto the wrong
        // value.
        public AlarmD createFromParcel(Parcel source) {
            AlarmD alarmD = new AlarmD();
            alarmD.setId(source.readInt());
            alarmD.setAlarm_time(source.readString());
            alarmD.setMode(source.readInt());
            alarmD.setVoice(source.readString());
            alarmD.setTxt(source.readString());
            alarmD.setAttach_voice(source.readString());
            alarmD.setAttach_pic(source.readString());
            alarmD.setState(source.readInt());
            alarmD.setIsSynServer(source.readInt());
            alarmD.setAttachVoiceTime(source.readInt());
            alarmD.setCreator(source.readString());
            alarmD.setRemark(source.readString());
            alarmD.setAlarmDateFormat(source.readString());
            alarmD.setFromUid(source.readString());
            alarmD.setFromRemark(source.readString());
            // A type that was null when written arrives as 0 here.
            alarmD.setType(source.readInt());
            return alarmD;
        }

        // Returns an array of the requested size whose slots all start as null.
        public AlarmD[] newArray(int size) {
            return new AlarmD[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field in the order createFromParcel expects, and flags is unused. Null strings
     * are allowed because writeString records null. id, mode, state, isSynServer and
     * attachVoiceTime are unboxed by writeInt, so they must be non-null before parcelling, or a
     * NullPointerException is thrown.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(alarm_time);
        dest.writeInt(mode);
        dest.writeString(voice);
        dest.writeString(txt);
        dest.writeString(attach_voice);
        dest.writeString(attach_pic);
        dest.writeInt(state);
        dest.writeInt(isSynServer);
        dest.writeInt(attachVoiceTime);
        dest.writeString(creator);
        dest.writeString(remark);
        dest.writeString(alarmDateFormat);
        dest.writeString(fromUid);
        dest.writeString(fromRemark);
        // Only type gets a null guard here. It is written as 0 when null, so null and 0 cannot be
        // told apart after a round trip.
        if (type == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(type);
        }
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public AlarmD() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAlarm_time() {
        return alarm_time;
    }

    public void setAlarm_time(String alarm_time) {
        this.alarm_time = alarm_time;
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

    public String getAttach_voice() {
        return attach_voice;
    }

    public void setAttach_voice(String attach_voice) {
        this.attach_voice = attach_voice;
    }

    public String getAttach_pic() {
        return attach_pic;
    }

    public void setAttach_pic(String attach_pic) {
        this.attach_pic = attach_pic;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getAlarmDateFormat() {
        return alarmDateFormat;
    }

    public void setAlarmDateFormat(String alarmDateFormat) {
        this.alarmDateFormat = alarmDateFormat;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    /**
     * Returns null on an instance whose type was never set, but never on one built by
     * createFromParcel, which always sets type.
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
