/*
 * Models one push or in-app message between a sender and a receiving user, covering push routing
 * fields, urgency, category and send/read state, and builds it from server JSON. It extends the
 * plain base entity instead of the comment entity, and its parse sets no saler or answer-count
 * fields. The string parse unwraps the reply envelope, hands its "data" object to the JSONObject
 * parse and attaches the envelope's "result" afterwards. The JSONObject parse maps each key onto a
 * field, turns face keys into file-service URLs and converts 0/1 flags to booleans.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 消息
 */
public class Messages extends Entity {

	private static final long serialVersionUID = 6364213965751742538L;

	private String no;
	/**
	 * Integer codes are stored exactly as received; optInt turns a missing or non-numeric value
	 * into 0.
	 */
	private int appTarget;// 目标
	private String usersId;// 消息接收人主键ID
	private String usersName;// 接收人名称
	private String usersFace;// 用户头像

	private String senderId;// 发送人主键ID
	private String senderName;// 发送人名称
	private String senderFace;// 发送人头像

	private int pushWay;// 推送方式
	private int pushType;// 推送类型
	private String pushIMEI;// 设备标识
	private String pushAlias;// 别名
	private String pushTag;// 标签
	private String pushTitle;// 推送标题
	private String pushContent;// 推送内容
	private int msgLevel;// 紧急程度
	private int msgType;// 消息大类别
	private String msgKey;// 消息分类
	private String msgContent;// 消息内容
	/**
	 * These flags are held as booleans but received as integers; parse sets each one true only
	 * when the JSON value is exactly 1.
	 */
	private boolean isSend;// 是否已发送
	private boolean isGet;// 是否已读取
	private String sendDate;// 发送时间
	private String getDate;// 接收时间

	public Messages() {

	}

	public String getUsersId() {
		return usersId;
	}

	public void setUsersId(String usersId) {
		this.usersId = usersId;
	}

	public String getUsersName() {
		return usersName;
	}

	public void setUsersName(String usersName) {
		this.usersName = usersName;
	}

	public String getUsersFace() {
		return usersFace;
	}

	public void setUsersFace(String usersFace) {
		this.usersFace = usersFace;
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

	public int getAppTarget() {
		return appTarget;
	}

	public void setAppTarget(int appTarget) {
		this.appTarget = appTarget;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public int getPushWay() {
		return pushWay;
	}

	public void setPushWay(int pushWay) {
		this.pushWay = pushWay;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public String getPushIMEI() {
		return pushIMEI;
	}

	public void setPushIMEI(String pushIMEI) {
		this.pushIMEI = pushIMEI;
	}

	public String getPushAlias() {
		return pushAlias;
	}

	public void setPushAlias(String pushAlias) {
		this.pushAlias = pushAlias;
	}

	public String getPushTag() {
		return pushTag;
	}

	public void setPushTag(String pushTag) {
		this.pushTag = pushTag;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public int getMsgLevel() {
		return msgLevel;
	}

	public void setMsgLevel(int msgLevel) {
		this.msgLevel = msgLevel;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * The accessors are named isSend and setSend after the field, so JavaBeans introspection sees
	 * a property called send, not isSend; isGet behaves the same way.
	 */
	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public boolean isGet() {
		return isGet;
	}

	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getGetDate() {
		return getDate;
	}

	public void setGetDate(String getDate) {
		this.getDate = getDate;
	}

	/**
	 * Null or empty input, or an envelope without a "data" object, yields null. "result" is
	 * attached only to a built message. Every failure becomes a JSON AppException whose wrapped
	 * exception holds the raw text.
	 */
	public static Messages parse(String jsonString) throws AppException {
		Messages data = null;
		Result result = null;
		try {
			if (StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.optJSONObject("result") != null) {
					result = Result.parse(jsonObject.getJSONObject("result"));
				}

				if (jsonObject.optJSONObject("data") != null) {
					data = parse(jsonObject.getJSONObject("data"));
				}

				if (result != null && data != null) {
					data.result = result;
				}
			}

			return data;
		} catch (Exception e) {
			throw AppException.json(new Exception(jsonString, e));
		}
	}

	/**
	 * Text fields missing from the JSON become empty strings and integer fields become 0. The
	 * three face fields stay null unless a non-empty key is present.
	 */
	public static Messages parse(JSONObject tempObject) throws AppException {
		Messages tempdata = null;
		try {
			tempdata = new Messages();
			tempdata.id = tempObject.optString("id");
			tempdata.createDate = tempObject.optString("createDate");
			tempdata.modifyDate = tempObject.optString("modifyDate");
			tempdata.createrId = tempObject.optString("createrId");
			tempdata.createrName = tempObject.optString("createrName");
			if (StringUtils.isNotEmpty(tempObject.optString("createrFace"))) {
				tempdata.createrFace = "http://files.example/api/file.action?keyId="
						+ tempObject.getString("createrFace");
			}
			tempdata.setNo(tempObject.optString("no"));
			tempdata.setUsersId(tempObject.optString("usersId"));
			tempdata.setUsersName(tempObject.optString("usersName"));
			// Receiver and sender faces get the same file-service prefix as the creator face, but
			// through setters. For example, usersFace "k1" is stored as that address with k1
			// appended.
			if (StringUtils.isNotEmpty(tempObject.optString("usersFace"))) {
				tempdata.setUsersFace("http://files.example/api/file.action?keyId="
						+ tempObject.getString("usersFace"));
			}
			tempdata.setSenderId(tempObject.optString("senderId"));
			tempdata.setSenderName(tempObject.optString("senderName"));
			if (StringUtils.isNotEmpty(tempObject.optString("senderFace"))) {
				tempdata.setSenderFace("http://files.example/api/file.action?keyId="
						+ tempObject.getString("senderFace"));
			}
			tempdata.setAppTarget(tempObject.optInt("appTarget"));
			tempdata.setPushWay(tempObject.optInt("pushWay"));
			tempdata.setPushType(tempObject.optInt("pushType"));
			tempdata.setPushIMEI(tempObject.optString("pushIMEI"));
			tempdata.setPushAlias(tempObject.optString("pushAlias"));
			tempdata.setPushTag(tempObject.optString("pushTag"));
			tempdata.setPushTitle(tempObject.optString("pushTitle"));
			tempdata.setPushContent(tempObject.optString("pushContent"));
			tempdata.setMsgLevel(tempObject.optInt("msgLevel"));
			tempdata.setMsgType(tempObject.optInt("msgType"));
			tempdata.setMsgKey(tempObject.optString("msgKey"));
			tempdata.setMsgContent(tempObject.optString("msgContent"));
			// Only the value 1 counts as true: isSend 1 gives true, while 0, 2 or a missing key
			// give false. isGet follows the same rule.
			tempdata.setSend(tempObject.optInt("isSend") == 1);
			tempdata.setGet(tempObject.optInt("isGet") == 1);
			// Both dates are kept as the strings received, with no parsing or format check.
			tempdata.setSendDate(tempObject.optString("sendDate"));
			tempdata.setGetDate(tempObject.optString("getDate"));
		} catch (Exception e) {
			throw AppException.json(e);
		}

		return tempdata;
	}
}
