package com.lantelor.bbcall.phonecontact;

/**
 * @ClassName: PhoneContact
 * @Description: 手机或SIM卡通讯录中的一个联系人（姓名和号码）
 */
public class PhoneContact {

	private String name;
	private String phonenumber;

	public PhoneContact(String name, String phonenumber) {
		this.name = name;
		this.phonenumber = phonenumber;
	}

	public String getName() {
		return name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

}
