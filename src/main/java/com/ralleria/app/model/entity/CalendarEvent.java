/*
 * Builds a calendar entry from JSON: the shared entity fields first, then its name, type and two
 * description lines.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;

import org.json.JSONObject;

/**
 * 日历事件：id为type所指单据的Id
 */
public class CalendarEvent extends Entity {

	private static final long serialVersionUID = -6693531845201428853L;

	private String name;// 名称
	private String type;// 单据类型：Announcement、Memorandum、Linkman、Reservation、Negotiation
	private String remark;// 说明
	private String remark2;// 第二行说明

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getRemark() {
		return remark;
	}

	public String getRemark2() {
		return remark2;
	}

	public static CalendarEvent parse(JSONObject tempObject) throws AppException {
		try {
			CalendarEvent entity = new CalendarEvent();
			// Shared fields are read first; the optString calls that follow give empty strings for
			// missing keys.
			entity.parseEntity(tempObject);
			entity.name = tempObject.optString("name");
			entity.type = tempObject.optString("type");
			entity.remark = tempObject.optString("remark");
			entity.remark2 = tempObject.optString("remark2");
			return entity;
		} catch (Exception e) {
			// Any parse error is wrapped as a JSON AppException.
			throw AppException.json(e);
		}
	}
}
