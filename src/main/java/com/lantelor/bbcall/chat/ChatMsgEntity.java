/*
 * Plain mutable holder for one chat or alarm message. It has a no-argument constructor and a
 * getter and setter for each field, with no validation, defaults or derived values. Callers fill
 * it field by field and read the values back unchanged.
 */
package com.lantelor.bbcall.chat;

public class ChatMsgEntity {
	
    private Integer id; //语音消息的ID，当前语音消息的主键ID（以SSID+MSGTYPE +id 作为主键）
    private String uid;//用户ID （Email）
    private String alarmTime; //闹钟时间
    private String text;//闹钟文字
    private String attachVoice;//语音文件
    private String attachPic;//图片文件
    private Integer attachVoiceTime;//附件语音时间
    private String createtime;  //创建语音消息时间戳
    private Integer msgType;    //消息类型（1：发送的语音信息；2：接收的语音信息； 3：发射的闹钟信息；4：接收的闹钟信息）
    private Integer alarmType;//语音类型，用于语音提醒区分：0：原先结构（附件）；1：新增的；如果判断附件都为空，则消息为删除，需要发送闹钟给音乐盒删除该记录。
    private String ssid;//用于区分消息属于哪个音乐盒。更方便处理显示不同的标题和点击闹钟时区分。
    private Integer way;//接收消息的路数 ，Y 对于接收到的开机消息，路数为1。
    
    private Integer leftType;//是否在左边
    private Integer repeat; //闹钟重复类型
    private String nWeek;//表示周数，如1000000 表示周日，0100000表示周一，0010000表示周二，
    
    /**
     * Leaves every field null, including the boxed Integer fields. Unboxing an unset getId,
     * getMsgType or getRepeat into an int throws a NullPointerException, so callers must set these
     * fields or null-check them before doing arithmetic or a switch.
     */
    public ChatMsgEntity()
    {
    	
    }
    
  //用于惟一标识语音信息
    public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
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
	public Integer getAttachVoiceTime() {
		return attachVoiceTime;
	}
	public void setAttachVoiceTime(Integer attachVoiceTime) {
		this.attachVoiceTime = attachVoiceTime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public Integer getMsgType() {
		return msgType;
	}
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
	public Integer getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(Integer alarmType) {
		this.alarmType = alarmType;
	}
    public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public Integer getWay() {
		return way;
	}
	public void setWay(Integer way) {
		this.way = way;
	}
	public Integer getLeftType() {
		return leftType;
	}
	public void setLeftType(Integer leftType) {
		this.leftType = leftType;
	}
	
    public Integer getRepeat() {
		return repeat;
	}
	public void setRepeat(Integer repeat) {
		this.repeat = repeat;
	}
	/**
	 * The accessor pair keeps the field's lowercase "n", so it is getnWeek and setnWeek rather
	 * than getNWeek. Callers must use this exact spelling.
	 */
	public String getnWeek() {
		return nWeek;
	}
	public void setnWeek(String nWeek) {
		this.nWeek = nWeek;
	}
}
