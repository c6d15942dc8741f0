/*
 * Model of an activity record parsed from JSON, holding its own fields next to the id, dates and
 * creator data inherited from Entity. The string parser reads the response envelope, passes its
 * data object to the JSONObject parser, and then attaches the parsed result block. The JSONObject
 * parser fills in the fields. Both parsers report any failure as an AppException built by
 * AppException.json.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 活动资讯实体类
 */
public class ActivityInfo extends Entity {

	private static final long serialVersionUID = -1553052742513587754L;

	private String no;
	private EnumManage.CommentModelEnum model;
	private String text;
	private String filePath;
	private String toUsersId;
	private String toUsersName;

	private String targetId;
	private String targetClass;
	private int objecttype;
	private int objectcatalog;
	private String objecttitle;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public EnumManage.CommentModelEnum getModel() {
		return model;
	}

	public void setModel(EnumManage.CommentModelEnum model) {
		this.model = model;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getToUsersId() {
		return toUsersId;
	}

	public void setToUsersId(String toUsersId) {
		this.toUsersId = toUsersId;
	}

	public String getToUsersName() {
		return toUsersName;
	}

	public void setToUsersName(String toUsersName) {
		this.toUsersName = toUsersName;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public int getObjecttype() {
		return objecttype;
	}

	public void setObjecttype(int objecttype) {
		this.objecttype = objecttype;
	}

	public int getObjectcatalog() {
		return objectcatalog;
	}

	public void setObjectcatalog(int objectcatalog) {
		this.objectcatalog = objectcatalog;
	}

	public String getObjecttitle() {
		return objecttitle;
	}

	public void setObjecttitle(String objecttitle) {
		this.objecttitle = objecttitle;
	}

	/**
	 * 解析活动信息
	 */
	public static ActivityInfo parse(String json) throws AppException {
		// Returns null when the text fails StringUtils.isNotEmpty or has no data object; in that
		// case a result object, if present, is parsed and then dropped.
		Result result = null;
		ActivityInfo activityInfo = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.optJSONObject("result") != null) {
					result = Result.parse(jsonObject.getJSONObject("result"));
				}
				if (jsonObject.optJSONObject("data") != null) {
					activityInfo = ActivityInfo.parse(jsonObject
							.getJSONObject("data"));
				}
				if (result != null && activityInfo != null) {
					activityInfo.result = result;
				}
			}
		} catch (Exception e) {
			// Wraps the cause in a new Exception whose message is the raw input text, so the
			// failing JSON stays with the error.
			throw AppException.json(new Exception(json, e));
		}
		return activityInfo;
	}

	/**
	 * Builds an instance from a data object that has already been extracted. Because optString and
	 * optInt return an empty string or zero for absent keys, missing fields come back as those
	 * defaults rather than null.
	 */
	public static ActivityInfo parse(JSONObject jsonObject) throws AppException {
		try {
			ActivityInfo activityInfo = new ActivityInfo();
			activityInfo.id = jsonObject.optString("id");
			activityInfo.createDate = jsonObject.optString("createDate");
			activityInfo.modifyDate = jsonObject.optString("modifyDate");

			activityInfo.createrId = jsonObject.optString("createrId");
			activityInfo.createrName = jsonObject.optString("createrName");
			// The creator face and the file path are stored only when non-empty, as a fixed
			// file-download address with the raw value appended as keyId; otherwise they are left
			// untouched.
			if (StringUtils.isNotEmpty(jsonObject.optString("createrFace"))) {
				activityInfo.createrFace = "http://files.example/us/com/file.action?keyId="
						+ jsonObject.getString("createrFace");
			}

			activityInfo.setToUsersId(jsonObject.optString("toUsersId"));
			activityInfo.setToUsersName(jsonObject.optString("toUsersName"));

			activityInfo.setNo(jsonObject.optString("no"));
			// A model name that matches no CommentModelEnum constant makes valueOf throw
			// IllegalArgumentException. The catch below turns that into an AppException, so the
			// whole parse fails.
			if (StringUtils.isNotEmpty(jsonObject.optString("model"))) {
				activityInfo.setModel(EnumManage.CommentModelEnum
						.valueOf(jsonObject.getString("model")));
			}

			activityInfo.setText(jsonObject.optString("text"));
			if (StringUtils.isNotEmpty(jsonObject.optString("filePath"))) {
				activityInfo
						.setFilePath("http://files.example/us/com/file.action?keyId="
								+ jsonObject.getString("filePath"));
			}

			activityInfo.setTargetId(jsonObject.optString("targetId"));
			activityInfo.setTargetClass(jsonObject.optString("targetClass"));
			// Absent or non-numeric values leave these counters at zero.
			activityInfo.setObjecttype(jsonObject.optInt("objecttype"));
			activityInfo.setObjectcatalog(jsonObject.optInt("objectcatalog"));
			activityInfo.setObjecttitle(jsonObject.optString("objecttitle"));

			return activityInfo;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
