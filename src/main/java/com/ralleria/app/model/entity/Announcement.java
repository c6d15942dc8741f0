/*
 * Model of an announcement record parsed from JSON, holding no, name, perTime, endTime, content
 * and remark next to the id, dates and creator data inherited from Entity. The string parser
 * unwraps the data object through the JSONObject parser and then attaches the result block. Any
 * failure comes out as an AppException.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

public class Announcement extends Entity {

	private static final long serialVersionUID = -4415281174328625075L;

	private String no;
	private String name;
	private String perTime;
	private String endTime;
	private String content;
	private String remark;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPerTime() {
		return perTime;
	}

	public void setPerTime(String perTime) {
		this.perTime = perTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 解析公告信息
	 */
	public static Announcement parse(String json) throws AppException {
		// Yields null for text that StringUtils.isNotEmpty rejects or that lacks a data object,
		// even when a result object is present.
		Result result = null;
		Announcement announcement = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.optJSONObject("result") != null) {
					result = Result.parse(jsonObject.getJSONObject("result"));
				}
				if (jsonObject.optJSONObject("data") != null) {
					announcement = Announcement.parse(jsonObject
							.getJSONObject("data"));
				}
				if (result != null && announcement != null) {
					announcement.result = result;
				}
			}
		} catch (Exception e) {
			// The new Exception carries the raw JSON as its message, so the bad input is kept with
			// the error.
			throw AppException.json(new Exception(json, e));
		}
		return announcement;
	}

	/**
	 * All text fields come from optString, so absent keys become empty strings. Only createrFace
	 * can be left untouched, because it is written only when non-empty.
	 */
	public static Announcement parse(JSONObject jsonObject) throws AppException {
		try {
			Announcement announcement = new Announcement();
			announcement.id = jsonObject.optString("id");
			announcement.createDate = jsonObject.optString("createDate");
			announcement.modifyDate = jsonObject.optString("modifyDate");

			announcement.createrId = jsonObject.optString("createrId");
			announcement.createrName = jsonObject.optString("createrName");
			// A non-empty face value is stored as a fixed file-download address with the raw value
			// appended as its keyId.
			if (StringUtils.isNotEmpty(jsonObject.optString("createrFace"))) {
				announcement.createrFace = "http://files.example/us/com/file.action?keyId="
						+ jsonObject.getString("createrFace");
			}

			announcement.setNo(jsonObject.optString("no"));
			announcement.setName(jsonObject.optString("name"));
			announcement.setPerTime(jsonObject.optString("perTime"));
			announcement.setEndTime(jsonObject.optString("endTime"));
			announcement.setContent(jsonObject.optString("content"));
			announcement.setRemark(jsonObject.optString("remark"));

			return announcement;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

}
