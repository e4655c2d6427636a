package com.lantelor.bbcall.phonecontact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PhoneContactDao
 * @Description: 读取手机通讯录和SIM卡通讯录
 */
public class PhoneContactDao {

	/** SIM卡联系人的内容提供者 */
	private static final Uri SIM_URI = Uri.parse("content://icc/adn");

	private static PhoneContactDao instance = null;

	public static PhoneContactDao getInstance() {
		if (instance == null) {
			instance = new PhoneContactDao();
		}
		return instance;
	}

	private PhoneContactDao() {
	}

	/**
	 * @Description: 获取手机通讯录中的联系人
	 */
	public List<PhoneContact> getPhoneContacts(Context context) {
		return query(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER);
	}

	/**
	 * @Description: 获取SIM卡中的联系人
	 */
	public List<PhoneContact> getSIMContacts(Context context) {
		return query(context, SIM_URI, "name", "number");
	}

	// 没有读取权限、没有SIM卡或没有该内容提供者时返回空列表
	private List<PhoneContact> query(Context context, Uri uri, String nameColumn, String numberColumn) {
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		try {
			c = resolver.query(uri, new String[] { nameColumn, numberColumn }, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					String number = c.getString(1);
					if (number == null) {
						continue;
					}
					String name = c.getString(0);
					// 号码中的空格和横线去掉，只留号码本身
					number = number.replace(" ", "").replace("-", "");
					list.add(new PhoneContact(name == null ? "" : name, number));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}
