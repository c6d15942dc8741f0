/*
 * Pairs a target type key with that target's Id, as returned after a save; it exposes getters
 * only.
 */
package com.ralleria.app.model.entity.result;

import com.ralleria.app.model.Base;

/**
 * @title: 保存后返回的目标：key为目标类型（business、contract），value为其Id
 */
public class KeyResult extends Base {

	private static final long serialVersionUID = -1307486525260193857L;

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
