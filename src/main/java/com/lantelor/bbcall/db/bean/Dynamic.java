package com.lantelor.bbcall.db.bean;

/**
 * @ClassName: Dynamic
 * @Description: 发言消息Bean，对应dynamic表
 */
public class Dynamic {

	private Integer id;
	private Integer sid;//消息在服务器上的id
	private Integer uid;
	private String message;
	private String createTime;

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

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
