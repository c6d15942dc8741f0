/*
 * Adds a name with its full and initial pinyin forms to Entity; parseEntity does not read these,
 * so subclasses such as User and ProductView read all three in their own parse methods.
 */
package com.ralleria.app.model.entity;

/**
 * 带名称及拼音的实体类
 */
public abstract class NameEntity extends Entity {

	private static final long serialVersionUID = 6184035427018230675L;

	protected String name;// 名称
	protected String pinYin;// 全拼
	protected String pinYinHead;// 简拼

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getPinYinHead() {
		return pinYinHead;
	}

	public void setPinYinHead(String pinYinHead) {
		this.pinYinHead = pinYinHead;
	}
}
