/*
 * Models one dictionary entry with an id, a display name and an optional value, built either
 * directly through the constructors or from a JSON object by parse.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;

import org.json.JSONObject;

/**
 * 数据字典项
 */
public class DictEntry extends Entity {

	private static final long serialVersionUID = 8135370269742960312L;

	private String name;// 名称
	private String value;// 值（如客户类型的DictEnum常量名称、商机阶段值）

	public DictEntry() {
	}

	public DictEntry(String id, String name) {
		// Leaves value null, whereas parse gives "" for a missing value because optString returns
		// an empty string for absent keys.
		this(id, name, null);
	}

	public DictEntry(String id, String name, String value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	/** 下拉列表显示名称 */
	@Override
	public String toString() {
		return name;
	}

	public static DictEntry parse(JSONObject tempObject) throws AppException {
		try {
			DictEntry entity = new DictEntry();
			entity.parseEntity(tempObject);
			entity.name = tempObject.optString("name");
			entity.value = tempObject.optString("value");
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
