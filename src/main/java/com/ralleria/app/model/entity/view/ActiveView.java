/*
 * Holds one activity record (sender, receiver, target, related object and reply) and builds it
 * from server JSON. parse(String) unwraps an envelope: its optional "result" object becomes the
 * inherited Result, and its "data" object goes to parse(JSONObject), which fills every field;
 * callers then read the values back through the getters. Face and file keys are turned into full
 * download addresses by prepending a fixed file-service prefix. Enum-valued keys are matched by
 * exact constant name.
 */
package com.ralleria.app.model.entity.view;

import com.ralleria.app.AppException;
import com.ralleria.app.model.EnumManage;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Entity;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 活动视图
 * 
 */
public class ActiveView extends Entity {
	
	/**
	 * Fixed serialization identifier; changing it makes previously serialized instances unreadable
	 * by this class.
	 */
	private static final long serialVersionUID = -4319140118846764506L;
	
	/** 发送时间 */
	private String sendDate;
	
	/** 发送人ID */
	private String senderId;
	
	/** 发送人名称 */
	private String senderName;
	
	/** 发送人头像路径 */
	private String senderFace;
	
	/** 接收人ID */
	private String receiverId;
	
	/** 接收人名称 */
	private String receiverName;
	
	/** 接收人头像路径 */
	private String receiverFace;
	
	/** 活动分类 */
	private EnumManage.ActiveTypeEnum type;
	
	/** 活动模块 */
	private EnumManage.ActiveModelEnum model;
	
	/** 目标ID */
	private String targetId;
	
	/** 目标活动分类 */
	private String targetClass;
	
	/** 单据、目标前缀 */
	private String prefix;
	
	/** 单据、目标名称 */
	private String title;
	
	/** 单据、目标后缀名 */
	private String suffix;
	
	/** string转匹配的类，传到下一页 */
	private String className;
	
	/** 对象类型 */
	private int objectType;
	
	/** 对象模块 */
	private EnumManage.CommentModelEnum objectModel;
	
	/** 对象内容 */
	private String objectText;
	
	/** 对象文件ID */
	private String objectFileId;
	
	/** 对象位置ID */
	private String objectLocationId;
	
	/** 回复人ID */
	private String replyUserId;
	
	/** 回复人名称 */
	private String replyUserName;
	
	/** 回复人头像路径 */
	private String replyUserFace;
	
	/** 评论内容、表格变化内容 */
	private String replyText;
	
	/** 是否已读 */
	private int isRead;

	
	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderFace() {
		return senderFace;
	}

