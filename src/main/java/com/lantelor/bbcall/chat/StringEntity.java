package com.lantelor.bbcall.chat;

/**
 * @ClassName: StringEntity
 * @Description: 单选或多选列表中的一项（StringEntityAdapter、WifiEntityAdapter）
 */
public class StringEntity {

	private int id;
	private String name;
	private boolean isSelect;

	public StringEntity(int id, String name, boolean isSelect) {
		this.id = id;
		this.name = name;
		this.isSelect = isSelect;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

}
