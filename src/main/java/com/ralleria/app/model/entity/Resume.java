/*
 * Models a follow-up record on a document, naming who acted, the event, its time and the target
 * document, and builds it from a JSON object. Its parse runs parseEntity first, which can itself
 * parse a nested resume that carries an id, and then reads the record's own keys.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;

import org.json.JSONObject;

/**
 * 动态（单据的跟进记录）
 */
public class Resume extends Entity {

	private static final long serialVersionUID = 1950841167362084528L;

	private String bizerId;// 操作人Id
	private String bizerName;// 操作人
	/**
	 * Despite the name, parse stores here the download address built by fileUrl, or null when no
	 * key was sent.
	 */
	private String bizerHeadImageId;// 操作人头像下载地址
	private String event;// 事件，EnumManage.EventEnum的常量名称
	private String eventDate;// 时间
	private String text;// 标题
	private String textObject;// 情况描述
	private String targetClass;// 单据类型
	private String targetId;// 单据Id
	private String targetName;// 单据名称

	public String getBizerId() {
		return bizerId;
	}

	public String getBizerName() {
		return bizerName;
	}

	public String getBizerHeadImageId() {
		return bizerHeadImageId;
	}

	public String getEvent() {
		return event;
	}

	public String getEventDate() {
		return eventDate;
	}

	public String getText() {
		return text;
	}

	public String getTextObject() {
		return textObject;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	/**
	 * Never returns null; keys missing from the JSON come out as empty strings.
	 */
	public static Resume parse(JSONObject tempObject) throws AppException {
		try {
			Resume entity = new Resume();
			entity.parseEntity(tempObject);
			entity.bizerId = tempObject.optString("bizerId");
			entity.bizerName = tempObject.optString("bizerName");
			// An empty or missing key becomes null instead of a partial address.
			entity.bizerHeadImageId = fileUrl(tempObject.optString("bizerHeadImageId"));
			entity.event = tempObject.optString("event");
			entity.eventDate = tempObject.optString("eventDate");
			entity.text = tempObject.optString("text");
			entity.textObject = tempObject.optString("textObject");
			entity.targetClass = tempObject.optString("targetClass");
			entity.targetId = tempObject.optString("targetId");
			entity.targetName = tempObject.optString("targetName");
			return entity;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
