/*
 * Holds one alarm record as a mutable bean and passes it between Android components as a
 * Parcelable. The public string constants give a text key for each field, and the private fields
 * carry the values through plain getters and setters. writeToParcel flattens all twenty fields in
 * a fixed order, and CREATOR.createFromParcel reads them back in that same order into a fresh
 * instance made with the no-argument constructor, so the two lists must always be edited together.
 * Integer fields are boxed, so an unset field stays null until it is set or rebuilt from a parcel.
 */
package com.lantelor.bbcall.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmC implements Parcelable {
    /**
     * One key string per field. Several keys differ from the field they stand for: REAL_ALARM_TIME
     * is "alarm_time" while the field is real_alarm_time, and CREATORUID is "creator". Use the
     * constant instead of rebuilding a key from a field name.
     */
    public static final String ID = "id";// 自增ID
    public static final String REAL_ALARM_TIME = "alarm_time";// 闹铃实际显示的设置时间
    public static final String TYPE = "type";// 闹铃类型 0：闹铃时间已到，1：闹铃当天，2：闹铃非当天
    public static final String ALARMB_ALARM_TIME = "alarmb_alarm_time";// 后台的设置过的闹铃时间
    public static final String MODE = "mode";// 0:ERROR
    // 1:开门老公模式，2：爱情早晚安，3：老公、老婆在线聊，4:老公、老婆分离，5：牵手模式，6：内部通信模式
    public static final String VOICE = "voice";// 闹铃默认语音铃声 可无
    public static final String TXT = "txt";// 闹铃默认文本
    public static final String ATTACH_VOICE = "attach_voice";// 附属语音 无，模式3，时
    public static final String ATTACH_PIC = "attach_pic";// 图片:无
    public static final String STATE = "state";// 是否启用这个Alarm，默认是0，1是启用
    public static final String SNOOZE_ALARM_TIME = "snooze_alarm_time";// 响闹之前设置的稍后提醒时间
    public static final String MAX_ALARM_COUNT = "max_alarm_count";// 最大响闹次数（包括首次响闹）
    public static final String IS_SYN_SERVER = "isSynServer";// 是否已经同步至服务器
    // true:1;false:0
    public static final String ATTACH_VOICE_TIME = "attach_voice_time";// 附属语音时间
    public static final String CREATORUID = "creator";// 创建者
    public static final String FROM_UID = "fromUid";// 该闹铃来源的外部用户ID（加密后）
    public static final String REMARK = "remark";// 备注
    public static final String FROM_REMARK = "fromRemark";// 该闹铃来源的用户，在我这里的备注
    public static final String ALARM_DATE_FORMAT = "alarmDateFormat";// 闹钟日期，格式yyyy/MM/dd
    // 例如　2013/07/27
    public static final String ISRINGED = "isRinged";// 该闹铃是否响过（例如是否在指定时间内是否点闹过该闹钟）
    // true:1,false:0

    private Integer id;// 自增ID
    /**
     * Integer fields stay null until set. createFromParcel sets every one of them from readInt, so
     * a copy rebuilt from a parcel has no null Integer fields.
     */
    private String alarmb_alarm_time;// 后台的设置过的闹铃时间
    private String real_alarm_time;// 闹铃实际显示的设置时间
    private Integer mode;// 0:ERROR
    // 1:开门老公模式，2：爱情早晚安，3：老公、老婆在线聊，4:老公、老婆分离，5：牵手模式，6：内部通信模式
    private String voice;// 闹铃默认语音铃声 可无
    private String txt;// 闹铃默认文本
    private String attach_voice;// 附属语音 无，模式3，时
    private String attach_pic;// 图片:无
    private Integer state;// 是否启用这个Alarm，默认是0，1是启用
    private String snoozeAlarmTime;// 响闹之前设置的稍后提醒时间
    private Integer maxAlarmCount;// 最大响闹次数（包括首次响闹）
    private Integer isSynServer;// 是否已经同步至服务器，true:1；false:0
    private Integer attachVoiceTime;// 附属语音时间
    private String creator;// 创建者
    private String remark;// 备注
    private String alarmDateFormat;// 闹钟日期，格式yyyy/MM/dd 例如　2013/07/27
    private String fromUid;// 该闹铃来源的外部用户ID（加密后）
    private String fromRemark;// 该闹铃来源的用户，在我这里的备注
    private Integer type; // 闹铃类型 0：闹铃时间已到，1：闹铃当天，2：闹铃非当天
    private Integer isRinged;// 该闹铃是否响过（例如是否在指定时间内是否点闹过该闹钟）,true:1,false:0

    // Parcelable
    public static final Parcelable.Creator<AlarmC> CREATOR = new Creator<AlarmC>() {
        // Rebuilds an alarm by reading values in exactly the order writeToParcel wrote them. A
        // Parcel stores no field names, so reading one value out of order shifts every later
        // value. For example, swapping the mode and voice reads would hand a string slot to
        // readInt.
        public AlarmC createFromParcel(Parcel source) {
            AlarmC alarmC = new AlarmC();
            alarmC.setId(source.readInt());
            alarmC.setAlarmb_alarm_time(source.readString());
            alarmC.setReal_alarm_time(source.readString());
            alarmC.setMode(source.readInt());
            alarmC.setVoice(source.readString());
            alarmC.setTxt(source.readString());
            alarmC.setAttach_voice(source.readString());
            alarmC.setAttach_pic(source.readString());
            alarmC.setState(source.readInt());
            alarmC.setSnoozeAlarmTime(source.readString());
            alarmC.setMaxAlarmCount(source.readInt());
            alarmC.setIsSynServer(source.readInt());
            alarmC.setAttachVoiceTime(source.readInt());
            alarmC.setCreator(source.readString());
            alarmC.setRemark(source.readString());
            alarmC.setAlarmDateFormat(source.readString());
            alarmC.setFromUid(source.readString());
            alarmC.setFromRemark(source.readString());
            // type and isRinged come back as 0 when they were null on the writing side, because
            // writeToParcel writes 0 in their place.
            alarmC.setType(source.readInt());
            alarmC.setIsRinged(source.readInt());
            return alarmC;
        }

        // Returns an array of the requested size whose slots all start as null.
        public AlarmC[] newArray(int size) {
            return new AlarmC[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order createFromParcel reads them, and ignores flags. String fields
     * may be null because writeString records null and readString returns it. Every Integer except
     * type and isRinged is unboxed by writeInt, so id, mode, state, maxAlarmCount, isSynServer and
     * attachVoiceTime must be set first, or unboxing throws NullPointerException.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(alarmb_alarm_time);
        dest.writeString(real_alarm_time);
        dest.writeInt(mode);
        dest.writeString(voice);
        dest.writeString(txt);
        dest.writeString(attach_voice);
        dest.writeString(attach_pic);
        dest.writeInt(state);
        dest.writeString(snoozeAlarmTime);
        dest.writeInt(maxAlarmCount);
        dest.writeInt(isSynServer);
        dest.writeInt(attachVoiceTime);
        dest.writeString(creator);
        dest.writeString(remark);
        dest.writeString(alarmDateFormat);
        dest.writeString(fromUid);
        dest.writeString(fromRemark);
        // A null type is written as 0, so after a round trip null and 0 look the same. Under the
        // TYPE key comment, 0 is the case where the alarm time has been reached.
        if (type == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(type);
        }
        // Follows the same null-to-0 rule as type. With true stored as 1, a null isRinged reads
        // back as 0, meaning not rung.
        if (isRinged == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(isRinged);
        }
    }

    /**
     * Leaves every field null. The instance is then filled through setters, as createFromParcel
     * does.
     */
    public AlarmC() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAlarmb_alarm_time() {
        return alarmb_alarm_time;
    }

    public void setAlarmb_alarm_time(String alarmb_alarm_time) {
        this.alarmb_alarm_time = alarmb_alarm_time;
    }

    public String getReal_alarm_time() {
        return real_alarm_time;
    }

    public void setReal_alarm_time(String real_alarm_time) {
        this.real_alarm_time = real_alarm_time;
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

    public String getSnoozeAlarmTime() {
        return snoozeAlarmTime;
    }

    public void setSnoozeAlarmTime(String snoozeAlarmTime) {
        this.snoozeAlarmTime = snoozeAlarmTime;
    }

    public Integer getMaxAlarmCount() {
        return maxAlarmCount;
    }

    public void setMaxAlarmCount(Integer maxAlarmCount) {
        this.maxAlarmCount = maxAlarmCount;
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
     * Returns null on an instance built directly whose type was never set, but never on one
     * created by createFromParcel.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getIsRinged() {
        return isRinged;
    }

    public void setIsRinged(Integer isRinged) {
        this.isRinged = isRinged;
    }

    public String getFromRemark() {
        return fromRemark;
    }

    public void setFromRemark(String fromRemark) {
        this.fromRemark = fromRemark;
    }

}