	public void setSenderFace(String senderFace) {
		this.senderFace = senderFace;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverFace() {
		return receiverFace;
	}

	public void setReceiverFace(String receiverFace) {
		this.receiverFace = receiverFace;
	}

	public EnumManage.ActiveTypeEnum getType() {
		return type;
	}

	public void setType(EnumManage.ActiveTypeEnum type) {
		this.type = type;
	}

	public EnumManage.ActiveModelEnum getModel() {
		return model;
	}

	public void setModel(EnumManage.ActiveModelEnum model) {
		this.model = model;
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
	
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public EnumManage.CommentModelEnum getObjectModel() {
		return objectModel;
	}

	public void setObjectModel(EnumManage.CommentModelEnum objectModel) {
		this.objectModel = objectModel;
	}

	public String getObjectText() {
		return objectText;
	}

	public void setObjectText(String objectText) {
		this.objectText = objectText;
	}

	public String getObjectFileId() {
		return objectFileId;
	}

	public void setObjectFileId(String objectFileId) {
		this.objectFileId = objectFileId;
	}

	public String getObjectLocationId() {
		return objectLocationId;
	}

	public void setObjectLocationId(String objectLocationId) {
		this.objectLocationId = objectLocationId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyUserFace() {
		return replyUserFace;
	}

	public void setReplyUserFace(String replyUserFace) {
		this.replyUserFace = replyUserFace;
	}

	public String getReplyText() {
		return replyText;
	}

	public void setReplyText(String replyText) {
		this.replyText = replyText;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * 解析JSON字符串为Java对象(Object对象)
	 * 
	 * @param json
	 * @return
	 * @throws AppException
	 */
	public static ActiveView parse(String json) throws AppException {
		// Stays null unless the envelope carries a "data" object, so callers must handle a null
		// return for empty input, a missing data key, or data that is not an object.
		ActiveView entity = null;
		Result result = null;

		try {
			// Empty input skips parsing entirely and returns null without raising an error.
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);

				// optJSONObject yields null both when the key is absent and when its value is not
				// an object, so a non-object result is ignored rather than failing.
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}

				if (jsonObj.optJSONObject("data") != null) {
					entity = parse(jsonObj.getJSONObject("data"));
				}

				// The Result is attached only when both parts parsed; a response with result but
				// no data still returns null, and its Result is discarded.
				if (result != null && entity != null) {
					entity.result = result;
				}
			}
		} catch (Exception e) {
			// Wraps the cause with the raw input text as the message so the failing payload
			// appears in the error; malformed JSON text lands here.
			throw AppException.json(new Exception(json, e));
		}

		return entity;
	}
	
	/**
	 * 解析JSON字符串为Java对象(JSONObject对象)
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static ActiveView parse(JSONObject tempObject)
			throws AppException {
		try {
			// Each key is read independently; optString gives an empty string for an absent key,
			// so plain text fields are never null after parsing.
			ActiveView entity = new ActiveView();
			
			entity.id = tempObject.optString("id");
			entity.setSendDate(tempObject.optString("sendDate"));
			entity.setSenderId(tempObject.optString("senderId"));
			entity.setSenderName(tempObject.optString("senderName"));
			// Face keys are expanded only when present and non-empty, otherwise the field stays
			// null: senderFace "k1" becomes the prefix followed by k1, while a missing senderFace
			// leaves getSenderFace() returning null rather than an empty string.
			if(StringUtils.isNotEmpty(tempObject.optString("senderFace"))){
				entity.setSenderFace("http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("senderFace"));
			}
			entity.setReceiverId(tempObject.optString("receiverId"));
			entity.setReceiverName(tempObject.optString("receiverName"));
			if(StringUtils.isNotEmpty(tempObject.optString("receiverFace"))){
				entity.setReceiverFace("http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("receiverFace"));
			}
			// valueOf needs the exact constant name; an unknown name throws
			// IllegalArgumentException, which the catch below turns into an AppException, so one
			// bad enum value fails the whole record.
			if(StringUtils.isNotEmpty(tempObject.optString("type"))){
				entity.setType(EnumManage.ActiveTypeEnum.valueOf(tempObject.getString("type")));
			}
			if(StringUtils.isNotEmpty(tempObject.optString("model"))){
				entity.setModel(EnumManage.ActiveModelEnum.valueOf(tempObject.getString("model")));
			}
			entity.setTargetId(tempObject.optString("targetId"));
			entity.setTargetClass(tempObject.optString("targetClass"));
			entity.setPrefix(tempObject.optString("prefix"));
			entity.setTitle(tempObject.optString("title"));
			entity.setSuffix(tempObject.optString("suffix"));
			entity.setClassName(tempObject.optString("className"));
			// optInt returns 0 when the key is missing or not numeric, so objectType and isRead
			// both default to 0.
			entity.setObjectType(tempObject.optInt("objectType"));
			if(StringUtils.isNotEmpty(tempObject.optString("objectModel"))){
				entity.setObjectModel(EnumManage.CommentModelEnum.valueOf(tempObject.getString("objectModel")));
			}
			entity.setObjectText(tempObject.optString("objectText"));
			// Unlike objectLocationId, the object file key is stored as a full download address
			// rather than the bare id.
			if(StringUtils.isNotEmpty(tempObject.optString("objectFileId"))){
				entity.setObjectFileId("http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("objectFileId"));
			}
			entity.setObjectLocationId(tempObject.optString("objectLocationId"));
			entity.setReplyUserId(tempObject.optString("replyUserId"));
			entity.setReplyUserName(tempObject.optString("replyUserName"));
			if(StringUtils.isNotEmpty(tempObject.optString("replyUserFace"))){
				entity.setReplyUserFace("http://files.sales.example/us/com/file.action?keyId=" + tempObject.getString("replyUserFace"));
			}
			entity.setReplyText(tempObject.optString("replyText"));
			entity.setIsRead(tempObject.optInt("isRead"));
			
			return entity;
		} catch (Exception e) {
			// Any failure while filling fields is rethrown as a JSON AppException without the
			// input text, unlike the string overload.
			throw AppException.json(e);
		}
	}
}
